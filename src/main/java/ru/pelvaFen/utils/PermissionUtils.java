package ru.pelvaFen.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {
	public static final int REQUEST_STORAGE = 1;

	/**
	 * True when the app may write its downloads. Below Android 10 that needs the storage
	 * permission; without it the permission is requested and false returned.
	 */
	public static boolean checkPermissions(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return true;
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED) return true;
		ActivityCompat.requestPermissions(activity,
				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
		return false;
	}
}
