/*
 * Sends Firebase Analytics events through one instance obtained in the constructor, so an object
 * must be built with a Context before any logging method is called. Both select methods log the
 * standard select-content event and fill item id, item name and content type. logEvent sends any
 * event name with a single value parameter.
 */
package cn.pelletor.studio.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {


    FirebaseAnalytics analytics;

    public  AnalyticsTracker(Context context)
    {
        analytics = FirebaseAnalytics.getInstance(context);
    }


    public void selectContentDetailed(String selectedId, String selectedName, String type)
    {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, selectedId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, selectedName);
        // A blank or whitespace-only type is sent as "GENERAL". The type must not be null, because
        // trim is called on it.
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, !type.trim().equals("")?type:"GENERAL");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public void logEvent(String event, String value)
    {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.VALUE, value);
        analytics.logEvent(event, bundle);
    }

    public void selectContent(String selected, String type)
    {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, selected);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, selected);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, !type.trim().equals("")?type:"GENERAL");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

}
