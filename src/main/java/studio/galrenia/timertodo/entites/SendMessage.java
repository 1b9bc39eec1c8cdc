package studio.galrenia.timertodo.entites;

/**
 * Content of an SMS timer (type 3), stored as JSON: number, contact name, text, and whether the
 * SMS is sent at once or the messaging app opens.
 */
public class SendMessage {
    private String phoneNumber;
    private String name;
    private String message;
    private boolean sendNow;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSendNow() {
        return sendNow;
    }

    public void setSendNow(boolean sendNow) {
        this.sendNow = sendNow;
    }
}
