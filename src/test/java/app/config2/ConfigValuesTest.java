/*
 * Checks that ConfigValues read the stored remote-config strings at each call, through whichever
 * ConfigManager is current, and keep them within bounds. The test swaps the current manager and
 * writes raw strings into the config preferences between reads. It restores the previous manager
 * in finally.
 */
package app.config2;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.sylatec.library.OCB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ms.app.AppContext;
import ms.core.ConfigStore;
import ms.sdk.ConfigManager;

/** ConfigValues read the remote config live through ConfigManager -> OCB and clamp it. */
@RunWith(RobolectricTestRunner.class)
public class ConfigValuesTest {

    @Test
    public void valuesReadLiveAndClamp() {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.init(context);
        ConfigManager before = ConfigManager.current();
        SharedPreferences prefs = context.getSharedPreferences(ConfigStore.PREFS_NAME, 0);
        try {
            // With no current manager the stored strings are ignored, and the defaults of 3600 s
            // and true are read.
            ConfigManager.setCurrent(null);
            prefs.edit().putString("kaUh2Aa", "10").putString("zaZSjIj", "0").commit();
            assertEquals(3600, ConfigValues.SettingStateExpire.getSeconds());
            assertTrue(ConfigValues.OnOff_Pref_Key.get());

            ConfigManager.setCurrent(new ConfigManager(new OCB()));
            assertEquals(1800, ConfigValues.SettingStateExpire.getSeconds());
            assertFalse(ConfigValues.OnOff_Pref_Key.get());
            prefs.edit().putString("kaUh2Aa", "100").putString("zaZSjIj", "7").commit();
            // kaUh2Aa counts minutes: "100" gives 6000 s, that is 6,000,000 ms, while "10" and
            // "5000" are clamped to 1800 s and 86400 s.
            assertEquals(6000_000, ConfigValues.SettingStateExpire.getMillis());
            assertTrue(ConfigValues.OnOff_Pref_Key.get());
            prefs.edit().putString("kaUh2Aa", "5000").commit();
            assertEquals(86400, ConfigValues.SettingStateExpire.getSeconds());

            assertEquals(10000, ConfigValues.TimeTaskInterval.get());
            prefs.edit().putString("rPwttqU", "5").commit();
            // TimeTaskInterval is 10000 when unset and is clamped to between 100 and 1000000.
            assertEquals(100, ConfigValues.TimeTaskInterval.get());
            prefs.edit().putString("rPwttqU", "2000000").commit();
            assertEquals(1000000, ConfigValues.TimeTaskInterval.get());
        } finally {
            ConfigManager.setCurrent(before);
        }
    }

}
