/*
 * Receives a JsonRequest's mapped answer on the request's background thread.
 */
package com.dordetro.network;

public interface ResponseListener<T> {
    void onResponse(T response);
}
