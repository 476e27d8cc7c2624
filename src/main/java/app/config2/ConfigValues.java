/*
 * Defines tunable settings as static entries, each with a string key, a default and, for numbers,
 * an allowed range. TimeConfig and IntConfig read the value through ConfigManager.current() and
 * its AppConfig2 each time they are asked. They then clamp it into the range, so a bad remote
 * value cannot leave the bounds. BoolConfig reads the same int lookup and treats non-zero as true.
 * Nothing is cached here, so a changed store value is seen on the next call.
 */
package app.config2;

import java.util.concurrent.TimeUnit;

import ms.sdk.ConfigManager;

public class ConfigValues {

    static {
        new TimeConfig("Ca1U25K", 0, 30, 1, TimeUnit.MINUTES);
        new IntConfig("SNcwwo", 1, 10, 2);
    }

    /**
     * Clamped to 1..336 hours, which is two weeks; the default 168 hours is one week.
     */
    public static TimeConfig DataACMEExpire = new TimeConfig("FHpvxrg", 1, 336, 168, TimeUnit.HOURS);
    public static TimeConfig DataCamExpire = new TimeConfig("uPWuBCq", 1, 24, 8, TimeUnit.HOURS);
    /**
     * 24 * 60 is 1440 minutes, one day; this entry stays between 30 minutes and a day and defaults
     * to an hour.
     */
    public static TimeConfig SettingStateExpire = new TimeConfig("kaUh2Aa", 30, 24 * 60, 60, TimeUnit.MINUTES);
    public static TimeConfig IntervalLoadConfig = new TimeConfig("dPPXXF0", 30, 24 * 60, 60, TimeUnit.MINUTES);
    public static TimeConfig RetryTimer = new TimeConfig("iHgjFJV", 0, 20, 5, TimeUnit.MINUTES);
    public static TimeConfig FuncACTryUpload = new TimeConfig("yGQOylJ", 1, 24, 8, TimeUnit.HOURS);

    /**
     * Default 8 * 60 = 480 minutes, eight hours, within a range of one hour to one day.
     */
    public static TimeConfig TimerCamLoad = new TimeConfig("3aACVzR", 60, 24 * 60, 8 * 60, TimeUnit.MINUTES);
    public static TimeConfig CamTryUpload = new TimeConfig("vV3LCn", 60, 24 * 60, 8 * 60, TimeUnit.MINUTES);

    /**
     * Kept between 1 and 60 seconds; by default getMillis returns 5000.
     */
    public static TimeConfig ShortJobTimestamp = new TimeConfig("OGzQ1g3", 1, 60, 5, TimeUnit.SECONDS);
    public static TimeConfig TimeCacheConfig = new TimeConfig("ePbbWql", 30, 24 * 60, 120, TimeUnit.MINUTES);
    public static TimeConfig Day_Miu_Time = new TimeConfig("KPX8eR0", 30, 24 * 60, 60, TimeUnit.MINUTES);
    public static TimeConfig DATA_REG_CENTER_EXPIRE = new TimeConfig("EHTzxNZ", 30, 24 * 60, 60, TimeUnit.MINUTES);
    public static TimeConfig PER_DAY_TOKEN = new TimeConfig("5fMZDR", 30, 24 * 60, 60, TimeUnit.MINUTES);
    public static IntConfig InitCnt_GetBirthToDo = new IntConfig("9ClTjJ", 0, 100, 20);

    static {
        new TimeConfig("UGO8kJS", 60, 24 * 60, 8 * 60, TimeUnit.MINUTES);
    }

    public static TimeConfig Day_Miu_Userinfo_Time = new TimeConfig("1KXvDP", 30, 24 * 60, 120, TimeUnit.MINUTES);

    public static TimeConfig AppContentParameters = new TimeConfig("KGNh3LK", 30, 24 * 60, 60, TimeUnit.MINUTES);

    public static TimeConfig Int_Again_RAW_DEVICE = new TimeConfig("MgXAYu", 30, 24 * 60, 60, TimeUnit.MINUTES);
    public static TimeConfig PER_DAY_EXPIRE_TOKEN = new TimeConfig("m1N3Cn", 1, 168, 24, TimeUnit.HOURS);
    public static TimeConfig Def_Next_Publish_Time = new TimeConfig("wGfToPf", 1, 720, 168, TimeUnit.HOURS);
    /**
     * The upper bound 60 * 60 is 3600 seconds, one hour; the default is 10 seconds.
     */
    public static TimeConfig IntervalTimer = new TimeConfig("RPgke3F", 5, 60 * 60, 10, TimeUnit.SECONDS);
    public static TimeConfig TimeConfig_NextTriggerInterval = new TimeConfig("8HRL15f", 1, 60, 3, TimeUnit.MINUTES);

    static {
        new IntConfig("6HQfLlg", 1, 100, 3);
        new TimeConfig("CGSXdnQ", 10, 60, 30, TimeUnit.MINUTES);
    }

    public static TimeConfig Init_Con_Delay_Millis = new TimeConfig("hXJOLo", 1, 24, 2, TimeUnit.HOURS);
    public static TimeConfig Int_Type_Delay_Trigger = new TimeConfig("NgGpLh", 1, 168, 1, TimeUnit.HOURS);
    public static TimeConfig Log_Service_Delay_Timer = new TimeConfig("OaNJ2Em", 1, 168, 24, TimeUnit.HOURS);
    /**
     * A plain int with no unit attached; callers decide how to interpret it. Values below 100
     * become 100.
     */
    public static IntConfig TimeTaskInterval = new IntConfig("rPwttqU", 100, 1000000, 10000);

