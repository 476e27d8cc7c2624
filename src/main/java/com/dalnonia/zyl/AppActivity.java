/*
 * Hosts the Cocos2d-x game on Android and ties it to the FattoyPlatform singleton. Create, resume
 * and pause, plus permission and activity results, are forwarded to that singleton. A set of
 * static methods exposes its ad, store, analytics and channel calls as plain static entry points.
 */
package com.dalnonia.zyl;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity {
    public static String TAG="appshell";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);
        // When another activity sits below this one in its task, the base setup still runs, but
        // keep-screen-on and platform init are skipped, so init happens only in the root instance.
        if (!isTaskRoot()) {
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        FattoyPlatform.getInstance().init(this);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Asks for a 5-6-5 RGB colour buffer with no alpha, a 16-bit depth buffer and an 8-bit
        // stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key triggers the platform's exit handling, and the event is still passed to
            // the base class afterwards.
            FattoyPlatform.getInstance()._exitGame();
        }
        return super.onKeyDown(keyCode, event);
    }


    public static void showBanner(String pos) {
    }

    public static boolean showInterstitial(String pos) {
        return FattoyPlatform.getInstance()._showInter("main_page");
    }

    public static boolean checkVideo() {
        return FattoyPlatform.getInstance()._checkVideo();
    }

    public static void showRewardVideoAd(String pos) {
        FattoyPlatform.getInstance()._showVideo(pos);
    }

    public static void removeBanner() {
    }

    public static void showMarket() {
        FattoyPlatform.getInstance()._showMarket();
    }

    public static void onEvent(String category, String action, String label) {
        FattoyPlatform.getInstance()._onEvent(category,action,label);
    }

    public static void onBegin(String name) {
        FattoyPlatform.getInstance()._onBegin(name);
    }

    public static void onCompleted(String name) {
        FattoyPlatform.getInstance()._onCompleted(name);
    }

    public static void onFailed(String name, String cause) {
        FattoyPlatform.getInstance()._onFailed(name, cause);
    }

    public static void onPurchase(String orderId, int amount, float price) {
    }

    public static String getChannelName() {
       return FattoyPlatform.getInstance()._getChannelName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FattoyPlatform.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FattoyPlatform.getInstance().onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go only to the platform's permission tool; the base implementation is
        // not called.
        FattoyPlatform.getInstance().permissionTool.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results likewise go only to the permission tool, not to the base class.
        FattoyPlatform.getInstance().permissionTool.onActivityResult(requestCode, resultCode, data);
    }
}
