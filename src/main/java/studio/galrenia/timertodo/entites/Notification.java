package studio.galrenia.timertodo.entites;

/**
 * A push message's payload, read by Gson from the "message" JSON: type 2 opens link, type 3 the
 * store page of packageName, any other type launches packageName.
 */
public class Notification {
    private int type;
    private String link;
    private String packageName;
    private String description;
    private String title;
    private int notificationid;

    public int getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public int getNotificationid() {
        return notificationid;
    }
}
