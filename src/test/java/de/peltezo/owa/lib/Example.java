/*
 * Runs the survey invitation flow once, end to end, in Robolectric and prints what a user and the
 * measurement log would see, without asserting anything. An activity hosts a QSIClient fed with a
 * sample payload, a SpringMobile that writes its commits to the log, and the service built from
 * both. After the first check it prints the latest dialog's texts and the logged measure points.
 * It then dismisses the dialog, checks again on the same preferences, and prints whether a second
 * invitation appeared.
 */
package de.peltezo.owa.lib;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import de.peltezo.owa.lib.service.OWAService;
import de.peltezo.owa.lib.service.OWAServiceImpl;
import de.spring.mobile.SpringMobile;
import de.spring.mobile.qsi.QSIClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The survey library as a caller uses it, in Robolectric as the host.
 * Run: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void invite() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The JSON fields carry the survey URL, the sample id, the role and the texts that the
        // dialog is expected to show below.
        String payload = "{\"url\":\"https://survey.example/s\",\"sid\":\"S1\",\"type\":\"panel\",\"nc\":86400,"
                + "\"title\":\"Your opinion\",\"text\":\"Would you take a short survey?\","
                + "\"participateButton\":\"Yes\",\"doNotParticipateButton\":\"No\"}";

        // What a caller writes:
        QSIClient qsiClient = new QSIClient(activity, "ExampleApp", "example-site", payload);
        SpringMobile springMobile = new SpringMobile("example-site", "ExampleApp", activity);
        OWAService service = new OWAServiceImpl(activity, qsiClient, springMobile);
        service.checkUserInvitation();

        // getLatestDialog returns null when no dialog has been shown, which is why the next line
        // tests for null before calling isShowing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Dialog shown:   " + (dialog != null && dialog.isShowing()));
        System.out.println("Title:          " + text(dialog, R.id.invitationTitle));
        System.out.println("Text:           " + text(dialog, R.id.invitationText));
        System.out.println("Buttons:        " + text(dialog, R.id.participateButton) + " / "
                + text(dialog, R.id.doNotParticipateButton));
        // Printing also clears the log, so the second print lists only the points committed by the
        // second check.
        printMeasurePoints();

        dialog.dismiss();
        // The new check reads the same activity preferences as the first one. If no new dialog
        // appears, the latest dialog is still the dismissed one, so isShowing is false.
        service.checkUserInvitation();
        System.out.println("Second check:   " + (ShadowDialog.getLatestDialog().isShowing()
                ? "dialog shown again" : "user locked, no dialog"));
        printMeasurePoints();
    }

    /**
     * The cast fails if the id is missing from the dialog's layout or is not a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * SpringMobile.commit writes under this tag, but clear empties the whole log, not just these
     * entries.
     */
    private static void printMeasurePoints() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpringMobile")) {
            System.out.println("Measure point:  " + item.msg);
        }
        ShadowLog.clear();
    }
}
