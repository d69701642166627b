/*
 * Sends analytics events to Amazon Pinpoint through a PinpointManager given at construction, which
 * must not be null. Each logEvent call opens a session, builds an event whose parameters become
 * string attributes, records it, stops the session and submits events, so each call ends by
 * submitting. The client id is the endpoint id of the targeting client's current endpoint,
 * reported under the name pinpoint_client_id.
 */
package com.zenmeria.starbeacon.analyticssdk.providers;

import android.util.Log;

import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsEvent;
import com.zenmeria.starbeacon.analyticssdk.AnalyticsManager;

import java.util.Arrays;
import java.util.Map;

/**
 * AWS analytics provider
 */
public class AWSPinpointProvider extends AnalyticsProvider {
    // Properties
    private PinpointManager pinpointManager = null;

    /**
     * Construct a new AWSPinpointProvider with PinpointManager
     *
     * @param pinpointManager Pinpoint manager
     */
    public AWSPinpointProvider(PinpointManager pinpointManager) {
        if (pinpointManager == null)
            throw new NullPointerException("PinpointManager should not be null");
        this.pinpointManager = pinpointManager;
    }

    @Override
    public String getClientId() {
        return pinpointManager.getTargetingClient().currentEndpoint().getEndpointId();
    }

    @Override
    public String getClientIdName() {
        return "pinpoint_client_id";
    }

    /**
     * Get Pinpoint manager
     *
     * @return Pinpoint manager
     */
    public PinpointManager getPinpointManager() {
        return pinpointManager;
    }

    @Override
    public void logEvent(String eventName, Map<String, Object> params, int flags) {
        // The session is opened before the event is created and recorded, and is stopped only
        // after recording.
        pinpointManager.getSessionClient().startSession();
        AnalyticsEvent analyticsEvent = pinpointManager.getAnalyticsClient().createEvent(eventName);
        // Construct attributes with Object,
        // It will be translated into String automatically
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Values go through toString, so an Integer 5 becomes "5"; a null value is added
                // as a null attribute rather than skipped.
                analyticsEvent.addAttribute(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
            }
        }

        if (AnalyticsManager.isDebug()) {
            // Runs only in debug mode and shows the attributes after their conversion to strings.
            Log.d("AWSPinpointProvider", "[AWSPinpointProvider]" + "event:" + eventName + "\n\tAttribute:" + Arrays.toString(analyticsEvent.getAllAttributes().entrySet().toArray()) + "\n\tMetric:" + Arrays.toString(analyticsEvent.getAllMetrics().entrySet().toArray()));
        }

        // Recording comes before stopSession and submitEvents, so this event is part of what gets
        // submitted.
        pinpointManager.getAnalyticsClient().recordEvent(analyticsEvent);

        // Flush all analytics events to Pinpoint backend
        pinpointManager.getSessionClient().stopSession();
        pinpointManager.getAnalyticsClient().submitEvents();
    }
}
