/*
 * Tests the photo wall reached from the "Me" tab. Two pictures are picked in the album, uploaded
 * to the server and shown again; one is deleted in edit mode, and the remaining one opens in the
 * photo viewer, which saves it to storage. The album reads its pictures from Photos, which setUp
 * registers under the "media" authority, so each query offers two new temporary PNG files. The
 * grid's contents are checked through its adapter.
 */
package teacher.com.cn.user.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import standin.Resumes;
import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.user.Seeker;

@RunWith(RobolectricTestRunner.class)
public class PersonalMeinActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// Registers Photos for the "media" authority, so the album's picture queries are answered
		// by it.
		Robolectric.setupContentProvider(Photos.class, "media");
	}

	/** The photo wall from the "Me" tab: two photos picked in the album, uploaded, shown again from the server; one deleted. */
	@Test
	public void uploadsShowsAndDeletesPhotos() throws Exception {
		Activity wall = Seeker.fromMe(Seeker.complete(), R.id.photo_view);
		GridView grid = wall.findViewById(R.id.image_gridview);
		// While the wall is empty, tile 0 is the add tile; tapping its image opens the album.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageview).performClick();
		Activity album = Launcher.next(1000);
		GridView photos = album.findViewById(R.id.myGrid);
		// Both of the provider's pictures are selected before confirming.
		photos.performItemClick(null, 0, 0);
		photos.performItemClick(null, 1, 0);
		album.findViewById(R.id.done_button).performClick();
		// The album's result is handed back to the wall, which uploads the picked pictures.
		Seeker.returnResult(wall, album);
		JSONArray stored = Resumes.RESUMES.get(Seeker.id()).getJSONArray("photoList");
		// The server's photo list is the object polled here; it holds two entries once both
		// uploads land.
		TestSupport.waitFor(() -> stored.length() == 2);
		// reloaded from the server: two photos and the add tile, without the upload label
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 3
				&& grid.getAdapter().getView(0, null, grid).findViewById(R.id.upload).getVisibility() == View.GONE);

		wall.findViewById(R.id.comm_top_bar_right_btn).performClick(); // 编辑
		// In edit mode tile 0 gets a toggle; the stored photo at index 1, read before the delete,
		// is the one that must remain.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.toggle_button).performClick();
		String kept = stored.getJSONObject(1).getString("id");
		wall.findViewById(R.id.comm_top_bar_right_btn).performClick(); // 删除
		// Deleting ends edit mode, turning the button back to 编辑, and leaves one photo plus the
		// add tile.
		TestSupport.waitFor(() -> "编辑".equals(Seeker.text(wall, R.id.comm_top_bar_right_btn)) && grid.getAdapter().getCount() == 2);
		assertEquals(1, stored.length());
		assertEquals(kept, stored.getJSONObject(0).getString("id"));
		// Storage is marked mounted before the viewer opens, as saving the photo writes to it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageview).performClick();
		Activity photo = Launcher.next(1000);
		// The viewer gets one full image address, the image host followed by the stored photoMax
		// path.
		assertEquals(Arrays.asList("http://server.hiring.example/" + stored.getJSONObject(0).getString("photoMax")),
				photo.getIntent().getStringArrayListExtra("pathList"));
		// The save is clicked again on each poll until the toast confirms it with the save
		// directory.
		TestSupport.waitFor(() -> {
			photo.findViewById(R.id.save_photo).performClick();
			return "图片已保存到/DCIM/Camera/目录下".equals(ShadowToast.getTextOfLatestToast());
		});
	}

	/** The host's part: the phone's media store, holding two pictures. */
	public static class Photos extends ContentProvider {
		/**
		 * Answers every query with two rows, one per new temporary PNG from Seeker.png, each
		 * holding the file's path; as each row carries one value, the caller's projection must
		 * name exactly one column.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			try {
				for (int i = 0; i < 2; i++) {
					cursor.addRow(new Object[] { Seeker.png(File.createTempFile("photo", ".png")).getPath() });
				}
			} catch (Exception e) {
				// The checked exceptions from creating the files cannot leave query, so they are
				// rethrown unchecked.
				throw new RuntimeException(e);
			}
			return cursor;
		}

		// what the album does not use
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
