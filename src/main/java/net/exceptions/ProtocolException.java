/*
 * Carries a cause and a close code; the code is fixed at construction and read back through
 * getCloseCode.
 */
package net.exceptions;

/**
 * A protocol violation, with the websocket close code to answer it with.
 */
public class ProtocolException
  extends Exception {

  private final int closeCode;

  public ProtocolException(int closeCode, Throwable cause) {

    super(cause);
    this.closeCode = closeCode;
  }

  public int getCloseCode() {

    return closeCode;
  }
}
