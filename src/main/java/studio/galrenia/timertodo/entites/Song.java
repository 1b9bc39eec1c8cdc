/*
 * Bean for a song entry: a description, a notification string, and flags for showing and looping,
 * which stay false until set through setShow and setLoop.
 */
package studio.galrenia.timertodo.entites;

public class Song {
    private String des;
    private String notification;
    private boolean isShow;
    private boolean isLoop;

    public boolean isLoop() {
        return isLoop;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public void setLoop(boolean loop) {
        isLoop = loop;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }
}
