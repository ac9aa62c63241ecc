/*
 * Binds a list of PostEntity job posts to list rows, each showing the publisher's photo, name, a
 * post count, the position name, a salary range, city, work years, degree, a company and post
 * line, a check mark and the latest reply time. getView inflates a row only when no recycled view
 * is passed in, and caches its child views in a ViewHolder stored in the view's tag. Every
 * optional field is set in both its shown and its hidden branch, because a recycled row still
 * carries the previous item's state. The list is kept by reference, so changes the caller makes to
 * it appear once the adapter is refreshed.
 */
package teacher.com.cn.user.adapter;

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
import teacher.com.cn.user.entity.PostEntity;

public class CommPosAdapter extends BaseAdapter {
	private List<PostEntity> list;
	private Context context;

	public CommPosAdapter(List<PostEntity> list, Context context) {
		this.list = list;
		this.context = context;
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
		ViewHolder holder = null;
		// A recycled row already has its holder in the tag, so findViewById runs only once for
		// each inflated row view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.pos_comm_item, null);
			holder.item_img = (ImageView) convertView
					.findViewById(R.id.item_img);
			holder.item_user_name = (TextView) convertView
					.findViewById(R.id.item_user_name);
			holder.item_pos_number = (TextView) convertView
					.findViewById(R.id.item_pos_number);
			holder.item_pos_name = (TextView) convertView
					.findViewById(R.id.item_pos_name);
			holder.item_salary = (TextView) convertView
					.findViewById(R.id.item_salary);
			holder.item_pos_puber = (TextView) convertView
					.findViewById(R.id.item_pos_puber);
			holder.item_pos_city = (TextView) convertView
					.findViewById(R.id.item_pos_city);
			holder.item_pos_year = (TextView) convertView
					.findViewById(R.id.item_pos_year);
			holder.item_pos_degree = (TextView) convertView
					.findViewById(R.id.item_pos_degree);
			holder.check_img = (ImageView) convertView
					.findViewById(R.id.check_img);
			holder.dateDiffVal = (TextView) convertView
					.findViewById(R.id.dateDiffVal);
			holder.line = (ImageView) convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PostEntity entity = list.get(position);

		// A null or empty photo cancels any pending Picasso load on this recycled ImageView, so
		// that a late response for an earlier item cannot replace the default image.
		if (entity.getPublisherPhoto() != null
				&& !"".equals(entity.getPublisherPhoto())) {
			Picasso.with(context).load(entity.getPublisherPhoto()).fit()
					.centerCrop()
					.placeholder(R.drawable.user_default)
					.error(R.drawable.user_default).into(holder.item_img);
		} else {
			Picasso.with(context).cancelRequest(holder.item_img);
			holder.item_img.setImageResource(R.drawable.user_default);
		}
		// 发布人
		if (!"null".equals(entity.getPublisherName())) {
			holder.item_user_name.setText(entity.getPublisherName());
		} else {
			holder.item_user_name.setText("");
		}
		// 设置全部职位个数
		holder.item_pos_number.setText(entity.getAllPosts() + "个职位");
		// 应聘职位名
		holder.item_pos_name.setText(Html.fromHtml(entity.getPosName()));
		// 设置工资
		if ("0".equals(entity.getLatestSalary())
				|| "0".equals(entity.getHighestSalary())) {
			holder.item_salary.setText("面议");
		} else {
			holder.item_salary.setText(entity.getLatestSalary() + "k-"
					+ entity.getHighestSalary() + "k");
		}

		holder.item_pos_city.setText(entity.getCityName());
		holder.item_pos_year.setText(entity.getWorkYear());
		if ("".equals(entity.getDegreeName())) {
			holder.item_pos_degree.setVisibility(View.GONE);
			holder.item_pos_degree.setText(entity.getDegreeName());
		} else {
			holder.item_pos_degree.setText(entity.getDegreeName());
			holder.item_pos_degree.setVisibility(View.VISIBLE);
		}

		// The line is the company name, then " | " and the publisher's post; with no company but
		// post "HR" the text becomes " | HR".
		StringBuilder builder = new StringBuilder();

		if (!"".equals(entity.getCompanyName())
				&& !"null".equals(entity.getCompanyName())) {
			builder.append(entity.getCompanyName());
		}

		if (!"".equals(entity.getPublisherPost())
				&& !"null".equals(entity.getPublisherPost())) {
			builder.append(" | ").append(entity.getPublisherPost());
		}

		holder.item_pos_puber.setText(Html.fromHtml(builder.toString()));

		// Only a status of exactly 2 shows the check image; every other value hides it.
		if (entity.getBossStatus() == 2) {
			holder.check_img.setVisibility(View.VISIBLE);
		} else {
			holder.check_img.setVisibility(View.GONE);
		}
		
		// The reply time and its separator line are shown or hidden together, and only when the
		// value is neither empty nor the text "null".
		if(!"".equals(entity.getDateDiffVal()) && !"null".equals(entity.getDateDiffVal())){
			holder.dateDiffVal.setText("最近回复:    " + entity.getDateDiffVal());
 		    holder.dateDiffVal.setVisibility(View.VISIBLE);
 		    holder.line.setVisibility(View.VISIBLE);
		}else{
			holder.dateDiffVal.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView item_img, check_img, line;
		TextView item_user_name, item_pos_number, item_pos_name, item_salary,
				item_pos_puber, item_pos_city, item_pos_year, item_pos_degree, dateDiffVal;
	}
}
