/*
 * Wrapper for a list of Errors entries, exposed through a getter and setter.
 */
package com.dordetro.sdk;

import java.util.List;

public class MagnetErrors implements Mappable {
    public List<Errors> Errors;

    public List<Errors> getErrors() {
        return Errors;
    }

    public void setErrors(List<Errors> errors) {
        Errors = errors;
    }
}
