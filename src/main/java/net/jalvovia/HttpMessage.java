/*
 * Stores one body byte array and a header map whose keys compare case-insensitively, so
 * Content-Type and content-type address the same entry.
 */
package net.jalvovia;

import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Generic container for HTTP message representations and children.
 */
public class HttpMessage
  implements MessageApi {

  private byte[] body;
  private TreeMap headers; // Of Strings.

  public HttpMessage() {

    headers = new TreeMap(String.CASE_INSENSITIVE_ORDER);
  }

  @Override
  public final void putHeader(String key, String value) {

    // A later put whose key differs only in case replaces the value but keeps the first key's
    // spelling.
    headers.put(key, value);
  }

  @Override
  public final void setBody(byte[] value) {

    body = value;
  }

  @Override
  public final String getHeader(String key) {

    String retval = (String) headers.get(key);

    // An absent header reads as an empty string; hasHeader tells absent apart from empty.
    if (retval == null) {

      retval = "";
    }

    return retval;
  }

  @Override
  public final Iterator getHeaderNames() {

    return Collections.unmodifiableSet(headers.keySet()).iterator();
  }

  @Override
  public final boolean hasHeader(String key) {

    return headers.containsKey(key);
  }

  @Override
  public final byte[] getBody() {

    return body;
  }
}
