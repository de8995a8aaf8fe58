package net.jalvovia;

/**
 * HTTP response status line: status code and reason phrase.
 * 
 */
public final class StatusLine
  extends HttpMessage
  implements StatusInfo {

  private short statusCode;
  private String reason;

  /**
   * Returns the reason phrase, or <code>null</code> if none was set.
   */
  @Override
  public final String getReason() {

    return reason;
  }

  /**
   * The current implementation of this method does not validate the reason phrase.
   */
  @Override
  public final void setReason(String reason) {

    this.reason = reason;
  }

  /**
   * Stored as given with no range check; the field stays 0 until set.
   */
  @Override
  public final void setStatusCode(short statusCode) {

    this.statusCode = statusCode;
  }
}
