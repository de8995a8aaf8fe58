/*
 * Adds a request target to HttpMessage; the target starts as an asterisk, and setTarget replaces
 * it with any non-null string.
 */
package net.jalvovia;

/**
 * Special implementation of HttpMessage for resource descriptors.
 * 
 */
public final class HttpResource
  extends HttpMessage
  implements ResourceDescriptor {

  private String target = "*";

  @Override
  public final String getTarget() {

    return target;
  }

  @Override
  public final void setTarget(String absoluteURIPath)
    throws IllegalArgumentException {

    // Only null is rejected; the path is stored without any check of its form.
    if (absoluteURIPath == null) {

      throw new IllegalArgumentException("http resource descriptor must not be null");

    } else {

      target = absoluteURIPath;
    }
  }
}
