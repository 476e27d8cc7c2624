package ms.info;

/** The text and icon address of an update notification. */
public class NotifyInfo {

    public String title;
    public String content;
    public String iconUrl;
}
