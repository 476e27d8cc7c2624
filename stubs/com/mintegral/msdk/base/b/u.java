// Stand-in for the ad SDK's placement id store (com.mintegral.msdk.base.b.u), which no registry serves.
package com.mintegral.msdk.base.b;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps placement ids per type in i's table, in the order they were stored.
 */
public final class u {

    private final i helper;

    private u(i helper) {
        this.helper = helper;
    }

    public static u a(i helper) {
        return new u(helper);
    }

    public final List<String> a(int type) {
        List<String> ids = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT id FROM placement WHERE type = ? ORDER BY rowid", new String[] {String.valueOf(type)});
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    /** An id already stored keeps its first type and place. */
    public final void a(String id, int type) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("type", type);
        helper.getWritableDatabase().insertWithOnConflict("placement", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public final void a(String id) {
        helper.getWritableDatabase().delete("placement", "id = ?", new String[] {id});
    }
}
