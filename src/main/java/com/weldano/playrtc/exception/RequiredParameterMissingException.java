/*
 * Checked exception that carries nothing but the message passed to Exception.
 */
package com.weldano.playrtc.exception;

public class RequiredParameterMissingException extends Exception {
    public RequiredParameterMissingException(String message) {
        super(message);
    }
}
