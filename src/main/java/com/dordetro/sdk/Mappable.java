package com.dordetro.sdk;

/**
 * Marks the types that Gson maps to and from the server's JSON.
 */
interface Mappable {
}
