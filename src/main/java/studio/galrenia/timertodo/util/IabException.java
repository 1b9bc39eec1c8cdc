package studio.galrenia.timertodo.util;

public class IabException extends Exception {
  IabResult result;

  public IabException(int response, String message) {
    this(new IabResult(response, message));
  }
  public IabException(IabResult r) {
    this(r, null);
  }
  public IabException(int response, String message, Exception cause) {
    this(new IabResult(response, message), cause);
  }
  /**
   * Every constructor ends here; a null IabResult throws at r.getMessage(), so result is never
   * null.
   */
  public IabException(IabResult r, Exception cause) {
    super(r.getMessage(), cause);
    result = r;
  }

  /** Returns the IAB Result (which includes the numeric response code) that was
   * the cause of this exception. */
  public IabResult getResult()     { return result; }
}
