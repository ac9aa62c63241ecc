/*
 * Writes a bitmap as a JPEG file, creating the folder first; folder or I/O failures yield false.
 */
package teacher.com.cn.common.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 照片保存
 */
public class PhotoUtil {

	/**
	 * 把图片以JPEG格式保存到 dir/fileName，成功返回true
	 */
	public static boolean savePhotoToLocal(Bitmap bitmap, String dir, String fileName) {
		File folder = new File(dir);
		if (!folder.exists() && !folder.mkdirs()) {
			return false;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(folder, fileName));
			// The compress result is returned as is; finally closes the stream either way, and an
			// existing file of that name is overwritten.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
