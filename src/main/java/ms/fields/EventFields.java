package ms.fields;

/**
 * Names of the fields that the game analytics calls (SylaTecSDK) put into events.
 */
public class EventFields {

    public static final String EVENT_PARAM_APP_ID = "app_id_s";
    public static final String EVENT_PARAM_ACCOUNT_ID = "account_id_s";
    public static final String EVENT_PARAM_ACCOUNT_LEVEL = "account_level_s";
    public static final String EVENT_PARAM_SERVER_ID = "server_id_s";
    public static final String EVENT_PARAM_NAME = "name_s";
    public static final String EVENT_PARAM_STATUS = "status_s";
    public static final String EVENT_PARAM_ACTION = "action_s";
}
