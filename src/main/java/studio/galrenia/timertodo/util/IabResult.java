package studio.galrenia.timertodo.util;

/**
 * A billing response code with its message, as IabException carries it.
 */
public class IabResult {
    private final String message;

    public IabResult(int response, String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
