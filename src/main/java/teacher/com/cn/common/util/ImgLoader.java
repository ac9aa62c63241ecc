/*
 * Lazily created singleton with no state; each displayImg call builds fresh options and hands the
 * load to the shared ImageLoader.
 */
package teacher.com.cn.common.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载：基于universal-image-loader（在WuerbaApplication中初始化），带内存和磁盘缓存
 */
public class ImgLoader {

	private static ImgLoader instance;

	private ImgLoader() {
	}

	public static ImgLoader getInstance() {
		if (instance == null) {
			instance = new ImgLoader();
		}
		return instance;
	}

	/**
	 * 显示图片：加载中、地址为空或加载失败时显示默认图片
	 * 
	 * @param uri 网络地址或"file://"本地路径
	 */
	public void displayImg(String uri, ImageView imageView, int defaultRes) {
		// Unlike ImageUtils.setImageFast, results are also cached on disk, so repeat loads can
		// skip the network.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(uri, imageView, options);
	}
}
