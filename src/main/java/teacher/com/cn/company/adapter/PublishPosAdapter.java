/*
 * Binds posted job positions into rows of publish_pos_item, showing either a navigation arrow
 * (type 0) or a checkbox bound to each entity's selection flag (any other type). Each row also
 * shows a status icon chosen from the position status code and a summary line of salary range,
 * city, work years and degree. refresh swaps the type and list and clears oldView, so rows bound
 * after that animate their arrow or checkbox into view.
 */
package teacher.com.cn.company.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import teacher.com.cn.R;
import teacher.com.cn.common.util.AnimationUtil;
import teacher.com.cn.user.entity.CompanyConfig;
import teacher.com.cn.user.entity.PostEntity;

public class PublishPosAdapter extends BaseAdapter {

	private int type;
	private Context mContext;
	private CompanyConfig company = CompanyConfig.getInstance();
	private List<PostEntity> list;
	/**
	 * Stays true until refresh runs; nothing in this class sets it back.
	 */
	public boolean oldView = true;

	public PublishPosAdapter(List<PostEntity> list, Context context, int type) {
		this.list = list;
		this.mContext = context;
		this.type = type;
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
	public View getView(int pos, View accessView, ViewGroup parent) {
		ViewHolder vHolder;
		if (accessView == null) {
			vHolder = new ViewHolder();
			accessView = View.inflate(mContext, R.layout.publish_pos_item, null);
			vHolder.checkBox = (CheckBox) accessView.findViewById(R.id.checkbox);
			vHolder.arrow = (TextView) accessView.findViewById(R.id.arrow);
			vHolder.posname = (TextView) accessView.findViewById(R.id.posname);
			vHolder.pos_desc = (TextView) accessView.findViewById(R.id.pos_desc);
			vHolder.pos_is_hidden = (ImageView) accessView.findViewById(R.id.pos_is_hidden);
			accessView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) accessView.getTag();
		}
		PostEntity info = list.get(pos);
		if (type == 0) {
			vHolder.checkBox.setVisibility(View.GONE);
			vHolder.arrow.setVisibility(View.VISIBLE);
			// Once refresh has run, every later bind animates the shown control, not only the
			// first.
			if(!oldView){
				AnimationUtil.showUI(vHolder.arrow);
			}
		} else {
			vHolder.arrow.setVisibility(View.GONE);
			vHolder.checkBox.setVisibility(View.VISIBLE);
			// The checkbox state is reapplied on each bind, so recycled rows reflect the current
			// entity rather than the last one shown.
			vHolder.checkBox.setChecked(list.get(pos).getIsSelected());
			if(!oldView){
				AnimationUtil.showUI(vHolder.checkBox);
			}
		}
		// Statuses "0" and "2" hide the icon but keep its space; "1", "3", "4" and "5" each pick
		// their own drawable.
		if ("0".equals(info.getPosStatus()) || "2".equals(info.getPosStatus())) {
			vHolder.pos_is_hidden.setVisibility(View.INVISIBLE);
		}else{
			vHolder.pos_is_hidden.setVisibility(View.VISIBLE);
			if (info.getPosStatus().equals("1")) {
				vHolder.pos_is_hidden.setImageResource(R.drawable.pos_is_hidden);
			} else if (info.getPosStatus().equals("3")) {
				vHolder.pos_is_hidden.setImageResource(R.drawable.pos_is_not);
			}else if (info.getPosStatus().equals("4")) {
				vHolder.pos_is_hidden.setImageResource(R.drawable.pos_is_cold);
			}else if (info.getPosStatus().equals("5")) {
				vHolder.pos_is_hidden.setImageResource(R.drawable.pos_is_jubao);
			}
		}
		vHolder.posname.setText(info.getPosName());
		// If either salary bound is "0" the range is replaced by 面議-style negotiable text;
		// otherwise "8" and "12" give "8k-12k | city | years | degree".
		if(info.getLatestSalary().equals("0")||info.getHighestSalary().equals("0")){
			vHolder.pos_desc.setText("面议 | "+info.getCityName()+" | "+info.getWorkYear()+" | "+info.getDegreeName());
		}else{
			vHolder.pos_desc.setText(
					info.getLatestSalary()+"k-"
					+info.getHighestSalary()+"k | "
					+info.getCityName()+" | "
					+info.getWorkYear()+" | "
					+info.getDegreeName());
		}
		return accessView;
	}

	/**
	 * Replaces the list reference and mode, then asks the attached view to rebind every visible
	 * row.
	 */
	public void refresh(int type, List<PostEntity> list) {
		this.type = type;
		this.list = list;
		oldView = false;
		notifyDataSetChanged();
	}

	class ViewHolder {
		CheckBox checkBox;
		TextView arrow;
		TextView posname;
		TextView pos_desc;
		ImageView pos_is_hidden;
	}
}
