/*
 * Decodes local images at reduced size, encodes bitmaps as Base64 PNG text, and shows remote
 * images through universal-image-loader. Both file readers share decodeSampled, which picks a
 * power-of-two sample size from the image bounds; loadImgThumbnail then scales exactly to fit,
 * while compressImageFromFile keeps the sampled result.
 */
package teacher.com.cn.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;

/**
 * 图片处理
 */
public class ImageUtils {

	// compressImageFromFile 的最大尺寸
	private static final int MAX_WIDTH = 480;
	private static final int MAX_HEIGHT = 800;

	/**
	 * 读取本地图片的缩略图，缩放到不超过 width x height（保持比例）
	 */
	public static Bitmap loadImgThumbnail(String path, int width, int height) {
		Bitmap bitmap = decodeSampled(path, width, height);
		if (bitmap == null) {
			return null;
		}
		// Fits both sides: 500 x 375 into 200 x 200 gives scale 0.4 and 200 x 150; images already
		// small enough are returned as decoded.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		if (scale < 1) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			if (scaled != bitmap) {
				// Only the intermediate copy is freed; createScaledBitmap may return the same
				// object.
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}

	/**
	 * 读取本地图片并按采样率压缩（不超过 480 x 800 左右）
	 */
	public static Bitmap compressImageFromFile(String path) {
		return decodeSampled(path, MAX_WIDTH, MAX_HEIGHT);
	}

	/**
	 * 图片转为PNG数据的Base64字符串
	 */
	public static String BitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		// Base64.DEFAULT wraps lines, so the text contains newlines; PNG ignores the quality
		// value.
		return new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
	}

	/**
	 * 显示图片（只用内存缓存）：加载中、地址为空或加载失败时显示占位图
	 */
	public static void setImageFast(String uri, ImageView imageView, int placeholderRes) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(placeholderRes)
				.showImageForEmptyUri(placeholderRes)
				.showImageOnFail(placeholderRes)
				.cacheInMemory(true)
				.build();
		ImageLoader.getInstance().displayImage(uri, imageView, options);
	}

	private static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample while the halved size still covers both targets: a 4000 x 3000 photo
		// against 480 x 800 stops at sample 2, decoding 2000 x 1500.
		while (opts.outWidth / (sample * 2) >= reqWidth && opts.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
