/*
 * Stand-in for the APICloud engine's UZResourcesIDFinder: finds the app's resources by name.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZResourcesIDFinder {
    /** The app's context, set when the engine makes its page. */
    static Context context;

    public static int getResLayoutID(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getResIdID(String name) {
        return getIdentifier(name, "id");
    }

    private static int getIdentifier(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
