/*
 * Holds the context and a DeviceLogModel wrapping the send log, which is read once when the sender
 * is built; LogSendTask uses both.
 */
package com.dordetro.sdk;

import android.content.Context;

import java.io.IOException;

final class LogSender {

    Thread sendThread;
    DeviceLogModel logModel;
    String threadName;
    Context context;

    LogSender(Context context) {
        String content = getLogContent();
        logModel = new DeviceLogModel(context, content);
        threadName = "send Log";
        this.context = context;
    }

    private static String getLogContent() {
        // If reading the log throws IOException, this message is sent in its place.
        String content = "Exception occurred during fetching log file";
        try {
            content = LogManager.INSTANCE.readSendLog();
        } catch (IOException e) {
        }
        return content;
    }
}
