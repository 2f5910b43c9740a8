/*
 * Stand-in for the APICloud engine's page view: the host makes it with its Activity, and modules
 * lay their views over it (UZModule.insertViewToCurWindow), so here it is a plain RelativeLayout.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.widget.RelativeLayout;

public class UZWebView extends RelativeLayout {

    public UZWebView(Activity activity) {
        super(activity);
        UZResourcesIDFinder.context = activity.getApplicationContext();
    }
}
