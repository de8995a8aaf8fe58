/*
 * Checked exception whose only state is the message passed to Exception.
 */
package com.weldano.playrtc.exception;

public class RequiredConfigMissingException extends Exception {
    public RequiredConfigMissingException(String message) {
        super(message);
    }
}
