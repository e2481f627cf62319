/*
 * Checks a fixed set of runtime permissions and reports through a PermissionsListener which ones
 * are still missing, or that all are granted. The listener must be set before requestPermissions
 * runs, since every path calls it; setListenerAndRequest does both in the right order. Requesting,
 * showing a rationale that leads to the settings screen, and opening that screen are separate
 * calls that the caller makes after onPermissionsNeeded.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.braralor.permissions.PermissionsListener;

import java.util.ArrayList;
import java.util.List;

public class PermissionsRequester {
    public Activity activity;
    public String[] permissions;
    public List<String> ungrantedPermissions;
    public PermissionsListener listener;

    public PermissionsRequester(Activity activity,String... permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    /**
     * Collects the ungranted permissions into a reused list and passes them as an array to
     * onPermissionsNeeded. The list is then cleared so that a later call starts empty. With none
     * missing, or below Android 6.0, onPermissionsGranted is called instead. Example: asking for
     * camera and location with only location granted passes a one-element array holding camera.
     */
    public void requestPermissions(){
        if (needsRuntimePermission()){
            if (ungrantedPermissions == null){
                ungrantedPermissions = new ArrayList<>();
            }
            for (String permission : permissions){
                if (!isPermissionGranted(permission)){
                    ungrantedPermissions.add(permission);
                }
            }
            if (ungrantedPermissions.size() > 0){
                String[] ungrantedPermissionsArray = new String[ungrantedPermissions.size()];
                int i = 0;
                for (String permission : ungrantedPermissions){
                    ungrantedPermissionsArray[i] = permission;
                    i++;
                }
                listener.onPermissionsNeeded(ungrantedPermissionsArray);
                ungrantedPermissions.clear();
            }else {
                listener.onPermissionsGranted();
            }
        }else {
            listener.onPermissionsGranted();
        }
    }

    public void setListenerAndRequest(PermissionsListener listener){
        this.listener = listener;
        requestPermissions();
    }

    /**
     * 跳转至系统应用设置页面
     */
    public final void openAppSettings(){
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        // Request code 101 lets the activity tell a return from the settings screen apart from the
        // code 100 used by requestPermissionsNow.
        activity.startActivityForResult(intent , 101);
    }

    public final boolean needsRuntimePermission(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 判断权限是否已经通过
     */
    public boolean isPermissionGranted(String permission){
        // Granted outright before Android 6.0. Apps targeting below 6.0 are checked with
        // PermissionChecker instead of checkSelfPermission.
        boolean permissionGrant = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
        if (!permissionGrant) {
            if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                permissionGrant = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                permissionGrant = PermissionChecker.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            }
        }
        return permissionGrant;
    }

    /**
     * 弹出提示对话框，确认后跳转至应用设置页面
     */
    public void showRationaleDialog(String title, String message){
        // The dialog is not cancelable, so it closes only through one of its two buttons.
        new android.app.AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("立即开启",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings();
                    }
                }).setNegativeButton("取消",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining tells the listener that settings were not opened.
                        listener.onSettingsCanceled();
                    }
                })
                .setCancelable(false).show();
    }
    public void requestPermissionsNow(String... permissions) {
        // Results arrive in the activity's onRequestPermissionsResult with request code 100.
        ActivityCompat.requestPermissions(activity, permissions, 100);
    }

}
