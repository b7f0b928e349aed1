/*
 * Returns the offline-map folder on external storage, ending in a slash. Missing directories are
 * created one level at a time, parent first, because mkdir creates only one level. When external
 * storage is not mounted, it returns an empty string.
 */
package com.example.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 离线地图工具类。
 */
public class OffLineMapUtils {
	
	
	/**
	 * 获取离线地图存储路径。
	 * @param context 上下文
	 * @return 离线文件存储路径
	 */
	public static String getSdCacheDir(Context context) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File fExternalStorageDirectory = Environment
					.getExternalStorageDirectory();
			File autonaviDir = new File(fExternalStorageDirectory, "amapsdk");
			if (!autonaviDir.exists()) {
				autonaviDir.mkdir();
			}
			File minimapDir = new File(autonaviDir, "offlineMap");
			if (!minimapDir.exists()) {
				minimapDir.mkdir();
			}
			return minimapDir.toString() + "/";
		}
		return "";
	}
}
