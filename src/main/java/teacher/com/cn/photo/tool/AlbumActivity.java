/*
 * Lets the user pick up to max images from the device's media store, shown in a grid with the
 * newest first. onCreate reads max, builds the views, then queries the store into allPaths. Each
 * tap toggles an image in selectPaths, capped at max, and refreshes both the title count and the
 * grid's tick marks. The done button replaces the contents of the shared Bimp.tempSelectBitmap
 * list with the selection and also returns the paths as the "path" extra. Back returns
 * RESULT_CANCELED and leaves the shared list untouched.
 */
package teacher.com.cn.photo.tool;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.common.util.ImageUtils;

/**
 * 从手机相册选图，最多 max 张。完成后所选图片放在 Bimp.tempSelectBitmap，
 * 路径列表也放在结果的 "path" 里；返回则不选。
 */
public class AlbumActivity extends BaseActivity implements View.OnClickListener {
	private Button activity_back_btn;
	private TextView activity_title_content;
	private Button done_button;
	private GridView myGrid;
	private TextView myText;

	/**
	 * Upper bound on the size of selectPaths; it is 1 when the caller passes no "max" extra.
	 */
	private int max;
	/**
	 * The grid's data, in query order; filled once by loadImages.
	 */
	private ArrayList<String> allPaths = new ArrayList<String>();
	/**
	 * Kept in tap order, which is also the order handed back to the caller.
	 */
	private ArrayList<String> selectPaths = new ArrayList<String>();
	private AlbumAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_camera_album);
		max = getIntent().getIntExtra("max", 1);
		initView();
		// initView must run first, because loadImages writes to myText and notifies the adapter
		// that initView creates.
		loadImages();
	}

	private void initView() {
		activity_back_btn = (Button) findViewById(R.id.activity_back_btn);
		activity_title_content = (TextView) findViewById(R.id.activity_title_content);
		done_button = (Button) findViewById(R.id.done_button);
		myGrid = (GridView) findViewById(R.id.myGrid);
		myText = (TextView) findViewById(R.id.myText);
		adapter = new AlbumAdapter();
		myGrid.setAdapter(adapter);
		myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = allPaths.get(position);
				// Tapping a selected image removes it even when the limit is reached, so the user
				// can always swap a choice.
				if (selectPaths.contains(path)) {
					selectPaths.remove(path);
				} else if (selectPaths.size() < max) {
					selectPaths.add(path);
				} else {
					showToastMsg("最多只能选择" + max + "张图片");
				}
				showTitle();
				adapter.notifyDataSetChanged();
			}
		});
		activity_back_btn.setOnClickListener(this);
		done_button.setOnClickListener(this);
		showTitle();
	}

	/** 手机里的图片，新的在前 */
	private void loadImages() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column 0 is DATA, the only projected column, which holds the file path.
				allPaths.add(cursor.getString(0));
			}
			cursor.close();
		}
		// myText is the empty-state message, shown only when nothing came back or the cursor was
		// null.
		myText.setVisibility(allPaths.size() == 0 ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	private void showTitle() {
		activity_title_content.setText("相册（" + selectPaths.size() + "/" + max + "）");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_back_btn:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.done_button:
			// Clearing first makes the shared list hold exactly this selection, instead of adding
			// to earlier picks.
			Bimp.tempSelectBitmap.clear();
			for (String path : selectPaths) {
				ImageItem item = new ImageItem();
				item.setImagePath(path);
				Bimp.tempSelectBitmap.add(item);
			}
			Intent data = new Intent();
			data.putStringArrayListExtra("path", selectPaths);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return allPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return allPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(AlbumActivity.this, R.layout.select_camera_select_imageview, null);
			}
			ImageView image_view = (ImageView) convertView.findViewById(R.id.image_view);
			TextView choosedbt = (TextView) convertView.findViewById(R.id.choosedbt);
			ImageUtils.setImageFast("file://" + allPaths.get(position), image_view, R.drawable.banner);
			// Recycled cells must have the tick set either way, or a reused view would keep the
			// previous cell's state.
			choosedbt.setVisibility(selectPaths.contains(allPaths.get(position)) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
