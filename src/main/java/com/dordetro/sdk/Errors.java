/*
 * Code and message pair, set once by the constructor and read through getters.
 */
package com.dordetro.sdk;

public class Errors implements Mappable {

    public Errors(int code, String msg) {
        Code = code;
        Message = msg;
    }


    public int getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }

    public int Code;

    public String Message;
}
