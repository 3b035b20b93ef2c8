/*
 * An enum singleton that stores the current home ID under one key in a private SharedPreferences
 * file named after the class. A stored 0 or a missing key both read as "no home".
 */
package com.lanlelix.zcleaner.model;

import android.content.Context;
import android.content.SharedPreferences;

public enum HomeModel {

    INSTANCE;

    public static final String CURRENT_HOME_ID = "currentHomeId";

    public final void setCurrentHome(Context context, long homeId) {
        SharedPreferences sp = context.getSharedPreferences(HomeModel.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(CURRENT_HOME_ID, homeId);
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so
        // getCurrentHome sees the new ID right away.
        editor.apply();
    }

    /**
     * Static, so it needs no INSTANCE. Returns 0 when nothing is stored.
     */
    public static final long getCurrentHome(Context context) {
        SharedPreferences sp = context.getSharedPreferences(HomeModel.class.getSimpleName(), Context.MODE_PRIVATE);
        return sp.getLong(CURRENT_HOME_ID,0);
    }

    public final boolean checkHomeId(Context context){
        // A home saved with ID 0 therefore counts as none.
        return getCurrentHome(context)!=0;
    }

    public final void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(HomeModel.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // After removal, getCurrentHome returns 0 again.
        editor.remove(CURRENT_HOME_ID);
        editor.apply();
    }
}
