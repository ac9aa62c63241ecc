package teacher.com.cn.common.select;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import teacher.com.cn.R;

/**
 * 通讯录列表的适配器：每行显示联系人名字。
 */
public class ContentAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<UserNameItem> list;

	public ContentAdapter(Context context, ArrayList<UserNameItem> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public UserNameItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.list_item_name_layout, null);
			viewHolder.list_left_text = (TextView) convertView.findViewById(R.id.list_left_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.list_left_text.setText(list.get(position).getName());
		return convertView;
	}

	static class ViewHolder {
		TextView list_left_text;
	}
}