    static {
        new IntConfig("qPwTdml", 0, 1000, 100);
        new IntConfig("BaATGH3", 0, 1000, 10);
        new IntConfig("vvPhrb", 0, 1000, 100);
        new IntConfig("AGlUoXM", 0, 1000, 10);
        new TimeConfig("ZaKrpOE", 30, 24 * 60, 8 * 60, TimeUnit.MINUTES);

        new IntConfig("A52Zuj", 0, 100 * 1024, 1);
        new IntConfig("mPQItfY", 0, 100 * 1024, 1);

        new BoolConfig("pHgEUKQ", true);
        new BoolConfig("fPQVIFI", true);
        new BoolConfig("9wt3SF", true);
    }

    public static BoolConfig OnOff_Pref_Key = new BoolConfig("zaZSjIj", true);
    public static BoolConfig IdentifierInv_Only_Preferences = new BoolConfig("badOZEH", true);
    public static BoolConfig Fs_Local_Usrc_P_S = new BoolConfig("fPXu7aX", true);

    static {
        new BoolConfig("APQlxpe", true);
    }

    public static BoolConfig Int_Try_Upload = new BoolConfig("PaqbbUA", true);
    public static BoolConfig CamInnerCache = new BoolConfig("UHnzpfL", true);
    public static BoolConfig Logger_Exception_Info = new BoolConfig("PaGpJVt", true);
    public static BoolConfig Log_Info_Print_Switch = new BoolConfig("lHq0oYv", true);
    public static BoolConfig Bus_Entry_Sample_Frame = new BoolConfig("TPKT9Ir", true);
    public static BoolConfig Cpid_Dmain_Case_Key = new BoolConfig("wBkXNW", true);
    public static BoolConfig Dir_Availability_Check = new BoolConfig("kH0E52R", true);
    public static BoolConfig Initail_Con_Status_Trigger = new BoolConfig("KaI8efX", true);
    public static BoolConfig Log_Charset_Encoding = new BoolConfig("zPXq8k1", true);
    public static BoolConfig InfoGetXKeysSwitch = new BoolConfig("rxx43d", true);

    static {
        new BoolConfig("9Hg5llw", true);
    }

    /**
     * Duration setting whose stored number is in unit; getRaw gives the clamped number, and
     * getSeconds and getMillis convert it.
     */
    public static class TimeConfig {
        public final String key;
        public final long minValue;
        public final long maxValue;
        public final long defaultValue;
        public final TimeUnit unit;

        public TimeConfig(String key, long min, long max, long def, TimeUnit unit) {
            this.key = key;
            this.minValue = min;
            this.maxValue = max;
            this.defaultValue = def;
            this.unit = unit;
        }

        /**
         * Converts after clamping. For example, RetryTimer with a stored 30 is clamped to 20
         * minutes, giving 1200 seconds.
         */
        public long getSeconds() {
            return unit.toSeconds(getRaw());
        }

        public long getMillis() {
            return unit.toMillis(getRaw());
        }

        /**
         * Falls back to defaultValue when there is no current ConfigManager or it has no config.
         * The result is then clamped: the max is tested before the min. Example: DataACMEExpire
         * with a stored 500 returns 336, and with 0 returns 1.
         */
        public final long getRaw() {
            ConfigManager manager = ConfigManager.current();
            long raw = defaultValue;
            if (manager != null) {
                AppConfig2 config = manager.getConfig();
                if (config != null) {
                    raw = config.getLongConfigVal(key, defaultValue);
                }
            }
            if (raw > maxValue) {
                return maxValue;
            }
            if (raw < minValue) {
                return minValue;
            }
            return raw;
        }
    }

    /**
     * Integer setting with the same lookup-then-clamp behaviour as TimeConfig, but with no unit.
     */
    public static class IntConfig {
        public final String key;
        public final int minValue;
        public final int maxValue;
        public final int defaultValue;

        public IntConfig(String key, int min, int max, int def) {
            this.key = key;
            this.minValue = min;
            this.maxValue = max;
            this.defaultValue = def;
        }

        /**
         * Same null fallbacks as TimeConfig.getRaw. For example, SNcwwo with a stored 50 yields
         * its max of 10.
         */
        public int get() {
            ConfigManager manager = ConfigManager.current();
            int raw = defaultValue;
            if (manager != null) {
                AppConfig2 config = manager.getConfig();
                if (config != null) {
                    raw = config.getIntConfigVal(key, defaultValue);
                }
            }
            if (raw > maxValue) {
                return maxValue;
            }
            if (raw < minValue) {
                return minValue;
            }
            return raw;
        }
    }

    /**
     * On/off setting with no range. Every entry in this class defaults to true.
     */
    public static class BoolConfig {
        public final String key;
        public final boolean defaultValue;

        public BoolConfig(String key, boolean def) {
            this.key = key;
            this.defaultValue = def;
        }

        /**
         * The default is passed to the store as 1 or 0, so a missing key returns the default. Any
         * stored non-zero int, including negatives, reads as true.
         */
        public boolean get() {
            ConfigManager manager = ConfigManager.current();
            boolean raw = defaultValue;
            if (manager != null) {
                AppConfig2 config = manager.getConfig();
                if (config != null) {
                    raw = config.getIntConfigVal(key, defaultValue ? 1 : 0) != 0;
                }
            }
            return raw;
        }
    }
}
