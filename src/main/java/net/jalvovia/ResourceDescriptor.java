/*
 * Adds a settable request target to the shared header and body access.
 */
package net.jalvovia;

/**
 * An HTTP message that names its target resource.
 */
public interface ResourceDescriptor
  extends MessageApi {

  String getTarget();

  void setTarget(String absoluteURIPath)
    throws IllegalArgumentException;
}
