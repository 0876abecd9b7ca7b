/*
 * Builds the invitation dialog for one sample, filling its title, text and button labels from that
 * sample and wiring the two buttons. Both buttons end in close. It reports a measure point through
 * the vendor adapter with the sample's timestamp, role and sample id, then dismisses the dialog.
 * The dialog is returned unshown, and the caller shows it.
 */
package de.peltezo.owa.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.peltezo.owa.lib.R;
import de.peltezo.owa.lib.model.SampleConfiguration;
import de.peltezo.owa.lib.service.OWAService.MeasurePointType;
import de.peltezo.owa.lib.service.adapter.OWAServiceVendorAdapter;

/**
 * Builds the survey invitation dialog from a sample.
 */
public class DialogBuilder {

    private final Context context;
    private final OWAServiceVendorAdapter service;

    /**
     * Instances come only from createInstance. The context both builds the dialog and starts the
     * survey activity.
     */
    private DialogBuilder(Context context, OWAServiceVendorAdapter service) {
        this.context = context;
        this.service = service;
    }

    public static DialogBuilder createInstance(Context context, OWAServiceVendorAdapter service) {
        return new DialogBuilder(context, service);
    }

    /**
     * Participating opens the sample's survey URL in the browser and sends PARTICIPATE; declining
     * sends DOES_NOT_PARTICIPATE. Both close the dialog.
     */
    public Dialog createAlertDialog(final SampleConfiguration sample) {
        final Dialog dialog = new Dialog(context, R.style.invitationDialogTheme);
        dialog.setContentView(R.layout.invitation_dialog);
        ((TextView) dialog.findViewById(R.id.invitationTitle)).setText(sample.getInvitationTitle());
        ((TextView) dialog.findViewById(R.id.invitationText)).setText(sample.getInvitationText());

        Button participate = (Button) dialog.findViewById(R.id.participateButton);
        participate.setText(sample.getParticipateButtonText());
        participate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW hands the survey URL to whichever activity handles it, normally the
                // browser. This happens before the measure point is sent and the dialog dismissed.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sample.getSurveyUrl())));
                close(dialog, MeasurePointType.PARTICIPATE, sample);
            }
        });

        Button doNotParticipate = (Button) dialog.findViewById(R.id.doNotParticipateButton);
        doNotParticipate.setText(sample.getDoNotParticipateButtonText());
        doNotParticipate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close(dialog, MeasurePointType.DOES_NOT_PARTICIPATE, sample);
            }
        });
        return dialog;
    }

    /**
     * Reports the choice before dismissing. The timestamp sent is the sample's own, not the time
     * of the click.
     */
    private void close(Dialog dialog, MeasurePointType point, SampleConfiguration sample) {
        service.sendMeasurePoint(point, sample.getTimestamp(), sample.getRole(), sample.getSampleId());
        dialog.dismiss();
    }
}
