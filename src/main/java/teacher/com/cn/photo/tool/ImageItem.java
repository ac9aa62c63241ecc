/*
 * Wraps the file path of one image for the shared selection list.
 */
package teacher.com.cn.photo.tool;

/**
 * 选中的一张图片
 */
public class ImageItem {

	public String imagePath;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
