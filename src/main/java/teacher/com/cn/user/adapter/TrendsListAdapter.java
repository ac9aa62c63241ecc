/*
 * Adapter for the trends list, where each row shows a head image, a name, a description and a time
 * from a TrendEntity. Each row is inflated once, and its child views are cached in a ViewHolder
 * stored as the row's tag, so recycled rows skip findViewById. Picasso loads the head image and
 * falls back to the default user image on error.
 */
package teacher.com.cn.user.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import teacher.com.cn.R;
import teacher.com.cn.user.entity.TrendEntity;

/**
 * 动态消息列表：招聘方对我的简历感兴趣、查看了简历或发布了新职位
 */
public class TrendsListAdapter extends BaseAdapter {
	private List<TrendEntity> list;
	private Activity activity;

	public TrendsListAdapter(List<TrendEntity> list, Activity activity) {
		this.list = list;
		this.activity = activity;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.trends_item, null);
			holder = new ViewHolder();
			holder.item_user_img = (ImageView) convertView.findViewById(R.id.item_user_img);
			holder.item_com_name = (TextView) convertView.findViewById(R.id.item_com_name);
			holder.item_state = (TextView) convertView.findViewById(R.id.item_state);
			holder.item_time = (TextView) convertView.findViewById(R.id.item_time);
			convertView.setTag(holder);
		} else {
			// The tag is set only on rows this adapter inflated, so every recycled view here
			// carries a ViewHolder.
			holder = (ViewHolder) convertView.getTag();
		}
		TrendEntity entity = list.get(position);
		// Picasso cancels an earlier request on a reused ImageView before starting this one, so a
		// recycled row does not show a stale picture.
		Picasso.with(activity).load(entity.getHead_img()).error(R.drawable.user_default).into(holder.item_user_img);
		holder.item_com_name.setText(entity.getName());
		holder.item_state.setText(entity.getDesc());
		holder.item_time.setText(entity.getTime());
		return convertView;
	}

	class ViewHolder {
		ImageView item_user_img;
		TextView item_com_name;
		TextView item_state;
		TextView item_time;
	}
}
