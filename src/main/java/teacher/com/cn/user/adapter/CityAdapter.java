/*
 * Presents two lists as one. Positions below hotList.size() index hotList, and the rest index
 * allList shifted down by that size. SectionIndexer maps the two sections onto those ranges, so a
 * fast-scroll index can jump between them.
 */
package teacher.com.cn.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;

import teacher.com.cn.R;
import teacher.com.cn.user.entity.CityEntity;

/**
 * 城市列表：热门城市在前，其后是全部城市；索引分“热”（热门）“全”（全部）两段
 */
public class CityAdapter extends BaseAdapter implements SectionIndexer {
	private static final String[] SECTIONS = { "热", "全" };
	private Context mContext;
	private List<CityEntity> hotList;
	private List<CityEntity> allList;

	public CityAdapter(Context context, List<CityEntity> hotList, List<CityEntity> allList) {
		this.mContext = context;
		this.hotList = hotList;
		this.allList = allList;
	}

	@Override
	public int getCount() {
		return hotList.size() + allList.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < hotList.size()) {
			return hotList.get(position);
		}
		// For example, with 5 hot cities, position 7 returns allList.get(2).
		return allList.get(position - hotList.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_city_layout, null);
		}
		TextView list_left_text = (TextView) convertView.findViewById(R.id.list_left_text);
		// Goes through getItem so that the same position split applies to the row text.
		list_left_text.setText(((CityEntity) getItem(position)).getCityName());
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return SECTIONS;
	}

	@Override
	public int getPositionForSection(int section) {
		// Section 0 starts at 0 and any other section starts at the first all-cities row; with an
		// empty hot list, both are 0.
		return section == 0 ? 0 : hotList.size();
	}

	@Override
	public int getSectionForPosition(int position) {
		// Position 0 with an empty hot list falls into section 1, since 0 < 0 is false.
		return position < hotList.size() ? 0 : 1;
	}
}
