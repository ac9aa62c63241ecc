/*
 * Shows a two-level list built from parallel lists: groupList entries and, at the same index,
 * their children in childList. In single-choice mode, taps are reported as messages to the
 * handler, so setHandler must be called before any such tap. In multiple-choice mode, selections
 * collect in chooseList, which survives view recycling. getChooseResult and getChooseId turn that
 * list into comma-joined strings.
 */
package teacher.com.cn.common.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import teacher.com.cn.R;

/**
 * 省市两级可展开列表。每项的 name 是 id，value 是名称。
 * 单选：点子项发 what=8（obj 为 int[]{组, 子项}），点没有子项的组发 what=9（obj 为组序号）；
 * 多选：子项带复选框，结果由 getChooseResult()/getChooseId() 取出。
 */
public class MyExAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private List<BasicNameValuePair> groupList;
	/**
	 * childList.get(i) holds the children of groupList.get(i). Both lists need the same size, and
	 * each child list must be non-null, though it may be empty.
	 */
	private List<List<BasicNameValuePair>> childList;
	private boolean isMulChoice;
	private Handler handler;
	/** 多选时已选的子项，按选择先后 */
	private List<BasicNameValuePair> chooseList = new ArrayList<BasicNameValuePair>();

	public MyExAdapter(Context context, List<BasicNameValuePair> groupList,
			List<List<BasicNameValuePair>> childList, boolean isMulChoice) {
		this.mContext = context;
		this.groupList = groupList;
		this.childList = childList;
		this.isMulChoice = isMulChoice;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/** 已选名称，逗号分隔 */
	public String getChooseResult() {
		// Example: chosen ("1","Beijing") then ("2","Shanghai") gives "Beijing,Shanghai", and
		// getChooseId gives "1,2". With nothing chosen, both return an empty string.
		StringBuilder sb = new StringBuilder();
		for (BasicNameValuePair pair : chooseList) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(pair.getValue());
		}
		return sb.toString();
	}

	/** 已选 id，逗号分隔 */
	public String getChooseId() {
		StringBuilder sb = new StringBuilder();
		for (BasicNameValuePair pair : chooseList) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(pair.getName());
		}
		return sb.toString();
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is only its position within its group, so ids repeat across groups. This is
		// consistent with hasStableIds returning false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.listview_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.listview_item_text_title);
		title.setText(groupList.get(groupPosition).getValue());
		// Only in single-choice mode, and only for a group without children, does a tap select the
		// group itself. Message 9 carries the group index.
		if (!isMulChoice && getChildrenCount(groupPosition) == 0) {
			// 没有下级的城市直接选中
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.obtainMessage(9, Integer.valueOf(groupPosition)).sendToTarget();
				}
			});
		} else {
			// 交给列表展开/收起
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		}
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.listview_item_child, null);
		}
		final BasicNameValuePair pair = childList.get(groupPosition).get(childPosition);
		TextView title = (TextView) convertView.findViewById(R.id.listview_item_text_title);
		final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.listview_item_checkbox);
		title.setText(pair.getValue());
		if (isMulChoice) {
			checkBox.setVisibility(View.VISIBLE);
			// The checkbox state is derived from chooseList on every bind, because recycled rows
			// keep the state of the item they showed before.
			checkBox.setChecked(chooseList.contains(pair));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (chooseList.contains(pair)) {
						chooseList.remove(pair);
					} else {
						chooseList.add(pair);
					}
					// Reads the list again after the toggle so that the box always matches
					// chooseList.
					checkBox.setChecked(chooseList.contains(pair));
				}
			});
		} else {
			checkBox.setVisibility(View.GONE);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// obj is a two-element array holding the group index and the child index.
					handler.obtainMessage(8, new int[] { groupPosition, childPosition }).sendToTarget();
				}
			});
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returns true so that child rows receive clicks.
		return true;
	}
}
