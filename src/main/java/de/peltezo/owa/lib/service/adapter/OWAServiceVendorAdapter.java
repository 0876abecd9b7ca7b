package de.peltezo.owa.lib.service.adapter;

import android.content.Context;

import de.peltezo.owa.lib.service.OWAService.MeasurePointType;
import de.spring.mobile.SpringMobile;
import de.spring.mobile.qsi.QSIClient;

/**
 * What the library's parts need of the service: the caller's context and clients, and the
 * measure points.
 */
public interface OWAServiceVendorAdapter {

    Context getContext();

    QSIClient getQsiClient();

    SpringMobile getSpringMobile();

    void sendMeasurePoint(MeasurePointType measurePointType, String timestamp, String role, String sampleId);
}
