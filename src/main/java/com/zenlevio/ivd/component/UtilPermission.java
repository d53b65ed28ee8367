/*
 * Requests Android runtime permission groups through the AndPermission builder: camera plus
 * microphone, camera alone, external storage read and write, and location. Each request method
 * builds the same chain: request code 100, the library's rationale dialog when it asks for one,
 * and a listener. On success the listener checks the permissions again before calling the caller's
 * OnSucceedPermission. On a permanent denial it opens a settings dialog instead. Every method
 * casts the passed Context to Activity, so the caller must pass an Activity.
 */
package com.zenlevio.ivd.component;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

/**
 * Four request methods share one pattern, so a change to the success or denial handling in one
 * should be made in all four.
 */
public class UtilPermission {

    /**
     * get视频通话权限的接口
     * @param context
     */
    public static final void GetVideoCallPermission(final Context context,  final OnSucceedPermission callback) {
        // The cast throws ClassCastException for a non-Activity context. All four methods use
        // request code 100, so the int passed to the listener cannot tell them apart.
        AndPermission.with((Activity) context)
                .requestCode(100)
                .permission(Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int i, Rationale rationale) {
                        // Shows the library's own rationale dialog and hands it the Rationale
                        // object, so the user's choice there goes back to the pending request.
                        AndPermission.rationaleDialog(context,rationale).show();
                    }
                })
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int i, @NonNull List<String> list) {
                        // The grant is checked again here even though onSucceed was called. The
                        // callback runs only if both CAMERA and RECORD_AUDIO are held at this
                        // moment; otherwise the user is sent to the settings dialog.
                        if (AndPermission.hasPermission((Activity) context, Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO)) {
                            if (callback != null) {
                                // The callback is optional. With null the request still runs and
                                // its dialogs still show, but nobody is told of the grant.
                                callback.onSucceed();
                            }
                        } else {
                            camraPermissionGet();
                        }

                    }

                    @Override
                    public void onFailed(int i, @NonNull List<String> list) {
                        // The settings dialog appears only when the library reports that a refused
                        // permission is always denied. An ordinary refusal ends here with no
                        // dialog and no callback.
                        if (AndPermission.hasAlwaysDeniedPermission((Activity) context, list)) {
                            camraPermissionGet();
                        }
                    }
                    private void camraPermissionGet() {
                        // Shows the library's default settings dialog with a fixed title and
                        // message and a button that takes the user to the settings screen, with
                        // 400 as its code.
                        AndPermission.defaultSettingDialog((Activity) context,400)
                                .setTitle("权限申请失败")
                                .setMessage("您拒绝了视频通话所需权限，已经没法愉快的玩耍了，请在设置中允许相关权限！")
                                .setPositiveButton("好，去设置")
                                .show();
                    }
                })
                .start();
    }

    /**
     *提供获取相机权限的接口
     * @param context 上下文
     */
    public static  final void  GetCameraPermission(final Context context, final OnSucceedPermission callback) {
        AndPermission.with((Activity) context)
                .requestCode(100)
                .permission(Manifest.permission.CAMERA)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int i, Rationale rationale) {
                        AndPermission.rationaleDialog(context,rationale).show();
                    }
                })
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int i, @NonNull List<String> list) {
                        // Only CAMERA is requested and checked, so a grant of that single
                        // permission is enough to call back.
                        if (AndPermission.hasPermission((Activity) context, Manifest.permission.CAMERA)) {
                            if (callback != null) {
                                callback.onSucceed();
                            }
                        } else {
                            camraPermissionGet();
                        }

                    }

                    @Override
                    public void onFailed(int i, @NonNull List<String> list) {
                        // As in the other methods, only a permanent denial leads to the settings
                        // dialog; a plain refusal is silent.
                        if (AndPermission.hasAlwaysDeniedPermission((Activity) context, list)) {
                            camraPermissionGet();
                        }
                    }
                    private void camraPermissionGet() {
                        AndPermission.defaultSettingDialog((Activity) context,400)
                                .setTitle("权限申请失败")
                                .setMessage("您拒绝了【相机】权限，已经没法愉快的玩耍了，请在设置中允许【相机】权限！")
                                .setPositiveButton("好，去设置")
                                .show();
                    }
                })
                .start();
    }

    /**
     * 提供读写SD卡权限获取接口
     * @param context
     */
    public static final void GetWriteSDPermission(final Context context, final OnSucceedPermission callback) {
        AndPermission.with((Activity) context)
                .requestCode(100)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int i, Rationale rationale) {
                        AndPermission.rationaleDialog(context,rationale).show();
                    }
                })
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int i, @NonNull List<String> list) {
                        // Both storage permissions must be held for the callback. If only one was
                        // granted, the settings dialog is shown instead.
                        if (AndPermission.hasPermission((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE
                                ,Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            if (callback != null) {
                                callback.onSucceed();
                            }
                        } else {
                            permissionGet();
                        }

                    }

                    @Override
                    public void onFailed(int i, @NonNull List<String> list) {
                        // A refusal that is not permanent does nothing, so the caller's action
                        // simply doesn't go ahead.
                        if (AndPermission.hasAlwaysDeniedPermission((Activity) context, list)) {
                            permissionGet();
                        }
                    }

                    private void permissionGet() {
                        AndPermission.defaultSettingDialog((Activity) context, 400)
                                .setTitle("权限申请失败")
                                .setMessage("您拒绝了【手机存储】权限，已经没法愉快的玩耍了，请在设置中允许【手机存储】权限！")
                                .setPositiveButton("好，去设置")
                                .show();
                    }
                })
                .start();
    }

    /**
     *提供获取定位权限的接口
     * @param context 当前活动的上下文
     */
    public static final void GetLocationPermission(final Context context, final OnSucceedPermission callback) {
        // Both fine and coarse location are requested, but the success check below looks at
        // ACCESS_FINE_LOCATION alone.
        AndPermission.with((Activity) context)
                .requestCode(100)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int i, Rationale rationale) {
                        AndPermission.rationaleDialog(context,rationale).show();
                    }
                })
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int i, @NonNull List<String> list) {
                        // If only coarse location was granted, this check fails and the settings
                        // dialog opens. The callback needs fine location.
                        if (AndPermission.hasPermission((Activity) context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            if (callback != null) {
                                callback.onSucceed();
                            }
                        } else {
                            locPermissionGet();
                        }

                    }

                    @Override
                    public void onFailed(int i, @NonNull List<String> list) {
                        // Same rule as the other methods: the settings dialog opens only for a
                        // permanent denial.
                        if (AndPermission.hasAlwaysDeniedPermission((Activity) context, list)) {
                            locPermissionGet();
                        }
                    }
                    private void locPermissionGet() {
                        AndPermission.defaultSettingDialog((Activity) context,400)
                                .setTitle("权限申请失败")
                                .setMessage("您拒绝了【定位】所需权限，已经没法愉快的玩耍了，请在设置中允许【定位】权限！")
                                .setPositiveButton("好，去设置")
                                .show();
                    }
                })
                .start();
    }





    /**
     * 申请权限的回调接口
     */
    public interface OnSucceedPermission {
        /**
         * Called with no arguments once the requested permissions are confirmed as held. It is
         * never called on refusal.
         */
        void onSucceed();
    }

}
