/*
 * Grid adapter for a post's photos, where each cell is a bare ImageView that fills the column
 * width, is 90 dp high and is centre-cropped. Each photo URL is a fixed prefix followed by the
 * entity's photo field, loaded by ImgLoader with the banner as placeholder. The one-argument
 * constructor gives an empty list.
 */
package teacher.com.cn.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import teacher.com.cn.R;
import teacher.com.cn.common.util.ImgLoader;
import teacher.com.cn.user.entity.ShuoPhotoEntity;

/**
 * 一条说说的图片九宫格
 */
public class ShuoShuoImageAdapter extends BaseAdapter {
	private Context mContext;
	private List<ShuoPhotoEntity> list;

	/** 没有图片 */
	public ShuoShuoImageAdapter(Context context) {
		this(context, new ArrayList<ShuoPhotoEntity>());
	}

	public ShuoShuoImageAdapter(Context context, List<ShuoPhotoEntity> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are always ImageViews, since this method creates no other view type.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			// Converts dp to px as 90 × density, truncated; for example, density 2.0 gives 180 px
			// and 1.5 gives 135 px.
			int size = (int) (90 * mContext.getResources().getDisplayMetrics().density);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// The photo field is appended to the prefix as is, with no separator added.
		ImgLoader.getInstance().displayImg("http://api.example/img" + list.get(position).photo, imageView, R.drawable.banner);
		return imageView;
	}
}
