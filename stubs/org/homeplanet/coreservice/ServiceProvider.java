/*
 * Stand-in for the service-hub library's provider (outside code, not served): a ContentProvider at
 * "<package name>.coreservice" whose call "gs" answers a Bundle with this process's service manager
 * (ms.svc.BinderRegistry.getLocalManager) as the binder "bd" (a Bundle carries binders from API 18 on).
 */
package org.homeplanet.coreservice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import ms.svc.BinderRegistry;

public class ServiceProvider extends ContentProvider {

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".coreservice";
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"gs".equals(method)) {
            return null;
        }
        Bundle result = new Bundle();
        result.putBinder("bd", BinderRegistry.getLocalManager(getContext().getApplicationContext()));
        return result;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
