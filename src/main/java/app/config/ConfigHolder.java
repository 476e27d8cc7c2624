package app.config;

/**
 * Names of the parameters that EventTracker itself adds to events and extras.
 */
public class ConfigHolder {

    public static final String EVENT_PARAM_OLD_USER = "is_old_user_acm";
    public static final String EVENT_PARAM_BG_CAD = "a_bg_cad_key";
    public static final String EVENT_PARAM_SCREEN_ON_DURATION = "b_k_s_o_d_t";
}
