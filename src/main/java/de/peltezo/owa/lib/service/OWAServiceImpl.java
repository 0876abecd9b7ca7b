/*
 * Runs the invitation flow: checkUserInvitation chains three asynchronous QSIClient calls (app
 * info, then device identifier, then next check), each started only from the previous success
 * callback, storing results through DataStorage for later URL and measure-point building. A
 * next-check payload with zero or negative delta is parsed into a SampleConfiguration, reported as
 * INVITATION and SHOW measure points, its nc value sent back through setNextCheck, and shown in a
 * dialog on the UI thread. Two AtomicBoolean flags, gncBusy and ncBusy, keep the next-check flow
 * and the setNextCheck call from overlapping.
 */
package de.peltezo.owa.lib.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import de.peltezo.owa.lib.Constants;
import de.peltezo.owa.lib.model.SampleConfiguration;
import de.peltezo.owa.lib.service.adapter.OWAServiceVendorAdapter;
import de.peltezo.owa.lib.utils.DataStorage;
import de.peltezo.owa.lib.utils.JSONParser;
import de.peltezo.owa.lib.utils.OWALogger;
import de.peltezo.owa.lib.utils.URLBuilder;
import de.peltezo.owa.lib.view.DialogBuilder;
import de.spring.mobile.SpringMobile;
import de.spring.mobile.qsi.QSIClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

public class OWAServiceImpl implements OWAService, OWAServiceVendorAdapter {

    private static final String TAG = OWAServiceImpl.class.getCanonicalName();
    private final Context context;
    private final QSIClient qsiClient;
    private final SpringMobile springMobile;
    private final DialogBuilder dialogBuilder;
    /**
     * Set while a setNextCheck call is outstanding and cleared by both its success and error
     * callbacks; a sample arriving while it is set is dropped without any measure point or dialog.
     */
    private AtomicBoolean ncBusy;
    /**
     * Set while the next-check flow is running, so repeated checkUserInvitation calls do not
     * overlap; cleared whenever the flow ends.
     */
    private AtomicBoolean gncBusy;

    public OWAServiceImpl(Context context, QSIClient qsiClient, SpringMobile springMobile) {

        this.context = context;
        this.qsiClient = qsiClient;
        this.springMobile = springMobile;
        // The builder receives this instance as its OWAServiceVendorAdapter, so it is created
        // after the other fields are assigned.
        dialogBuilder = DialogBuilder.createInstance(context, this);
        ncBusy = new AtomicBoolean(false);
        gncBusy = new AtomicBoolean(false);

    }

    @Override
    public void clear(){
        // Only the stored DataStorage values are cleared; gncBusy and ncBusy keep their current
        // state.
        DataStorage.clearData(context);
    }

    @Override
    public void checkUserInvitation() {
        // The next check is reached only through requestAppInfo and requestDeviceInfo, so the app
        // info and device id it relies on are stored before it runs.
        requestAppInfo();
    }

