package teacher.com.cn.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;

/** Accounts with names and photos, posts made through the app's own requests, and the moments feed as it shows. */
final class Moments {

	private Moments() {
	}

	/** A new account with a name (as the resume or company screens save it); returns its mobile. */
	static String account(String name) throws Exception {
		String mobile = TestSupport.newAccount();
		// The name is written straight into the account record on the server.
		TestSupport.account(mobile).put("userName", name);
		return mobile;
	}

	static String id(String mobile) throws Exception {
		return TestSupport.account(mobile).getString("userId");
	}

	/** Logs in to the role's main screen ("1" job seeker, "2" employer) and opens the moments tab; returns the main screen. */
	static Activity openFeed(String mobile, String role) throws Exception {
		Activity main = logIn(mobile, role);
		main.findViewById(R.id.tab_four_view).performClick();
		// Running the main looper attaches the tab's fragment before callers look up its views.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Logs in to the role's main screen, its data complete; returns the main screen. */
	static Activity logIn(String mobile, String role) throws Exception {
		// "1" sets resumePer and any other role sets companyPer. 100 marks the data complete.
		TestSupport.account(mobile).put("1".equals(role) ? "resumePer" : "companyPer", 100);
		// The role is stored under preference 5 before login, where the app picks the main screen
		// by it.
		SharedPreferencesKeeper.writeInfomation(RuntimeEnvironment.getApplication(), 5, role);
		return TestSupport.logIn(mobile);
	}

	/** The moments tab's list. */
	static ListView feed(Activity main) {
		// The lookup is scoped to the tab's container, because other views may use the same
		// listview id.
		return (ListView) main.findViewById(R.id.four_fragment_container).findViewById(R.id.listview);
	}

	/** The moments tab itself (the list's scroll listener). */
	static AbsListView.OnScrollListener tab(Activity main) {
		// The fragment in the container is the list's scroll listener, so it can be passed
		// wherever one is expected.
		return (AbsListView.OnScrollListener) ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentById(R.id.four_fragment_container);
	}

	/** A solid-colour photo file, as the camera or album gives one. */
	static File photo(int color) throws Exception {
		File file = File.createTempFile("photo", ".png");
		// A small bitmap of one colour, so its centre pixel alone identifies which photo is shown.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Uploads an account photo, as the profile screens do. */
	static void setPhoto(String mobile, File photo) throws Exception {
		// A photo upload carries empty content.
		upload(mobile, "userHead", "", photo);
	}

	/** Posts a moment through the upload EditShuoShuoActivity sends; returns its talkId. */
	static String post(String mobile, String text, File... photos) throws Exception {
		// The response's data.talkId names the new post.
		return new JSONObject(upload(mobile, "talkCircle", text, photos)).getJSONObject("data").getString("talkId");
	}

	private static String upload(String mobile, String type, String content, File... photos) throws Exception {
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("userId", id(mobile));
		fields.put("type", type);
		fields.put("content", content);
		Map<String, File> files = new HashMap<String, File>();
		for (int i = 0; i < photos.length; i++) {
			// Parts are named file0, file1, … in the order given, which is the order the post's
			// photos show in.
			files.put("file" + i, photos[i]);
		}
		return HttpUtil.doPostWithFile(null, "http://api.example/pic/androidUpload.do", fields, files);
	}

	/** Comments on a post (receiver "0") or replies to a commenter, through the request the feed sends. */
	static void comment(String mobile, String talkId, String receiver, String text) throws Exception {
		// The author is both userId and replyUserId. A receiver of "0" means a comment on the post
		// itself.
		Seekers.post("/talkReply/saveTalkReply.do", "userId", id(mobile), "talkId", talkId, "replyUserId", id(mobile),
				"receiveUserId", receiver, "replyContent", text);
	}

	/** Likes a post, through the request the feed sends. */
	static void like(String mobile, String talkId) throws Exception {
		Seekers.post("/talkPraise/saveTalkPraise.do", "userId", id(mobile), "talkId", talkId, "praiseUserId", id(mobile));
	}

	/** The list's rows as its adapter draws them (none before the screen sets its adapter). */
	static List<View> rows(ListView list) {
		List<View> rows = new ArrayList<View>();
		// Empty, not an error, until the screen sets its adapter.
		if (list.getAdapter() == null) {
			return rows;
		}
		// Header and footer rows are left out by reading the wrapped adapter.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView inflates a fresh row each time. The views are snapshots, so
			// callers must call rows again after any change.
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	/** Whether the list's first row shows the post with this text (other tests' posts may follow). */
	static boolean topIs(ListView list, String content) {
		List<View> rows = rows(list);
		// False on an empty list.
		return !rows.isEmpty() && content.equals(text(rows.get(0), R.id.content));
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The lines under a post: its comments as shown. */
	static List<String> comments(View row, int layoutId) {
		ViewGroup lay = (ViewGroup) row.findViewById(layoutId);
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < lay.getChildCount(); i++) {
			// Every child of the layout must hold a comment_content TextView.
			lines.add(text(lay.getChildAt(i), R.id.comment_content));
		}
		return lines;
	}

	/** The photo of a post's grid cell, as it shows once loaded. */
	static ImageView gridPhoto(View row, int index) {
		GridView grid = (GridView) row.findViewById(R.id.image_gridView);
		return (ImageView) grid.getAdapter().getView(index, null, grid);
	}

	/** The colour an image view shows at its centre, once its photo has loaded (0 until then). */
	static int shown(ImageView image) {
		Drawable drawable = image.getDrawable();
		if (!(drawable instanceof BitmapDrawable)) {
			// A photo not loaded yet reads as 0, the same value as transparent.
			return 0;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** Taps the part of a comment line that reads the given text. */
	static void tap(View line, String part) {
		TextView text = (TextView) line.findViewById(R.id.comment_content);
		Spanned spanned = (Spanned) text.getText();
		for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
			// Only a span whose text matches exactly is tapped, and only the first such span.
			if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(part)) {
				span.onClick(text);
				return;
			}
		}
		throw new AssertionError("no " + part);
	}

	/** Opens the emoji panel of a screen's input bar and taps its first emoji; returns the emoji's text. */
	static String pickEmoji(View screen) {
		screen.findViewById(R.id.emoj_view).performClick();
		// Running the looper fills the emoji pager before its first page is read.
		shadowOf(Looper.getMainLooper()).idle();
		GridView page = (GridView) ((ViewPager) screen.findViewById(R.id.vp_contains)).getChildAt(0);
		page.performItemClick(page.getAdapter().getView(0, null, page), 0, 0);
		// The item's text is what the input bar receives, so callers can expect it in the sent
		// comment.
		return String.valueOf(page.getAdapter().getItem(0));
	}

	/** The activity the app asked for last, started as the system would; with its intent for the result. */
	static Activity next() throws Exception {
		// Each call takes and removes the next queued start, so starts must be consumed in order.
		return Launcher.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Taps the post editor's "add photo" tile, then the given button of the choice that pops up. */
	static void addPhoto(Activity edit, int button) {
		GridView grid = (GridView) edit.findViewById(R.id.image_gridview);
		// The grid's last cell is the "add photo" tile.
		grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.image).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	/** The phone's media store: the photos' paths by their content Uri (a photo being taken has none yet). */
	static final class Phone extends ContentProvider {
		static final Map<Uri, String> PHOTOS = new LinkedHashMap<Uri, String>();

		/** Puts the photos on the phone, where the album and the camera find them. */
		static void holds(File... photos) {
			// Registering under the media store authority sends the app's queries here. Photos
			// from an earlier call are cleared.
			Robolectric.setupContentProvider(Phone.class, MediaStore.AUTHORITY);
			PHOTOS.clear();
			for (File photo : photos) {
				// Ids run 1, 2, … in the order given: two photos become …/media/1 and …/media/2.
				PHOTOS.put(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PHOTOS.size() + 1), photo.getPath());
			}
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (Map.Entry<Uri, String> photo : PHOTOS.entrySet()) {
				// The collection Uri lists every photo; a single photo's Uri returns only its own
				// row.
				if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || uri.equals(photo.getKey())) {
					cursor.addRow(new Object[] { photo.getValue() });
				}
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// A new shot gets the next id with an empty path; the test fills in the path later.
			// After two photos the shot is id 3.
			Uri photo = ContentUris.withAppendedId(uri, PHOTOS.size() + 1);
			PHOTOS.put(photo, "");
			return photo;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
