package at.cysaro.career.web;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import at.cysaro.career.helper.Log;

/**
 * The WebChromeClient of the app's WebViews: writes the pages' console messages to the app's log.
 */
public class ContentWebChromeClient extends WebChromeClient {

    private static final String LOG_TAG = ContentWebChromeClient.class.getSimpleName();

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.d(LOG_TAG, consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + " "
                + consoleMessage.message());
        return true;
    }
}
