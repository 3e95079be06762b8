/*
 * Checks the runtime permissions the chat features need and asks for all missing ones in one
 * request. checkPermission returns true when nothing needs to be asked. Otherwise it starts the
 * request on the given activity and returns false, so the caller must wait for the activity's
 * permission result, which carries request code REQ_PERMISSION_CODE (0x100, that is 256).
 */
package com.telmevia.xiaozhitiao.tengxunim.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.tencent.qcloud.tim.uikit.TUIKit;

import java.util.ArrayList;
import java.util.List;

/**
 * 工具类
 */
public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    public static final int REQ_PERMISSION_CODE = 0x100;

    public static boolean checkPermission(Activity activity) {
        // Before Android 6.0 (API 23), permissions are granted at install time, so there is
        // nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        List<String> permissions = new ArrayList<>();
        // Grants are read from the TUIKit application context, while the request itself is made
        // through the activity.
        if (ActivityCompat.checkSelfPermission(TUIKit.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ActivityCompat.checkSelfPermission(TUIKit.getAppContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (ActivityCompat.checkSelfPermission(TUIKit.getAppContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if (ActivityCompat.checkSelfPermission(TUIKit.getAppContext(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ActivityCompat.checkSelfPermission(TUIKit.getAppContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (permissions.size() != 0) {
            // toArray allocates an array of the list's size when the list holds more than one
            // entry, so every missing permission is requested together.
            ActivityCompat.requestPermissions(activity,
                    permissions.toArray(new String[1]),
                    REQ_PERMISSION_CODE);
            return false;
        }
        return true;
    }

}
