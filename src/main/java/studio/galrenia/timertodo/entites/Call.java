package studio.galrenia.timertodo.entites;

/**
 * Content of a call timer (type 4), stored as JSON: the number, the contact's name, and whether
 * the call is placed at once or the dialer opens.
 */
public class Call {
    private String user;
    private String userName;
    private boolean sendNow;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isSendNow() {
        return sendNow;
    }

    public void setSendNow(boolean sendNow) {
        this.sendNow = sendNow;
    }
}
