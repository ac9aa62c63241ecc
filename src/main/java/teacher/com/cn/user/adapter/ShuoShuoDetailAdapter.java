/*
 * Lists a post's comments as numbered floors. The comments are read from the serialized
 * FriendCircleItemEntity that the hosting activity received as "entity". The list is fetched once
 * in the constructor, so the activity must have been started with that extra and a non-null
 * comment list.
 */
package teacher.com.cn.user.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import teacher.com.cn.R;
import teacher.com.cn.user.entity.CommentEntity;
import teacher.com.cn.user.entity.FriendCircleItemEntity;

/**
 * 说说详情的评论列表（按楼层）：打开详情页时传来的说说（"entity"）的评论
 */
public class ShuoShuoDetailAdapter extends BaseAdapter {
	private Activity activity;
	private List<CommentEntity> list;

	public ShuoShuoDetailAdapter(Activity activity) {
		this.activity = activity;
		this.list = ((FriendCircleItemEntity) activity.getIntent().getSerializableExtra("entity")).commentList;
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
			convertView = View.inflate(activity, R.layout.shuoshuo_detail_item, null);
		}
		// No view holder is used, so each call looks up all four text views again.
		CommentEntity entity = list.get(position);
		((TextView) convertView.findViewById(R.id.item_user_name)).setText(entity.firstName);
		((TextView) convertView.findViewById(R.id.floor_num)).setText((position + 1) + "楼");
		((TextView) convertView.findViewById(R.id.comment_content)).setText(entity.commentContent);
		((TextView) convertView.findViewById(R.id.item_time)).setText(entity.replyDate);
		return convertView;
	}
}
