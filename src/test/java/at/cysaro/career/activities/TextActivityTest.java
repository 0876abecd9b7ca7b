/*
 * Starts TextActivity with job id 42 and header Koch in its intent and checks the text-only page
 * it loads, along with its bottom-bar buttons, fullscreen toggling and load-error dialog. It reads
 * the loaded URL, headers and WebViewClient through Robolectric's stock ShadowWebView.
 */
package at.cysaro.career.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import at.cysaro.career.ConfigSettings;
import at.cysaro.career.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {

    private TextActivity activity;
    private ShadowWebView webView;

    @Before
    public void start() {
        // Both extras feed the jobId and title query of the loaded URL, and the header becomes the
        // action bar title.
        Intent intent = new Intent().putExtra(TextActivity.EXTRA_JOB_ID, "42")
                .putExtra(TextActivity.EXTRA_HEADER_TEXT, "Koch");
        activity = Robolectric.buildActivity(TextActivity.class, intent).setup().get();
        webView = shadowOf((WebView) activity.findViewById(R.id.wvTextOnly));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean barShown() {
        return activity.findViewById(R.id.llBottomBar).getVisibility() == View.VISIBLE;
    }

    @Test
    public void loadsTextVersionOfJob() {
        assertEquals(ConfigSettings.CONFIG_URL + "/Text/TextDetail?jobId=42&title=Koch", webView.getLastLoadedUrl());
        assertEquals(ConfigSettings.getHttpHeaders(activity), webView.getLastAdditionalHttpHeaders());
        assertEquals("Koch", activity.getSupportActionBar().getTitle().toString());

        // The text button here closes the activity.
        click(R.id.ibText);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emailButtonSharesJob() {
        click(R.id.ibEmail);

        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.send_email_subject) + " Koch", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Unlike the detail screen's share, the body and URL prefix are joined with a space, not
        // <br>.
        assertEquals(activity.getString(R.string.send_email_body) + " " + activity.getString(R.string.send_email_url) + "42",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void fullscreenHidesBarsAndTapTogglesBottomBar() {
        // Outside fullscreen, a tap on the wrapper leaves the bottom bar shown.
        click(R.id.rlWebViewWrapper);
        assertTrue(barShown());

        click(R.id.ibFullscreen);
        assertFalse(activity.getSupportActionBar().isShowing());
        assertFalse(barShown());
        // The fullscreen button's tag records its current drawable; in fullscreen, taps on the
        // wrapper show and hide the bottom bar in turn.
        assertEquals(R.drawable.icon_zoom_out, ((ImageButton) activity.findViewById(R.id.ibFullscreen)).getTag());
        click(R.id.rlWebViewWrapper);
        assertTrue(barShown());
        click(R.id.rlWebViewWrapper);
        assertFalse(barShown());

        click(R.id.ibFullscreen);
        assertTrue(activity.getSupportActionBar().isShowing());
        assertTrue(barShown());
        assertEquals(R.drawable.icon_resize, ((ImageButton) activity.findViewById(R.id.ibFullscreen)).getTag());
    }

    @Test
    public void loadErrorRetriesTextOrCloses() {
        WebView view = (WebView) activity.findViewById(R.id.wvTextOnly);
        // The text URL is saved before another load so the retry can be compared with it.
        String url = webView.getLastLoadedUrl();
        view.loadUrl("http://other.example/");
        webView.getWebViewClient().onReceivedError(view, -2, "failed", "http://other.example/");
        // The error names the other URL, yet the negative button reloads the text URL.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, webView.getLastLoadedUrl());

        webView.getWebViewClient().onReceivedError(view, -2, "failed", url);
        // The positive button closes the activity instead of retrying.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
