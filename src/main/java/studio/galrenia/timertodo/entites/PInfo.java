package studio.galrenia.timertodo.entites;

import android.graphics.drawable.Drawable;

/**
 * An installed app: its label and package name, stored as JSON in run-app timers. The icon is
 * only for display and is transient, so Gson skips it.
 */
public class PInfo {
    private String appname;
    private String pname;
    private transient Drawable icon;

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
