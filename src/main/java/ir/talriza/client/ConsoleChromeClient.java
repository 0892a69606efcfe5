/*
 * Forwards each JavaScript console message from an ad view's page to the debug log with that
 * view's id and source line, and returns true to mark it handled.
 */
package ir.talriza.client;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import java.util.Locale;

class ConsoleChromeClient extends WebChromeClient {
    final AdView adView;

    ConsoleChromeClient(AdView adView) {
        this.adView = adView;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        AdadLog.debug(String.format(Locale.ENGLISH, "AdView #%d: line %d [console] %s", adView.mAdViewId, consoleMessage.lineNumber(), consoleMessage.message()));
        return true;
    }
}
