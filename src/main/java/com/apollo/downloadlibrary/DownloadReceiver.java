package com.apollo.downloadlibrary;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import app.download2.DownloadConfig;

/**
 * Takes the clicks of the download notifications, whose data is the download's row in the
 * downloads provider: open shows the file in a viewer, list shows the downloads list, and open and
 * hide stop the finished download being shown (visibility 0) and remove its notification.
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Uri uri = intent.getData();
        if (DownloadConfig.actionOpen.equals(action)) {
            openDownload(context, uri);
            hideNotification(context, uri);
        } else if (DownloadConfig.actionList.equals(action)) {
            startActivity(context, new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
        } else if (DownloadConfig.actionHide.equals(action)) {
            hideNotification(context, uri);
        }
    }

    public void openDownload(Context context, Uri uri) {
        String mimeType = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"mimetype"}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    mimeType = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(context, intent);
    }

    public void startActivity(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // nothing on the device can show it
        }
    }

    public void hideNotification(Context context, Uri uri) {
        ContentValues values = new ContentValues();
        values.put("visibility", 0);
        context.getContentResolver().update(uri, values, null, null);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel((int) ContentUris.parseId(uri));
    }
}
