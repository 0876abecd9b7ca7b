/*
 * Starts MainActivity through Robolectric's full lifecycle and prints the screen state, the
 * WebView's user agent, and the URL and headers of its first load. It then stands in for the end
 * of that load by calling the WebView client's onPageFinished, and prints the screen again so the
 * two states can be compared. Nothing is asserted; the output is read by hand.
 */
package at.cysaro.career;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import at.cysaro.career.activities.MainActivity;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app's start in its host, Robolectric: starts MainActivity as Android does and prints what
 * the screen shows and what the WebView was asked to load. Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        // setup() drives create, start, postCreate, resume and visible, so the first load has
        // already been requested when the shadow is read below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        WebView webView = (WebView) activity.findViewById(R.id.wvContent);
        ShadowWebView shadow = shadowOf(webView);
        ActionBar actionBar = activity.getSupportActionBar();

        System.out.println("Screen:      " + activity.getClass().getSimpleName());
        // The splash counts as shown while the view can still be found in the hierarchy, whatever
        // its visibility flag says.
        System.out.println("Splash:      " + (activity.findViewById(R.id.rlSplash) != null ? "shown" : "gone"));
        System.out.println("Action bar:  " + (actionBar.isShowing() ? "shown" : "hidden"));
        System.out.println("Progress:    " + visibility(activity.findViewById(R.id.rlProgress)));
        System.out.println("User agent:  " + webView.getSettings().getUserAgentString());
        System.out.println("Loads URL:   " + shadow.getLastLoadedUrl());
        System.out.println("Headers:     " + shadow.getLastAdditionalHttpHeaders());

        // Robolectric runs no real page loads. Calling onPageFinished by hand with the last URL
        // plays out what the activity does when its first page ends.
        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
        System.out.println("After the first page has finished:");
        System.out.println("Splash:      " + (activity.findViewById(R.id.rlSplash) != null ? "shown" : "gone"));
        System.out.println("Action bar:  " + (actionBar.isShowing() ? "shown" : "hidden") + ", title "
                + actionBar.getTitle());
        System.out.println("Sub header:  " + visibility(activity.findViewById(R.id.subHeader)) + " "
                + ((TextView) activity.findViewById(R.id.tvSearchResult)).getText());
        System.out.println("Bottom bar:  " + visibility(activity.findViewById(R.id.llBottomBar)));
        System.out.println("Page asked:  " + shadow.getLastLoadedUrl());
    }

    private static String visibility(View view) {
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
