/*
 * Checks OWAServiceImpl against QSIClient and SpringMobile in Robolectric, reading results from
 * three places: the latest dialog, the SpringMobile log entries, and values stored through
 * DataStorage and the QSIClient preferences. The tests cover an invitation followed by the lock,
 * the participate and decline buttons, payloads that must show nothing, a directly sent measure
 * point, and clear(). Order matters: points() clears the log, so calling it before an action drops
 * the points committed earlier. Each check is followed by idling the main looper before the dialog
 * is read.
 */
package de.peltezo.owa.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import de.peltezo.owa.lib.R;
import de.peltezo.owa.lib.service.OWAService.MeasurePointType;
import de.peltezo.owa.lib.utils.DataStorage;
import de.spring.mobile.SpringMobile;
import de.spring.mobile.qsi.QSIClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OWAServiceImplTest {

    /**
     * The title, text and button labels are compared with the dialog views, and the url and sid
     * are compared with the survey link.
     */
    private static final String PAYLOAD = "{\"url\":\"https://survey.example/s\",\"sid\":\"S1\",\"type\":\"panel\","
            + "\"nc\":3600,\"title\":\"Umfrage\",\"text\":\"Machen Sie mit?\","
            + "\"participateButton\":\"Ja\",\"doNotParticipateButton\":\"Nein\"}";

    private Activity activity;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    /**
     * Every call builds a new client and meter, but they all share the activity's preferences.
     * That is why a lock or a device id written by one service is seen by the next.
     */
    private OWAServiceImpl service(String payload) {
        return new OWAServiceImpl(activity, new QSIClient(activity, "CareerApp", "a1-stand", payload),
                new SpringMobile("a1-stand", "CareerApp", activity));
    }

    /** The measure points committed since the last call. */
    private static List<String> points() {
        List<String> points = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpringMobile")) {
            // This cuts off the "site=... app=... " prefix that SpringMobile.commit adds. For
            // example, "site=a1-stand app=CareerApp {cp=...}" becomes "{cp=...}". A message
            // without '{' would make substring throw.
            points.add(item.msg.substring(item.msg.indexOf('{')));
        }
        ShadowLog.clear();
        return points;
    }

    private Dialog invite() {
        service(PAYLOAD).checkUserInvitation();
        // Idling runs whatever work is queued on the main looper, so the dialog exists before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void dueSampleShowsInvitationThenUserIsLocked() {
        OWAServiceImpl service = service(PAYLOAD);
        service.checkUserInvitation();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Umfrage", text(dialog, R.id.invitationTitle));
        assertEquals("Machen Sie mit?", text(dialog, R.id.invitationText));
        assertEquals("Ja", text(dialog, R.id.participateButton));
        assertEquals("Nein", text(dialog, R.id.doNotParticipateButton));

        // The id is read here so that the later check can show it stays the same across checks.
        String deviceId = DataStorage.getStringValue(activity, "deviceId");
        assertEquals("CareerApp", DataStorage.getStringValue(activity, "appIdentifier"));
        List<String> points = points();
        // A due check is expected to commit exactly two points, Deliver (1) followed by Show (3),
        // in that order.
        assertEquals(2, points.size());
        assertTrue(points.get(0).startsWith("{cp={Deliver : 1, ts : "));
        assertTrue(points.get(0).endsWith(", id : " + deviceId + ", lib : " + QSIClient.LIBRARY_VERSION
                + ", site : a1-stand, role : panel, sample_id : S1}}"));
        assertTrue(points.get(1).startsWith("{cp={Show : 3, ts : "));

        dialog.dismiss();
        service.checkUserInvitation();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is still the dismissed one, so false means no new dialog, and the
        // empty log means nothing was committed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(points().isEmpty());
        assertEquals(deviceId, DataStorage.getStringValue(activity, "deviceId"));

        // Once the next check falls due, the same service invites again.
        activity.getSharedPreferences("QSIClient", Activity.MODE_PRIVATE).edit().remove("nextCheck").commit();
        service.checkUserInvitation();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void participateOpensSurveyWithSampleParameters() {
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("careerapp://back"));
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = activity.getPackageName();
        handler.activityInfo.name = "Back";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(back, handler);

        Dialog dialog = invite();
        // This discards the Deliver and Show points, so index 0 below is the point committed by
        // the click.
        points();
        dialog.findViewById(R.id.participateButton).performClick();

        Intent survey = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, survey.getAction());
        Uri url = survey.getData();
        // The query is stripped so that the base URL can be compared on its own; the parameters
        // are checked one by one below.
        assertEquals("https://survey.example/s", url.buildUpon().clearQuery().build().toString());
        assertEquals("S1", url.getQueryParameter("sid"));
        assertEquals("CareerApp", url.getQueryParameter("appIdentifier"));
        assertEquals("a1-stand", url.getQueryParameter("site"));
        assertEquals(DataStorage.getStringValue(activity, "deviceId"), url.getQueryParameter("deviceId"));
        assertEquals("careerapp://back", url.getQueryParameter("backLink"));
        assertTrue(points().get(0).startsWith("{cp={Participate : 5, "));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void declineCommitsDoesNotParticipate() {
        Dialog dialog = invite();
        points();
        dialog.findViewById(R.id.doNotParticipateButton).performClick();

        // A null result means declining starts no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(points().get(0).startsWith("{cp={Close : 4, "));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emptyOrMalformedPayloadShowsNothing() {
        // The inputs are an empty payload, truncated JSON, and nc given as a string instead of a
        // number; the looper is idled only once, after all three checks.
        for (String payload : new String[] { "", "{\"sid\":", "{\"nc\":\"soon\"}" }) {
            service(payload).checkUserInvitation();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(points().isEmpty());
    }

    @Test
    public void measurePointCommitsItsTextAndClearRemovesData() {
        OWAServiceImpl service = service(PAYLOAD);
        service.sendMeasurePoint(MeasurePointType.SHOW, null, "panel", "S1");
        // When called directly with null as the second argument and with no prior check, ts and id
        // come out empty, and lib and site come out as the text null.
        assertEquals("{cp={Show : 3, ts : , id : , lib : null, site : null, role : panel, sample_id : S1}}", points().get(0));

        // A full invitation first stores the device id and the site, so the asserts below show
        // that clear() removes them.
        invite().dismiss();
        service.clear();
        assertNull(DataStorage.getStringValue(activity, "deviceId"));
        assertNull(DataStorage.getStringValue(activity, "site"));
    }
}
