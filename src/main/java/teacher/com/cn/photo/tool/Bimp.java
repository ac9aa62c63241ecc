/*
 * Holds one static list of chosen images that several screens share.
 */
package teacher.com.cn.photo.tool;

import java.util.ArrayList;

/**
 * 相册与图片浏览之间共享的已选图片
 */
public class Bimp {

	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
