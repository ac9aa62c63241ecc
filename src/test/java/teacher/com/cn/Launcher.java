package teacher.com.cn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/** The host's part: starts activities as the system does when the app asks for them. */
public final class Launcher {

	private Launcher() {
	}

	/**
	 * Starts the manifest's MAIN/LAUNCHER activity, as a phone's launcher does: on a phone's clock (today's
	 * date), with the app's data folder that installing it makes.
	 */
	public static Activity launch() throws Exception {
		// Robolectric's clock starts at a fixed moment; setting it to the current time gives the
		// app today's date.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// Creates the data folder an installed app would have, for code that writes there by path.
		new File("/data/data/teacher.com.cn").mkdirs();
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Takes the first match, so the manifest must declare exactly one launcher activity.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		return start(main.setClassName(app, launcher.activityInfo.name));
	}

	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, resume and visible, so the activity is fully shown when
		// returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Lets the clock run until the app starts an activity, and starts it; null if none within the time. */
	public static Activity next(long millis) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Steps in 100 ms of looper time, so millis is looper time rather than wall time. The 10
		// ms sleep gives background threads a chance to post their results.
		for (long waited = 0; waited <= millis; waited += 100) {
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null) {
				return start(started);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		return null;
	}
}
