/*
 * Receives a JsonRequest's failure on the request's background thread.
 */
package com.dordetro.network;

public interface ErrorListener {
    void onErrorResponse(RequestError error);
}
