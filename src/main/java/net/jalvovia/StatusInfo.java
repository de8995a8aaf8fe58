/*
 * Adds a writable status code and reason phrase; only the reason can be read back.
 */
package net.jalvovia;

/**
 * An HTTP message that carries a status code and reason phrase.
 */
public interface StatusInfo
  extends MessageApi {

  String getReason();

  void setReason(String reason);

  void setStatusCode(short statusCode);
}
