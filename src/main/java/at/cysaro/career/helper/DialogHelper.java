/*
 * Builds and shows AlertDialogs from a title, message, up to two buttons and optional listeners.
 * Each convenience method fills in button labels from string resources and forwards to the full
 * showAlertDialog, which adds only the parts that are non-null. The dialog is skipped when the
 * context is an Activity that is already finishing.
 */
package at.cysaro.career.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;

import at.cysaro.career.R;

public class DialogHelper {

    /**
     * Only static methods; no instances.
     */
    private DialogHelper() {
    }

    /**
     * The abort button has no listener, so clicking it just dismisses the dialog; no cancel
     * listener is set.
     */
    public static void showYesAbortAlertDialog(final String message, final Context context, final OnClickListener onYesClickListener) {
        showAlertDialog(null,
                        message,
                        context.getString(R.string.app_yes),
                        context.getString(R.string.app_abort),
                        onYesClickListener,
                        null,
                        null,
                        context);
    }

    public static void showOkAlertDialog(final String message, final Context context) {
        showOkAlertDialog(null, message, context);
    }

    /**
     * A single OK button with no listener, which only closes the dialog.
     */
    public static void showOkAlertDialog(final String title, final String message, final Context context) {
        showAlertDialog(title, message, context.getString(android.R.string.ok), null, null, null, null, context);
    }

    /**
     * OK is the positive button and retry the negative one; onCancelListener runs when the dialog
     * is cancelled, e.g. by the back key.
     */
    public static void showOkRetryAlertDialog(final String message,
                                              final Context context,
                                              final OnClickListener onOkClickListener,
                                              final OnClickListener onRetryClickListener,
                                              final OnCancelListener onCancelListener) {
        showAlertDialog(null,
                        message,
                        context.getString(android.R.string.ok),
                        context.getString(R.string.app_retry),
                        onOkClickListener,
                        onRetryClickListener,
                        onCancelListener,
                        context);
    }

    /**
     * No buttons at all, so the user can only leave by cancelling.
     */
    public static void showAlertDialog(final String title, final String message, final Context context) {
        showAlertDialog(title, message, null, null, null, null, null, context);
    }

    public static void showAlertDialog(final String title,
                                       final String message,
                                       final String buttonTitle1,
                                       final String buttonTitle2,
                                       final OnClickListener onClickListener1,
                                       final OnClickListener onClickListener2,
                                       final OnCancelListener onCancelListener,
                                       final Context context) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (title != null) {
            builder.setTitle(title);
        }

        builder.setMessage(message);

        // A listener passed without its button title is dropped together with the button.
        if (buttonTitle1 != null) {
            builder.setPositiveButton(buttonTitle1, onClickListener1);
        }

        if (buttonTitle2 != null) {
            builder.setNegativeButton(buttonTitle2, onClickListener2);
        }

        if (onCancelListener != null) {
            builder.setOnCancelListener(onCancelListener);
        }

        // For an Activity that is finishing, nothing is shown and the call returns silently; any
        // other context always shows the dialog.
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                builder.show();
            }
        } else {
            builder.show();
        }
    }
}
