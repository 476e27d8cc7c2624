package com.dalnonia.zyl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.mintegral.msdk.reward.a.c;
import com.sylatec.library.SylaTecSDK;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Answers the game's calls from AppActivity: analytics through SylaTecSDK, ads through the ad
 * SDK's reward-video ad, the store page, the exit and the storage permission request.
 */
public class FattoyPlatform {

    private static final String TAG = "FattoyPlatform";
    // Placement ids of the two ads, the same words as the ad types the ad events carry.
    private static final String AD_VIDEO = "reward";
    private static final String AD_INTERSTITIAL = "interstitial";

    private static FattoyPlatform instance;

    private Activity activity;
    private c videoAd;
    private c interstitialAd;
    private long resumeTime;
    PermissionTool permissionTool;

    public static synchronized FattoyPlatform getInstance() {
        if (instance == null) {
            instance = new FattoyPlatform();
        }
        return instance;
    }

    /** Sets up both ads and asks for the permissions; the ads load once the request succeeds. */
    public void init(Activity activity) {
        this.activity = activity;
        com.mintegral.msdk.base.controller.a.d().a(activity);
        videoAd = new c(activity, AD_VIDEO);
        videoAd.a(true);
        interstitialAd = new c(activity, AD_INTERSTITIAL);
        interstitialAd.a(true);

        int language = Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage())
                ? PermissionTool.LAN_CH : PermissionTool.LAN_EN;
        permissionTool = new PermissionTool(activity, language, new PermissionTool.PermissionRequestCB() {
            @Override
            public void onResult(int result) {
                Log.i(TAG, "permission result " + result);
                if (result == SUCCESS) {
                    videoAd.f();
                    interstitialAd.f();
                }
            }
        }, true);
        permissionTool.request();
    }

    public void onResume(Activity activity) {
        this.activity = activity;
        resumeTime = SystemClock.elapsedRealtime();
    }

    /** Reports how long the game was in front since its last resume. */
    public void onPause(Activity activity) {
        SylaTecSDK.logPageDurationEvent(SystemClock.elapsedRealtime() - resumeTime);
    }

    public void _exitGame() {
        activity.finish();
    }

    public boolean _showInter(String pos) {
        return showAd(interstitialAd, pos, AD_INTERSTITIAL);
    }

    public boolean _checkVideo() {
        return videoAd.e();
    }

    public void _showVideo(String pos) {
        showAd(videoAd, pos, AD_VIDEO);
    }

    private boolean showAd(c ad, String pos, String adType) {
        boolean ready = ad.e();
        SylaTecSDK.logAdvReady(pos, adType, ready ? 1 : 0);
        if (ready) {
            ad.g();
            SylaTecSDK.logAdvContentShow(pos, adType);
        }
        return ready;
    }

    public void _showMarket() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /** The category names the custom event; action and label go into its parameters. */
    public void _onEvent(String category, String action, String label) {
        JSONObject params = new JSONObject();
        try {
            params.put("action", action);
            params.put("label", label);
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
        SylaTecSDK.logCustomEvent(category, params.toString());
    }

    // The game gives only the quest's name: it is sent as both id and name, with index 0 and the
    // short forms' type, progress and times.
    public void _onBegin(String name) {
        SylaTecSDK.logQuestBegin(0, "main", name, name, 0, 0);
    }

    public void _onCompleted(String name) {
        SylaTecSDK.logQuestCompleted(0, "main", name, name, 0, 0);
    }

    /** The quest event has no field for the cause, so it is only written to the log. */
    public void _onFailed(String name, String cause) {
        Log.i(TAG, "quest " + name + " failed: " + cause);
        SylaTecSDK.logQuestFailed(0, "main", name, name, 0, 0);
    }

    public String _getChannelName() {
        return SylaTecSDK.getChannelID();
    }
}
