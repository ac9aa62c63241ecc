/*
 * List adapter that shows one row per industry entry, with its text taken from getPName. The
 * adapter stores the caller's list reference, so changes the caller makes to it appear after
 * notifyDataSetChanged.
 */
package teacher.com.cn.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import teacher.com.cn.R;
import teacher.com.cn.user.entity.CallingEntity;

/**
 * 行业列表
 */
public class CallingAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<CallingEntity> list;

	public CallingAdapter(Context context, ArrayList<CallingEntity> list) {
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
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_name_layout, null);
		}
		TextView list_left_text = (TextView) convertView.findViewById(R.id.list_left_text);
		// Rows are recycled, so the text is set on every call.
		list_left_text.setText(list.get(position).getPName());
		return convertView;
	}
}
