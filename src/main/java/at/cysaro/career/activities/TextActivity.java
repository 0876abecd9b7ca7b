/*
 * Displays the text version of one job ad in a WebView, with a bottom bar for going back, sharing
 * the job by e-mail and toggling a fullscreen mode. On first start the job id and header text come
 * from intent extras and the page URL is built from CONFIG_TEXT_VERSION; after recreation all
 * three values come from the saved bundle instead. setLayout does all view setup and the first
 * load in one pass. In onClick the fullscreen button's tag records the current mode, and taps on
 * the web view wrapper toggle the bar only while fullscreen is on. The inner WebViewClient manages
 * the progress overlay and offers retry or close when a load fails.
 */
package at.cysaro.career.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import at.cysaro.career.ConfigSettings;
import at.cysaro.career.R;
import at.cysaro.career.activities.base.BaseActivity;
import at.cysaro.career.helper.DialogHelper;
import at.cysaro.career.helper.Log;
import at.cysaro.career.view.TypefaceSpan;

import com.actionbarsherlock.view.MenuItem;

public class TextActivity extends BaseActivity implements View.OnClickListener {

    private static final String LOG_TAG = TextActivity.class.getSimpleName();

    /**
     * The KEY and EXTRA constants hold the same strings; the KEY form is used only for the saved
     * bundle and the EXTRA form only for the intent.
     */
    private static final String KEY_HEADER_TEXT = "headerText";

    public static final String EXTRA_HEADER_TEXT = "headerText";

    private static final String KEY_URL = "url";

    private static final String KEY_JOB_ID = "jobID";

    public static final String EXTRA_JOB_ID = "jobID";

    private WebView wvTextOnly;

    /**
     * Built once from jobId and title on first start and only restored afterwards; the retry
     * button reloads it.
     */
    private String url;

    private String jobId;

    private String title;

