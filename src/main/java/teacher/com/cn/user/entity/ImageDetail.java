/*
 * Holds one album photo: a local path, a server id, full-size and small image URLs, and an upload
 * state kept as a string code.
 */
package teacher.com.cn.user.entity;

/**
 * 个人相册中的一张图片。isupload: "0" 待上传, "1" 刚上传成功, "2" 上传中, "3" 上传失败, "4" 服务器已有
 */
public class ImageDetail {

	private String photoDir = "";
	/**
	 * The empty default is none of the listed codes, so a new instance has no upload state until
	 * setIsupload runs; every other field likewise starts as "".
	 */
	private String isupload = "";
	private String photoId = "";
	private String imgUrl = "";
	private String imgUrlMin = "";

	public String getPhotoDir() {
		return photoDir;
	}

	public void setPhotoDir(String photoDir) {
		this.photoDir = photoDir;
	}

	public String getIsupload() {
		return isupload;
	}

	public void setIsupload(String isupload) {
		this.isupload = isupload;
	}

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getImgUrlMin() {
		return imgUrlMin;
	}

	public void setImgUrlMin(String imgUrlMin) {
		this.imgUrlMin = imgUrlMin;
	}
}
