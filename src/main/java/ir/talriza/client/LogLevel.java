/*
 * Severities that AdadLog maps onto the matching system log calls.
 */
package ir.talriza.client;

enum LogLevel {
    Debug, Warn, Error, Wtf
}