    private LinearLayout llBottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBA_8888);

        // Layout, state restore and the first page load all happen in setLayout.
        setLayout(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The built url is saved along with its parts, so recreation reloads the same address
        // without formatting it again.
        outState.putString(KEY_HEADER_TEXT, title);
        outState.putString(KEY_URL, url);
        outState.putString(KEY_JOB_ID, jobId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // Home finishes the screen; any other item goes to the superclass, and its answer is
        // returned.
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }

        return result;
    }

    @Override
    public void setTitle(CharSequence title) {
        SpannableString spannableTitle = new SpannableString(title);
        // The span covers the whole title with the cached regular font, as in
        // FilterOptionActivity.
        spannableTitle.setSpan(new TypefaceSpan(ConfigSettings.getHelveticaNeue(this)), 0, title.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(spannableTitle);
    }

    /**
     * Set the layout and load the text version of the job.
     * 
     * @param savedInstanceState
     *            the saved state, or null on first start.
     */
    private void setLayout(Bundle savedInstanceState) {

        setContentView(R.layout.activity_text);

        /*
         * this code raises the app icon as home button to an button
         */
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            jobId = getIntent().getStringExtra(EXTRA_JOB_ID);
            title = getIntent().getStringExtra(EXTRA_HEADER_TEXT);
            // For example jobId 42 and title Chef give CONFIG_URL followed by
            // /Text/TextDetail?jobId=42&title=Chef; the title is encoded for the query.
            url = String.format(ConfigSettings.CONFIG_TEXT_VERSION, jobId, Uri.encode(title));
        } else {
            title = savedInstanceState.getString(KEY_HEADER_TEXT);
            url = savedInstanceState.getString(KEY_URL);
            jobId = savedInstanceState.getString(KEY_JOB_ID);
        }

        // rlProgress must be assigned before the load below, since the client's onPageStarted
        // shows the overlay.
        rlProgress = (RelativeLayout) findViewById(R.id.rlProgress);

        wvTextOnly = (WebView) this.findViewById(R.id.wvTextOnly);
        wvTextOnly.getSettings().setUserAgentString(ConfigSettings.getUserAgent(wvTextOnly));

        wvTextOnly.setVerticalScrollbarOverlay(true);
        wvTextOnly.setHorizontalScrollBarEnabled(false);

        wvTextOnly.getSettings().setJavaScriptEnabled(true);
        wvTextOnly.getSettings().setDatabaseEnabled(true);
        wvTextOnly.getSettings().setDomStorageEnabled(true);

        wvTextOnly.setWebViewClient(new TextWebViewClient());

        String dbPath = getApplicationContext().getDir(ConfigSettings.DATABASE_DIR, Context.MODE_PRIVATE).getPath();
        wvTextOnly.getSettings().setDatabasePath(dbPath);

        wvTextOnly.loadUrl(url, ConfigSettings.getHttpHeaders(this));

        // Without header text the action bar keeps its default title, because setTitle calls
        // title.length().
        if (title != null) {
            setTitle(title);
        }

        llBottomBar = (LinearLayout) findViewById(R.id.llBottomBar);

        View ibText = llBottomBar.findViewById(R.id.ibText);
        // This screen gives the text button its own background; pressing it finishes the screen
        // and returns to the one that started it.
        ibText.setBackgroundResource(R.drawable.bottombar_button_text);
        ibText.setOnClickListener(this);

        View ibEmail = llBottomBar.findViewById(R.id.ibEmail);
        ibEmail.setOnClickListener(this);

        View ibFullscreen = llBottomBar.findViewById(R.id.ibFullscreen);
        ibFullscreen.setOnClickListener(this);

        // The bar starts visible, which matches the non-fullscreen state, where the fullscreen
        // button has no tag yet.
        llBottomBar.setVisibility(View.VISIBLE);

        // Taps on the wrapper around the web view reach onClick, which uses them to toggle the bar
        // in fullscreen mode.
        findViewById(R.id.rlWebViewWrapper).setOnClickListener(this);
    }

    private void sendEmail() {
        // The mailto Uri carries an empty address, and the setType call below clears it, because
        // Intent.setType clears any data Uri set earlier.
        Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.fromParts("mailto", "", null));

        // The body is the body text, a space, then the link prefix with the job id appended, for
        // example the prefix followed by 42.
        StringBuilder bodyBuilder = new StringBuilder();
        bodyBuilder.append(getResources().getString(R.string.send_email_body));
        bodyBuilder.append(" ");
        bodyBuilder.append(getResources().getString(R.string.send_email_url));
        bodyBuilder.append(jobId);

        emailIntent.setType("text/html");
        // The subject is the subject string, a space and the header text; a null title is appended
        // as the text null.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.send_email_subject) + " " + title);
        emailIntent.putExtra(Intent.EXTRA_TEXT, bodyBuilder.toString());

        // A chooser lets the user pick any app that accepts a text/html send.
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.rlWebViewWrapper:
            // The fullscreen button's tag is the mode flag: the zoom-out drawable id means
            // fullscreen is on, while null or the resize id means it is off.
            ImageButton ibFullscr = (ImageButton) llBottomBar.findViewById(R.id.ibFullscreen);
            Object tagFs = ibFullscr.getTag();
            if (tagFs != null && tagFs.equals(R.drawable.icon_zoom_out)) {
                // A Handler created on the main thread defers the toggle until after the current
                // click has been dispatched.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        // Flips the bar between VISIBLE and GONE, so in fullscreen one tap shows
                        // it and the next tap hides it again.
                        int visibility = llBottomBar.getVisibility() == View.VISIBLE ? View.GONE :
                                View.VISIBLE;
                        llBottomBar.setVisibility(visibility);
                    }
                });
            }
            break;
        case R.id.ibFullscreen:
            ImageButton ibFullscreen = (ImageButton) view;
            Object tag = ibFullscreen.getTag();

            // Leaving fullscreen brings back the action bar and bottom bar, and the tag switches
            // to the resize id.
            if (tag != null && tag.equals(R.drawable.icon_zoom_out)) {
                getSupportActionBar().show();
                llBottomBar.setVisibility(View.VISIBLE);

                ibFullscreen.setImageResource(R.drawable.icon_resize);
                ibFullscreen.setTag(R.drawable.icon_resize);
            } else {
                // Entering fullscreen; this is also the branch on the first press, while the tag
                // is still null.
                getSupportActionBar().hide();
                llBottomBar.setVisibility(View.GONE);

                ibFullscreen.setImageResource(R.drawable.icon_zoom_out);
                ibFullscreen.setTag(R.drawable.icon_zoom_out);
            }
            
            break;
        case R.id.ibText:
            finish();
            break;

        // Sharing uses the jobId and title held in fields, so it also works after recreation.
        case R.id.ibEmail:
            sendEmail();
            break;
        }
    }

    private class TextWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(LOG_TAG, "onPageStarted with url: " + url);

            // Show spinner
            showProgress(false);

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(LOG_TAG, "onPageFinished with url: " + url);

            // Hide spinner
            hideProgress();

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            super.onReceivedSslError(view, handler, error);

            // Reject pages with invalid certificates
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d(LOG_TAG, "onReceivedError with url: " + failingUrl + errorCode + description);
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Flush the view so it does not reload last position
            wvTextOnly.loadData("", "", "");

            // Hide spinner
            hideProgress();

            // Show error dialog
            DialogHelper.showOkRetryAlertDialog(
                    getString(R.string.error_message_connection),
                    TextActivity.this, new DialogInterface.OnClickListener() {
                        // Closing finishes the screen without any further cleanup.
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry reloads url, the address built in setLayout, not failingUrl,
                            // with the shared headers.
                            wvTextOnly.loadUrl(url, ConfigSettings
                                    .getHttpHeaders(TextActivity.this));
                        }
                    }, new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the dialog also closes the screen.
                            finish();
                        }
                    });
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Only delegates to the superclass; nothing is done per resource here.
            super.onLoadResource(view, url);
        }
    }
}
