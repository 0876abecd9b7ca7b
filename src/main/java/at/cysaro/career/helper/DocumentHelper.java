/*
 * Derives a file extension from the last path segment of a URL and looks up its MIME type in the
 * platform's MimeTypeMap.
 */
package at.cysaro.career.helper;

import android.webkit.MimeTypeMap;

public class DocumentHelper {

    private static final String LOG_TAG = DocumentHelper.class.getSimpleName();

    private DocumentHelper() {
    }

    /**
     * Returns null when the platform knows no MIME type for the extension.
     */
    public static String getMimeTypeFromExtension(final String extension) {
        final MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getMimeTypeFromExtension(extension);
    }

    /**
     * Example: "a/b/report.final.pdf" has last segment "report.final.pdf", giving "pdf". Input
     * with no "/" or a last segment without a dot gives null.
     */
    public static String getExtensionFromURL(final String url) {
        final String[] slashsplit = url.split("/");
        if (slashsplit.length > 1) {
            final String[] splitString = slashsplit[slashsplit.length - 1].split("\\.");
            if (splitString != null && splitString.length > 1) {
                return splitString[splitString.length-1];
            }
        }
        return null;
    }

    public static boolean hasExtension(final String url) {
        return getExtensionFromURL(url) != null;
    }
}
