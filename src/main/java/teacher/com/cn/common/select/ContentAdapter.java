/*
 * Sorts the caller's contact list in place by name with a Chinese-locale Collator, keeps it by
 * reference, and shows one name per row. The constructor walks the sorted list once and records
 * each run of rows sharing a first character as a section in two parallel lists. The
 * SectionIndexer methods only read those lists afterwards, so sections reflect the list as it was
 * at construction.
 */
package teacher.com.cn.common.select;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import teacher.com.cn.R;

/**
 * 通讯录列表的适配器：每行显示联系人名字；按名字排序，以名字的第一个字分段，作为 IndexableListView 的索引。
 */
public class ContentAdapter extends BaseAdapter implements SectionIndexer {

	private Context mContext;
	private ArrayList<UserNameItem> list;
	/** 各段的名字（第一个字）和第一行的位置 */
	private ArrayList<String> sections = new ArrayList<String>();
	/**
	 * Parallel to sections: entry k is the row where section k begins, so the values strictly
	 * increase.
	 */
	private ArrayList<Integer> sectionStarts = new ArrayList<Integer>();

	public ContentAdapter(Context context, ArrayList<UserNameItem> list) {
		this.mContext = context;
		this.list = list;
		final Collator collator = Collator.getInstance(Locale.CHINA);
		Collections.sort(list, new Comparator<UserNameItem>() {
			@Override
			public int compare(UserNameItem a, UserNameItem b) {
				return collator.compare(a.getName(), b.getName());
			}
		});
		for (int i = 0; i < list.size(); i++) {
			// An empty name falls into the "#" section; a null name throws here.
			String first = list.get(i).getName().isEmpty() ? "#" : list.get(i).getName().substring(0, 1);
			// A section opens only when the first character differs from the last one opened:
			// names A1, A2, B1 give sections "A" and "B" starting at 0 and 2, and a character that
			// recurs after a different one opens a second section with the same label.
			if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(first)) {
				sections.add(first);
				sectionStarts.add(i);
			}
		}
	}

	@Override
	public Object[] getSections() {
		return sections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		return sectionStarts.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		int section = 0;
		// Linear scan for the last section starting at or before position: starts 0, 2, 5 and
		// position 4 give section 1; with no sections the result is 0.
		while (section + 1 < sectionStarts.size() && sectionStarts.get(section + 1) <= position) {
			section++;
		}
		return section;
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
