/*
 * Locates and creates the photo folder on external storage, and tests strings for blankness.
 */
package teacher.com.cn.common.util;

import android.os.Environment;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 照片目录（以"/"结尾）
	 */
	public static String getPhotoPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Teacher/Portrait/";
	}

	/**
	 * 创建照片目录
	 */
	public static void mkPhotoDir() {
		File dir = new File(getPhotoPath());
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * 路径是否为空
	 */
	public static boolean isEmpty(String str) {
		// Whitespace-only strings count as empty, e.g. "  " gives true.
		return str == null || str.trim().length() == 0;
	}
}
