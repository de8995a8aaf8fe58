/*
 * Declares the header and body access shared by the request and status interfaces that extend it.
 */
package net.jalvovia;

import java.util.Iterator;

/**
 * Headers and body of an HTTP message.
 */
public interface MessageApi {

  void putHeader(String key, String value);

  void setBody(byte[] value);

  String getHeader(String key);

  Iterator getHeaderNames();

  boolean hasHeader(String key);

  byte[] getBody();
}
