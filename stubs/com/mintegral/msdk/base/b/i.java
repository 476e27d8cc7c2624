// Stand-in for the ad SDK's database helper (com.mintegral.msdk.base.b.i), which no registry serves.
package com.mintegral.msdk.base.b;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One SQLite table of placement ids by type (read and written through u), and the set of placement
 * ids whose ad is loaded and not yet shown.
 */
public final class i extends SQLiteOpenHelper {

    private static i instance;

    /** Placement ids with a loaded ad waiting to be shown. */
    public final Set<String> loaded = ConcurrentHashMap.newKeySet();

    private i(Context context) {
        super(context, "ad_placements.db", null, 1);
    }

    public static synchronized i a(Context context) {
        if (instance == null) {
            instance = new i(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE placement (id TEXT PRIMARY KEY, type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
