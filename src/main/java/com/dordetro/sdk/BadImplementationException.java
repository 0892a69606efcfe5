/*
 * Checked exception carrying only a message, with no extra fields.
 */
package com.dordetro.sdk;

public class BadImplementationException extends Exception {
    public BadImplementationException(String msg) {
        super(msg);
    }
}
