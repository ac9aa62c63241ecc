/*
 * Builds the label for a done button: plain when nothing is selected, otherwise with a count out
 * of num.
 */
package teacher.com.cn.photo.tool;

public class SelectPhotoUtils {
	public static int maxNum = 9;
	public static int num = maxNum;

	public static String getPreViewContent() {
		return Bimp.tempSelectBitmap.size() == 0 ? "完成" : "完成("
				+ Bimp.tempSelectBitmap.size() + "/" + num + ")";
	}
}
