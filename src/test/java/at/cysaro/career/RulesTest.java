/*
 * Pins down rules through their public results: case-insensitive lookups in the scheme's host and
 * page tables, the buttons each page accepts, how DocumentHelper reads a file extension, and how
 * ConfigSettings builds its headers and user agent. One test shows that the header map is built
 * once and shared between activities.
 */
package at.cysaro.career;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.webkit.WebView;

import at.cysaro.career.helper.DocumentHelper;
import at.cysaro.career.helper.StandardCareerSchemeConstants.HostEnum;
import at.cysaro.career.helper.StandardCareerSchemeConstants.PageEnum;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the jobs rest on: the scheme and page tables, link extensions, headers and user agent.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void schemeHostsAndPagesMatchIgnoringCase() {
        // Matching ignores case but is not against the Java names. "SHOWPROGRESS" gives
        // SHOW_PROGRESS_BAR, yet "showProgressBar" gives null, and null input gives null instead
        // of throwing.
        assertEquals(HostEnum.CHANGE_NAVIGATION_BUTTONS, HostEnum.fromString("changenavigationbuttons"));
        assertEquals(HostEnum.SHOW_PROGRESS_BAR, HostEnum.fromString("SHOWPROGRESS"));
        assertNull(HostEnum.fromString("showProgressBar"));
        assertNull(HostEnum.fromString(null));

        // Pages follow the same rule: RESULT answers to "SearchResults" but not to "result".
        assertEquals(PageEnum.LICENSES, PageEnum.fromString("licenses"));
        assertEquals(PageEnum.RESULT, PageEnum.fromString("SearchResults"));
        assertNull(PageEnum.fromString("result"));
        assertNull(PageEnum.fromString(null));
    }

    @Test
    public void pagesAllowTheirOwnButtonsOnly() {
        // Each page has its own set of allowed buttons. Anything outside that set is rejected,
        // such as the home icon on DETAIL or RESULT, or every button checked on OPTION_FILTER.
        assertTrue(PageEnum.HOME.isButtonAllowed(R.id.menu_filter));
        assertTrue(PageEnum.HOME.isButtonAllowed(android.R.id.home));
        assertFalse(PageEnum.HOME.isButtonAllowed(R.id.menu_next_item));
        assertTrue(PageEnum.DETAIL.isButtonAllowed(R.id.menu_prev_item));
        assertFalse(PageEnum.DETAIL.isButtonAllowed(android.R.id.home));
        assertFalse(PageEnum.RESULT.isButtonAllowed(android.R.id.home));
        for (int id : new int[] { R.id.menu_filter, R.id.menu_next_item, android.R.id.home }) {
            assertFalse(PageEnum.OPTION_FILTER.isButtonAllowed(id));
        }
    }

    @Test
    public void extensionIsTakenFromLastPathSegment() {
        // The extension is what follows the last dot of the last path segment. "archive.tar.gz"
        // gives "gz", and the trailing slash still leaves "a.b" as the segment, giving "b". A bare
        // "cv.pdf" with no slash gives null, and so does an empty last segment.
        assertEquals("pdf", DocumentHelper.getExtensionFromURL("http://other.example/files/cv.pdf"));
        assertEquals("gz", DocumentHelper.getExtensionFromURL("a/b/archive.tar.gz"));
        assertEquals("b", DocumentHelper.getExtensionFromURL("http://other.example/a.b/"));
        assertNull(DocumentHelper.getExtensionFromURL("cv.pdf"));
        assertNull(DocumentHelper.getExtensionFromURL("http://other.example/files/"));
        assertFalse(DocumentHelper.hasExtension("http://mobil.jobnews.example/artikel"));
        assertTrue(DocumentHelper.hasExtension("http://mobil.jobnews.example/artikel.html"));
        assertEquals("application/pdf", DocumentHelper.getMimeTypeFromExtension("pdf"));
    }

    @Test
    public void headersAreBuiltOnceSharedAndReadOnly() {
        Activity first = Robolectric.setupActivity(Activity.class);
        Map<String, String> headers = ConfigSettings.getHttpHeaders(first);
        assertEquals("Android", headers.get("NativeClient"));
        assertEquals("AndroidJobStandard", headers.get(ConfigSettings.HTTP_HEADER_DEVICE_KEY));
        assertEquals("1.1", headers.get(ConfigSettings.HTTP_HEADER_APPVERSION_KEY));
        // A default Robolectric activity has density 1.0, which is sent as pixel ratio "1.0".
        assertEquals("1.0", headers.get(ConfigSettings.HTTP_HEADER_PIXELRATIO_KEY));

        Activity second = Robolectric.setupActivity(Activity.class);
        // The density changes before the second call, yet the map stays equal to the first, so the
        // headers are computed once and reused.
        second.getResources().getDisplayMetrics().density = 2f;
        assertEquals(headers, ConfigSettings.getHttpHeaders(second));
        try {
            // The returned map is read-only. The failed put leaves the shared map as it was, which
            // the check through the first activity confirms.
            ConfigSettings.getHttpHeaders(second).put("NativeClient", "iOS");
            fail();
        } catch (UnsupportedOperationException expected) {
            assertEquals("Android", ConfigSettings.getHttpHeaders(first).get("NativeClient"));
        }
    }

    @Test
    public void userAgentGetsSuffixOnEveryCall() {
        WebView webView = new WebView(Robolectric.setupActivity(Activity.class));
        webView.getSettings().setUserAgentString("Agent");
        // The suffix is appended to whatever the settings hold at that moment. Storing the result
        // and calling again doubles it.
        assertEquals("Agent derstandardcareer/Android", ConfigSettings.getUserAgent(webView));
        webView.getSettings().setUserAgentString(ConfigSettings.getUserAgent(webView));
        assertEquals("Agent derstandardcareer/Android derstandardcareer/Android", ConfigSettings.getUserAgent(webView));
    }
}
