package ru.pelvaFen.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import ru.pelvaFen.FonApplication;

/**
 * The device's shared storage ("internal SD card") and a removable SD card.
 */
public class ExternalStorage {

	public static boolean isAvailableInternalSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isExternalSDCard() {
		return getExternalSDCard() != null;
	}

	/** Root of a mounted removable SD card, or null. */
	public static File getExternalSDCard() {
		Context context = FonApplication.getInstance();
		if (context == null) return null;
		for (File dir : context.getExternalFilesDirs(null)) {
			if (dir == null) continue;
			try {
				if (!Environment.isExternalStorageRemovable(dir)
						|| !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir)))
					continue;
			} catch (IllegalArgumentException e) {
				continue;
			}
			// <root>/Android/data/<package>/files -> <root>
			String path = dir.getAbsolutePath();
			int i = path.indexOf("/Android/data/");
			return new File(i > 0 ? path.substring(0, i) : path);
		}
		return null;
	}
}
