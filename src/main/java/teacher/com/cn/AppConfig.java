/*
 * Keeps app settings as a java.util.Properties file named "config" inside the app's private
 * "config" directory. Each get, set and remove call reads the whole file again, so nothing is
 * cached between calls. set and remove then write the whole property set back. Read and write
 * errors are only printed, so an unreadable file looks the same as an empty config.
 */
package teacher.com.cn;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 应用程序配置：键值对保存在应用私有目录下的配置文件中
 */
public class AppConfig {

	private static final String APP_CONFIG = "config";

	private Context mContext;

	/**
	 * The only state is the context, and getAppConfig builds a new instance on every call.
	 */
	private AppConfig(Context context) {
		mContext = context;
	}

	public static AppConfig getAppConfig(Context context) {
		return new AppConfig(context);
	}

	/**
	 * 默认的图片保存路径
	 */
	public static String getSaveImagePath() {
		// Only builds the path string and creates no directories. The trailing separator lets
		// callers append a file name directly.
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "Teacher" + File.separator + "Image" + File.separator;
	}

	public String get(String key) {
		// Returns null when the key is absent or the file does not exist yet.
		return get().getProperty(key);
	}

	public void set(String key, String value) {
		Properties props = get();
		props.setProperty(key, value);
		setProps(props);
	}

	public void remove(String... key) {
		Properties props = get();
		for (String k : key) {
			props.remove(k);
		}
		setProps(props);
	}

	/**
	 * Returns an empty Properties when the file is missing or cannot be loaded, so set and remove
	 * still work on a first run.
	 */
	private synchronized Properties get() {
		Properties props = new Properties();
		File file = getConfigFile();
		if (file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				props.load(fis);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				close(fis);
			}
		}
		return props;
	}

	private synchronized void setProps(Properties props) {
		FileOutputStream fos = null;
		try {
			// FileOutputStream truncates the file first, so the stored set replaces the whole
			// previous content.
			fos = new FileOutputStream(getConfigFile());
			props.store(fos, null);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(fos);
		}
	}

	private File getConfigFile() {
		// getDir creates the directory when it is missing.
		File dir = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
		return new File(dir, APP_CONFIG);
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
