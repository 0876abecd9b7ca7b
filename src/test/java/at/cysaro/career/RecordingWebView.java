package at.cysaro.career;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView keeping every URL it was asked to load, javascript: calls included.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

    public final List<String> loaded = new ArrayList<String>();

    @Override
    @Implementation
    protected void loadUrl(String url, Map<String, String> headers) {
        loaded.add(url);
        super.loadUrl(url, headers);
    }
}
