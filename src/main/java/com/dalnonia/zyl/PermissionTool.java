/*
 * Runs the runtime-permission flow for one Activity and reports the outcome through a
 * PermissionRequestCB. request() checks the listed permissions and asks the system for the ones
 * still missing. The host Activity must forward its onRequestPermissionsResult and
 * onActivityResult calls here. Those calls either ask again, while retries remain or the system
 * can still show a rationale, or fall back to a dialog that opens the app's settings screen.
 * permissionList is shared state that each check rebuilds, and openTips reads it to decide whether
 * to report success without the dialog.
 */
package com.dalnonia.zyl;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionTool {

    public final static int LAN_CH = 1;
    public final static int LAN_EN = 2;

    /**
     * Request codes that tie the system prompt and the settings screen back to this class;
     * onRequestPermissionsResult and onActivityResult ignore any other code.
     */
    private final int MY_PERMISSIONS_REQUEST_MULTIPLE = 817764;
    private final int MY_PERMISSIONS_REQUEST_ACTIVITY = 469732;

    interface  PermissionRequestCB{
        public final static int SUCCESS = 1;
        public final static int FAIL = 0;
        public void onResult(int result);
    }

    private Activity mActivity;
    private PermissionRequestCB mCallback;
    /**
     * Permissions to ask for. After a denial this is replaced by the array the system hands back,
     * so later rounds ask again only for that set.
     */
    String[] mPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * When false, a final denial is still reported as SUCCESS and no settings dialog is shown.
     */
    private boolean isMust = false;
    private List<String> permissionList = new ArrayList<>();
    /**
     * Prompt rounds left; each non-check pass of requestPermission takes one. Starting from 2, the
     * user sees two system prompts, and a third only while a rationale can still be shown, before
     * the settings dialog.
     */
    private int retry = 2;

    public PermissionTool(Activity activity, int lan, PermissionRequestCB callback, boolean isMustPermissionsGranted){
        this.mActivity = activity;
        this.mCallback = callback;
        this.isMust = isMustPermissionsGranted;
        initLanguage(lan);
    }

    public void request(){
        requestPermission(false);
    }

    /**
     * With check true this only rebuilds permissionList and returns, leaving retry and the
     * callback untouched. With false it also spends a retry and then either reports SUCCESS or
     * prompts for the missing set.
     */
    private void requestPermission(boolean check){
        // 6.0以下的直接返回成功
        Log.i("sdk-per","sdk int:" + android.os.Build.VERSION.SDK_INT);
        // Below API 23 permissions are granted at install time, so there is nothing to ask for; an
        // empty permission array also counts as success.
        if (Build.VERSION.SDK_INT < 23 || mPermissions == null || mPermissions.length == 0){
            mCallback.onResult(PermissionRequestCB.SUCCESS);
            Log.i("sdk-per","success");
            return;
        }

        // Cleared first because the list is rebuilt from scratch and read afterwards by
        // onActivityResult and isOnlyLocPer.
        permissionList.clear();
        for(String s : mPermissions){
            int checkPer = 0;
            // PermissionChecker also consults app ops, which is how a revoked permission shows up
            // for apps that target below API 23.
            if(Build.VERSION.SDK_INT >= 23 && mActivity.getApplicationInfo().targetSdkVersion >= 23){
                checkPer = ContextCompat.checkSelfPermission(mActivity, s);
            }else{
                checkPer = PermissionChecker.checkSelfPermission(mActivity, s);
            }

            if(checkPer != PackageManager.PERMISSION_GRANTED){
                permissionList.add(s);
            }
        }
        Log.i("sdk-per","list:" +  permissionList.toString() + (check ? "check" : ""));

        // A check pass stops here so callers can inspect permissionList themselves.
        if(check){
            return;
        }

        retry--;
        if (permissionList.isEmpty()) {    //未授予的权限为0，表示6.0及以上手机权限申请成功
            mCallback.onResult(PermissionRequestCB.SUCCESS);
        } else {  //6.0及以上用户未授予权限
            String[] permissions = permissionList.toArray(new String[permissionList.size()]);//将List转为数组
            // 申请权限
            ActivityCompat.requestPermissions(mActivity, permissions, MY_PERMISSIONS_REQUEST_MULTIPLE);
        }
    }

    /**
     * Only the first denied entry is handled, because the method returns right after it. When
     * nothing was denied, including an empty grantResults after a cancelled prompt, it reuses
     * onActivityResult with the settings code and 2322, which re-checks and reports SUCCESS if
     * nothing is missing.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
        if(requestCode == MY_PERMISSIONS_REQUEST_MULTIPLE) {
            for(int i = 0; i < grantResults.length; i ++){
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                    boolean canRequest = ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[i]);
                    Log.i("sdk-per-cb","not " + permissions[i] + " " + canRequest + " " + retry);
                    // Narrows the next prompt to the permissions named in this result.
                    mPermissions = permissions;
                    // Once the user has chosen not to be asked again, the rationale check returns
                    // false, so the settings route is taken as soon as retries are spent.
                    if(canRequest || retry > 0){
                        requestPermission(false);
                    }else {
                        // 设置
                        Log.i("sdk-per","setting");
                        openTips();
                    }
                    return;
                }
            }
            onActivityResult(MY_PERMISSIONS_REQUEST_ACTIVITY, 2322, null);
        }
    }

    /**
     * Only the settings-screen request code is handled. A check-only pass refreshes the list; if
     * nothing is missing it reports SUCCESS. Otherwise, result 2322 with retry above 1 asks again,
     * and any other case goes to openTips.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MY_PERMISSIONS_REQUEST_ACTIVITY) {   // 再次确认用户有没有修改权限
            requestPermission(true);
            if (!permissionList.isEmpty()) {
                if(resultCode == 2322 && retry > 1){
                    requestPermission(false);
                }else {
                    openTips();
                }
            } else {
                mCallback.onResult(PermissionRequestCB.SUCCESS);
                return;
            }
        }
    }

    /**
     * Reports success without a dialog when permissions are optional or only location is missing.
     * Otherwise it shows a dialog that cannot be dismissed by cancelling. Its button opens this
     * app's details page with a result that returns to onActivityResult, where the check repeats.
     */
    private void openTips(){
        if(!isMust || isOnlyLocPer()){
            mCallback.onResult(PermissionRequestCB.SUCCESS);
            return;
        }
        new AlertDialog.Builder(mActivity).setMessage(textMap.get("setting_tip"))
                .setCancelable(false).setPositiveButton(textMap.get("setting"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                Uri packageURI = Uri.parse("package:" + mActivity.getPackageName());
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                mActivity.startActivityForResult(intent, MY_PERMISSIONS_REQUEST_ACTIVITY);
            }
        }).create().show();
    }


    /**
     * Dialog strings keyed by name. A lan other than LAN_CH or LAN_EN leaves the map empty, so
     * every lookup returns null.
     */
    private Map<String, String> textMap = new HashMap<>();
    private void initLanguage(int lan){
        textMap.clear();
        if(lan == LAN_CH){
            textMap.put("setting", "");
            textMap.put("exit", "");
            textMap.put("sure", "");
            textMap.put("setting_tip", "部分权限被禁止，点击设置手动打开权限。");
        }else if(lan == LAN_EN){
            textMap.put("setting", "SETTINGS");
            textMap.put("exit", "EXIT");
            textMap.put("sure", "");
            textMap.put("setting_tip", "Permission denied! \nClick SETTINGS to set the permissions manually.");
        }
    }

    /**
     * True when the missing set is exactly one location permission, or exactly the fine and coarse
     * pair. For example, [ACCESS_FINE_LOCATION] gives true, while [ACCESS_FINE_LOCATION, CAMERA]
     * gives false.
     */
    private boolean isOnlyLocPer(){
        Log.i("sdk-per-cb","not : " + permissionList.toString());
        if(permissionList == null){
            return false;
        }else if(permissionList.size() == 1 && (permissionList.contains(Manifest.permission.ACCESS_FINE_LOCATION)
        || permissionList.contains(Manifest.permission.ACCESS_COARSE_LOCATION))){
            return true;
        }else if(permissionList.size() == 2 && permissionList.contains(Manifest.permission.ACCESS_FINE_LOCATION)
        && permissionList.contains(Manifest.permission.ACCESS_COARSE_LOCATION)){
            return true;
        }
        Log.i("sdk-per-cb","");
        return false;
    }

}
