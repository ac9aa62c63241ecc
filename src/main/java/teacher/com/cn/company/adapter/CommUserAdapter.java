/*
 * Binds a list of person records into rows of the user_comm_item layout, reusing row views through
 * a ViewHolder kept in each view's tag. getView fills the row only when the adapter was built with
 * type 1, reading name, sex, city, wanted job, salary, work years, degree, self-description and
 * photo from the PersonEntity at that position. Text fields whose value is the literal string
 * "null" or empty are cleared or hidden, so a recycled row does not keep the previous person's
 * data. The photo is loaded with Picasso, and the row falls back to a default drawable.
 */
package teacher.com.cn.company.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import teacher.com.cn.R;
import teacher.com.cn.common.view.AutomaticWrapLayout;
import teacher.com.cn.user.entity.PersonEntity;

public class CommUserAdapter extends BaseAdapter {

	private List<PersonEntity> list;
	private Context context;
	private int type;

	public CommUserAdapter(List<PersonEntity> l, Context c, int type) {
		this.list = l;
		this.context = c;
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
		// The id is just the position, so ids change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// A fresh row is inflated and its child views are looked up once; recycled rows take the
		// cached holder from their tag instead.
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.user_comm_item,
					null);
			holder.item_user_wel=(AutomaticWrapLayout) convertView.findViewById(R.id.item_user_wel);
			holder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
			holder.item_user_name = (TextView) convertView
					.findViewById(R.id.item_user_name);
			holder.item_salary = (TextView) convertView
					.findViewById(R.id.item_salary);
			holder.item_city = (TextView) convertView.findViewById(R.id.item_city);
			holder.item_pos_name = (TextView) convertView
					.findViewById(R.id.item_pos_name);
			holder.item_work_year = (TextView) convertView
					.findViewById(R.id.item_work_year);
			holder.degree_txt=(TextView) convertView.findViewById(R.id.degree_txt);
			holder.describe = (TextView) convertView
					.findViewById(R.id.describe);
			convertView.setTag(holder);
		} else {
			holder=(ViewHolder) convertView.getTag();
		}
		// For any type other than 1 the row is returned unfilled.
		if (type == 1) {
			PersonEntity info = list.get(pos);
			// Name and sex are joined as "name | sex" and parsed as HTML, so markup in either
			// value is rendered rather than shown literally.
			if (!"null".equals(info.getUserName())) {
				holder.item_user_name.setText(Html.fromHtml(info
						.getUserName()+" | "+info.getSex()));
			} else {
				holder.item_user_name.setText("");
			}
			if (!"".equals(info.getCityName())&&!"null".equals(info.getCityName())) {
				holder.item_city.setText(info.getCityName());
				holder.item_city.setVisibility(View.VISIBLE);
			} else {
				holder.item_city.setVisibility(View.GONE);
			}
			// A "null" wanted job clears the text, so a recycled row shows no earlier person's job.
			if (!"null".equals(info.getUserWantJob())) {
				holder.item_pos_name.setText(Html.fromHtml(info
						.getUserWantJob()));
			} else {
				holder.item_pos_name.setText("");
			}
			// A salary of "-1" or "0" shows the fixed text 面议, and any other value gets a "k"
			// suffix, so "15" becomes "15k".
			if (info.getSalary().equals("-1") || info.getSalary().equals("0")) {
				holder.item_salary.setText("面议");
			} else {
				holder.item_salary.setText(info.getSalary() + "k");
			}
			if("".equals(info.getWork_year())){
				holder.item_work_year.setVisibility(View.GONE);
			}else{
				holder.item_work_year.setVisibility(View.VISIBLE);
				holder.item_work_year.setText(info.getWork_year());
			}
			
			if(!"".equals(info.getDegree())&&!"null".equals(info.getDegree())){
				holder.degree_txt.setText(info.getDegree());
				holder.degree_txt.setVisibility(View.VISIBLE);
			}else{
				holder.degree_txt.setVisibility(View.GONE);
			}
			if(!"".equals(info.getSelf_desc())&&!"null".equals(info.getSelf_desc())){
				holder.describe.setText(Html.fromHtml(info.getSelf_desc()));
				holder.describe.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE rather than GONE keeps the description's space, so rows without one
				// keep the same height.
				holder.describe.setVisibility(View.INVISIBLE);
			}
			// Picasso shows the default drawable while loading and on failure.
			if (!"".equals(info.getUserPhoto())) {
				Picasso.with(context).load(info.getUserPhoto()).fit()
						.centerCrop()
						.placeholder(R.drawable.user_default).error(R.drawable.user_default)
						.into(holder.item_img);
			} else {
				// Cancelling the pending request stops an earlier load started for this recycled
				// ImageView from replacing the default image later.
				Picasso.with(context).cancelRequest(holder.item_img);
				holder.item_img.setImageResource(R.drawable.user_default);
			}
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView item_user_name;
		TextView item_salary;
		TextView item_city;
		TextView item_pos_name;
		TextView item_work_year;
		TextView describe;
		TextView degree_txt;
		AutomaticWrapLayout item_user_wel;
		ImageView item_img;
	}
}
