/*
 * Uploads the collected device log as JSON by POST to the configured server's Log endpoint, and
 * skips the request when no network is available. A response other than 200 is turned into an
 * IOException. Every exception is recorded through ErrorLogger instead of escaping run.
 */
package com.dordetro.sdk;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

final class LogSendTask implements Runnable {

    final LogSender sender;

    LogSendTask(LogSender sender) {
        this.sender = sender;
    }

    public final void run() {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(MagnetSettings.INSTANCE.serverUrl + "Log");
            if (DeviceUtils.isNetworkAvailable(sender.context)) {
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                // The body is built from the log content that LogSender read when it was
                // constructed.
                String content = sender.logModel.toJson();

                OutputStream os = connection.getOutputStream();
                os.write(content.getBytes());
                os.flush();
                int responseCode = connection.getResponseCode();
                if (responseCode != 200) {
                    throw new IOException("Log -> response code: " + responseCode);
                }
            }
        } catch (MalformedURLException e) {
            ErrorLogger.logException(e);
        } catch (IOException e) {
            ErrorLogger.logException(e);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        } finally {
            if(connection != null) {
                // Releases the connection whether the request succeeded or failed.
                connection.disconnect();
            }
        }
    }
}
