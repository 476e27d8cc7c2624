// Stand-in for the ad SDK's load check (com.mintegral.msdk.base.b.f), which no registry serves.
package com.mintegral.msdk.base.b;

import android.database.Cursor;

/**
 * Answers whether a placement id may load now. The stand-in keeps no rules per unit id.
 */
public final class f {

    private final i helper;

    private f(i helper) {
        this.helper = helper;
    }

    public static f a(i helper) {
        return new f(helper);
    }

    /**
     * Returns -1 when the id is no longer stored (the caller drops it), 0 when its ad is loaded
     * and not yet shown (nothing to load), and 1 when it may load.
     */
    public final int a(String id, long unitId) {
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT 1 FROM placement WHERE id = ?", new String[] {id});
        try {
            if (!cursor.moveToFirst()) {
                return -1;
            }
        } finally {
            cursor.close();
        }
        return helper.loaded.contains(id) ? 0 : 1;
    }
}
