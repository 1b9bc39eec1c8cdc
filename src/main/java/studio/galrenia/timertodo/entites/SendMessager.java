package studio.galrenia.timertodo.entites;

/**
 * Content of a share timer (type 6), stored as JSON: the text and an optional image URI string.
 */
public class SendMessager {
    private String content;
    private String image;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