    private void requestNextCheck() {

        // A call arriving while gncBusy is set returns without doing anything, not even logging.
        if(!gncBusy.get()) {

            gncBusy.set(true);

            qsiClient.getNextCheck(new QSIClient.Callback<QSIClient.Nextcheck>() {

                @Override
                public void success(QSIClient.Nextcheck nextcheckResponse) {
                    String response = nextcheckResponse.getPayLoad();
                    SampleConfiguration sample = null;
                    OWALogger.logDebugMessage(TAG, "Response: " + response);
                    // Parses only a non-empty payload whose delta allows asking; otherwise logs
                    // and clears gncBusy.
                    if (response != null && !response.equals("") && isAllowedToAsk(nextcheckResponse)) {
                        try {
                            sample = JSONParser.parseSamplePayload(context, response);
                        } catch (JSONException je) {
                            OWALogger.logErrorMessage(TAG, je.getMessage());
                            // A JSON error clears gncBusy and returns at once.
                            gncBusy.set(false);
                            return;
                        }
                        catch (Exception e) {
                            // Any other parse error leaves sample null and the flow ends here.
                            OWALogger.logErrorMessage(TAG, e.getMessage());
                            gncBusy.set(false);
                        }
                        if (sample != null) {
                            if(ncBusy.get()) {
                                OWALogger.logDebugMessage(TAG, "SetNextcheck is currently busy");
                                gncBusy.set(false);
                            } else {
                                ncBusy.set(true);

                                // INVITATION goes out before setNextCheck starts and SHOW after
                                // the URL is built, so both are sent even if the dialog never
                                // appears.
                                sendMeasurePoint(MeasurePointType.INVITATION, sample.getTimestamp(), sample.getRole(), sample.getSampleId());

                                // The callback only clears ncBusy and logs; the dialog is not held
                                // back waiting for it.
                                qsiClient.setNextCheck(sample.getNc(), new QSIClient.Callback<Void>() {
                                    @Override
                                    public void success(Void aVoid) {
                                        ncBusy.set(false);
                                        OWALogger.logDebugMessage(TAG, "Success setNextcheck");
                                    }

                                    @Override
                                    public void error(Throwable throwable) {
                                        ncBusy.set(false);
                                        OWALogger.logErrorMessage(TAG, "Failed setNextcheck");
                                    }
                                });

                                // Must run before the dialog reads the sample, since
                                // buildSurveyURL uses the payload's base URL still held in
                                // surveyUrl and returns the full one.
                                sample.setSurveyUrl(buildSurveyURL(sample));

                                // The anonymous Runnable can only capture effectively final
                                // locals, and sample is reassigned above.
                                final SampleConfiguration uiSample = sample;

                                sendMeasurePoint(MeasurePointType.SHOW, sample.getTimestamp(), sample.getRole(), sample.getSampleId());

                                // Cleared before the dialog is scheduled, so a new check may start
                                // while the dialog is still pending or showing.
                                gncBusy.set(false);
                                
                                try {
                                    // With a context that is not an Activity the cast throws
                                    // ClassCastException; the catch below logs it and no dialog is
                                    // shown.
                                    final Activity activity = (Activity) getContext();
                                    activity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            OWALogger.logDebugMessage(TAG, "Showing dialog...");
                                            Dialog dialog = dialogBuilder.createAlertDialog(uiSample);
                                            dialog.show();
                                        }
                                    });
                                } catch (Exception e) {
                                    OWALogger.logErrorMessage(TAG, e.getMessage());
                                }
                            }
                        }
                    } else {
                        OWALogger.logDebugMessage(TAG, "User is locked or not in the sample.");
                        gncBusy.set(false);
                    }
                }

                @Override
                public void error(Throwable throwable) {
                    // A failed request only logs and frees gncBusy; no measure point is sent.
                    OWALogger.logErrorMessage(TAG, "An error occurred while connecting to QSI: " + throwable.getMessage());
                    gncBusy.set(false);
                }
            });
        }
    }

    private void requestAppInfo() {

        // Stores name, library version, app version and site under the Constants keys and then
        // moves on; on error the chain stops here and nothing is retried.
        qsiClient.getAppInfo(new QSIClient.Callback<QSIClient.AppInfo>() {

            @Override
            public void success(QSIClient.AppInfo appInfo) {

                OWALogger.logDebugMessage(TAG, "Successfully retrieved app info with identifier: " + appInfo.getAppName() + " - library version: " + appInfo.getLibraryVersion() + " - site: " + appInfo.getSiteName());

                DataStorage.setValue(context, Constants.APP_IDENTIFIER, appInfo.getAppName());
                DataStorage.setValue(context, Constants.LIB_VERSION, appInfo.getLibraryVersion());
                DataStorage.setValue(context, Constants.APP_VERSION, appInfo.getAppVersion());
                DataStorage.setValue(context, Constants.SITE, appInfo.getSiteName());

                requestDeviceInfo();
            }

            @Override
            public void error(Throwable throwable) {
                OWALogger.logErrorMessage(TAG, "An error occured while retrieving application name: " + throwable.getMessage());
            }
        });
    }

    private void requestDeviceInfo() {
        // The identifier stored here is read back by buildSurveyURL and sendMeasurePoint.
        qsiClient.getDeviceIdentifier(new QSIClient.Callback<String>() {

            @Override
            public void success(String identifier) {
                OWALogger.logDebugMessage(TAG, "save device identifier: " + identifier);
                DataStorage.setValue(context, Constants.DEVICE_ID, identifier);
                requestNextCheck();
            }

            @Override
            public void error(Throwable throwable) {
                OWALogger.logErrorMessage(TAG, "An error occured while retrieving device id: " + throwable.getMessage());
            }
        });
    }

    /**
     * Combines the stored app identifier, device id, library version and site with the sample's
     * id, timestamp and base survey URL.
     */
    private String buildSurveyURL(SampleConfiguration sample) {

        final String appIdentifier = DataStorage.getStringValue(context, Constants.APP_IDENTIFIER);
        final String deviceId = DataStorage.getStringValue(context, Constants.DEVICE_ID);
        final String libVersion = DataStorage.getStringValue(context, Constants.LIB_VERSION);
        final String site = DataStorage.getStringValue(context, Constants.SITE);

        URLBuilder urlBuilder = new URLBuilder()
                .setLibVersion(libVersion)
                .setAppName(appIdentifier)
                .setDeviceId(deviceId)
                .setSite(site)
                .setSampleID(sample.getSampleId())
                .setTimeStamp(sample.getTimestamp())
                .setBaseUrl(sample.getSurveyUrl());

        final String appUrlScheme = appIdentifier.toLowerCase() + "://back";
        if (backLinkIntentAvailable(appUrlScheme)) {
            urlBuilder.setBackLink(appUrlScheme);
        }

        return urlBuilder.build();
    }

    /**
     * Queries the PackageManager for activities resolving an ACTION_VIEW intent on the given URI
     * with no flags; a single match is enough to return true.
     */
    private boolean backLinkIntentAvailable(String backLink) {

        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(backLink)), 0);
        if (queryIntentActivities.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Only a delta of zero or below permits asking: a delta of 0 or -30 gives true, a delta of 5
     * gives false, and the payload is then ignored.
     */
    private boolean isAllowedToAsk(QSIClient.Nextcheck nextcheckResponse) {

        final long delta = nextcheckResponse.getDelta();

        if (delta <= 0) {
            return true;
        }
        return false;
    }


    /**
     * Only timestamp and deviceId get an empty-string fallback; a null libVersion, site, role or
     * sampleId is concatenated as the text "null". The same string is built twice, once for the
     * info log and once as the "cp" entry committed to SpringMobile.
     */
    @Override
    public void sendMeasurePoint(MeasurePointType whichPoint, String timestamp, String role, String sampleId) {

        String deviceId = DataStorage.getStringValue(context, Constants.DEVICE_ID);
        String libVersion = DataStorage.getStringValue(context, Constants.LIB_VERSION);
        String site = DataStorage.getStringValue(context, Constants.SITE);

        if (timestamp == null){
            timestamp = "";
        }

        if (deviceId == null){
            deviceId = "";
        }

        OWALogger.logInfoMessage(TAG, "Measure Event: " + whichPoint.toString(timestamp, deviceId, libVersion, site, role, sampleId));

        Map<String, Object> payLoad = new HashMap<String, Object>();
        payLoad.put("cp", whichPoint.toString(timestamp, deviceId, libVersion, site, role, sampleId));
        springMobile.commit(payLoad);
    }

    /**
     * These getters implement OWAServiceVendorAdapter, the interface under which this instance is
     * handed to DialogBuilder.
     */
    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public QSIClient getQsiClient() {
        return qsiClient;
    }

    @Override
    public SpringMobile getSpringMobile() {
        return springMobile;
    }
}
