/*
 * Binds the current user's posts, held as FriendCircleItemEntity, to rows that show the text, a
 * picture grid, like names and count, a comment count, and comment or reply lines built from
 * clickable spans. A tap on the like area calls support(), which posts to the server in an
 * AsyncTask and, when the reply code is "0", flips the entity's isSupport flag and refreshes the
 * list. A tap on the comment area, or on a comment's text, shows the activity's shared bottom
 * input and rebinds its send button, so the next send goes to that post or comment. comment() then
 * posts the text and, on success, appends a local CommentEntity and refreshes the list. The bottom
 * input and send button belong to the host activity and are shared by all rows, so the last row or
 * comment tapped decides where the next send goes.
 */
package teacher.com.cn.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import teacher.com.cn.R;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.ToastDialog;
import teacher.com.cn.common.util.Util;
import teacher.com.cn.common.view.CommentGridView;
import teacher.com.cn.user.activity.MyTrendsActivity;
import teacher.com.cn.user.activity.ShuoShuoDetailActivity;
import teacher.com.cn.user.entity.CommentEntity;
import teacher.com.cn.user.entity.FriendCircleItemEntity;
import teacher.com.cn.user.entity.SupportEntity;

/**
 * 我的动态的适配器
 */
public class MyTrendsAdapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;
	private MyTrendsActivity activity;
	private MyTrendsAdapter adapter;
	private ArrayList<FriendCircleItemEntity> list;
	private String[] stringArray;

	public MyTrendsAdapter(Context context,
						   ArrayList<FriendCircleItemEntity> list, String[] stringArray) {
		this.mContext = context;
		// The context is cast to MyTrendsActivity, so building this adapter with any other Context
		// throws ClassCastException; the cast gives access to bottom_input and send_btn.
		activity = ((MyTrendsActivity) context);
		// This kept reference lets the anonymous AsyncTasks call notifyDataSetChanged on the
		// adapter.
		adapter = this;
		this.list = list;
		this.stringArray = stringArray;
	}

	@Override
	public int getCount() {
		// A null list shows zero rows instead of throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int positions = position;
		final ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.listview_my_trends_item, null);

			// 内容
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			// 点赞布局
			viewHolder.lay_support = (LinearLayout) convertView.findViewById(R.id.lay_support);
			// 点赞人数
			viewHolder.tv_support = (TextView) convertView.findViewById(R.id.tv_support);
			// 评论布局
			viewHolder.lay_comment = (LinearLayout) convertView.findViewById(R.id.lay_comment);
			// 评论人数
			viewHolder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			// 网络图片
			viewHolder.gridView = (CommentGridView) convertView.findViewById(R.id.image_gridView);
			// 评论内容的布局
			viewHolder.comment_list_lay = (LinearLayout) convertView.findViewById(R.id.comment_content);
			// 自己
			viewHolder.myself_tv = (TextView) convertView.findViewById(R.id.myself_tv);
			// 逗点
			viewHolder.point = (TextView) convertView.findViewById(R.id.point);
			// 点赞姓名
			viewHolder.supportName_lay = (LinearLayout) convertView.findViewById(R.id.support_name_lay);


			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final FriendCircleItemEntity entity = list.get(position);

		// isSupport marks the current user's own like, which is not part of supportName; the user
		// is shown through the separate myself label and separator and is added to the count
		// further down.
		if(entity.isSupport){
			viewHolder.tv_support.setSelected(true);
			viewHolder.myself_tv.setVisibility(View.VISIBLE);
			viewHolder.point.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tv_support.setSelected(false);
			viewHolder.myself_tv.setVisibility(View.GONE);
			viewHolder.point.setVisibility(View.GONE);
		}

		viewHolder.myself_tv.setOnClickListener(this);


		// 点赞
		viewHolder.lay_support.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				support(entity);
			}
		});

		// The recycled row still holds the previous item's name views, so they are removed before
		// rebuilding.
		viewHolder.supportName_lay.removeAllViews();
		// 点赞人信息
		List<SupportEntity> supportList = list.get(positions).supportName;
		// Only the first three names are added, each followed by a separator unless it is the last
		// name or the third; the fourth adds "等" once and later names add nothing. Five names give
		// A·B·C等 and two names give A·B.
		for (int j = 0; j < supportList.size(); j++) {
			if (j < 3) {
				TextView textView = new TextView(mContext);
				TextView pointTv = new TextView(mContext);
				textView.setText(supportList.get(j).praiseUserName);
				pointTv.setText(R.string.point);
				viewHolder.supportName_lay.addView(textView);
				if (j != supportList.size() - 1 && j != 2) {
					viewHolder.supportName_lay.addView(pointTv);
				}
			} else if (j == 3) {
				TextView textView = new TextView(mContext);
				textView.setText("等");
				viewHolder.supportName_lay.addView(textView);
			}
		}

		//设置内容
		viewHolder.content.setText(entity.content);
		//查看朋友圈的详情
		viewHolder.content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShuoShuoDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("entity", entity);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		//评论的数量
		viewHolder.tv_comment.setText(entity.commentList.size() + "");
		//是否被点赞
		if (entity.isSupport) {
			// The current user's like is added to the listed names, so four names plus isSupport
			// show 5.
			viewHolder.tv_support.setText((entity.supportName.size() + 1) + "");
		} else {
			viewHolder.tv_support.setText((entity.supportName.size()) + "");
		}
		//评论
		viewHolder.lay_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.bottom_input.setVisibility(View.VISIBLE);
				EditText editText = (EditText) activity.bottom_input.findViewById(R.id.msg_edit);
				editText.requestFocus();
				InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(editText, 0);
			}
		});

		//评论
		viewHolder.lay_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.bottom_input.setVisibility(View.VISIBLE);
				final EditText msg_edit = (EditText) activity.bottom_input.findViewById(R.id.msg_edit);
				msg_edit.requestFocus();
				Util.showSoftKeyboard(mContext, msg_edit);
				activity.send_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An empty input only shows a toast and sends nothing.
						if ("".equals(msg_edit.getText().toString())) {
							ToastDialog.showToast(mContext, "不能发送空内容");
						} else {
							comment(position, msg_edit, 0, 0, null);
						}
					}
				});
			}
		});
		//设置图片
		viewHolder.gridView.setAdapter(new ShuoShuoImageAdapter(mContext, entity.pictures));
		//评论
		viewHolder.comment_list_lay.removeAllViews();

		// A comment without a second name is shown as "name:content"; otherwise it is shown as
		// "first回复second:content", and each name and each text piece is its own clickable span.
		for (int i = 0; i < entity.commentList.size(); i++) {      //循环添加评论

			if (entity.commentList.get(i).secondName == null) {      //如果二级姓名为空
				//加载评论的item
				View view = View.inflate(mContext, R.layout.comment_item, null);
				TextView content = (TextView) view.findViewById(R.id.comment_content);
				//一级评论人名字
				content.append(setNameSpan(position, i, list.get(position).commentList.get(i).firstName));
				//一级评论内容
				content.append(setContentSpan(position, i, ":"+list.get(position).commentList.get(i).commentContent));
				// LinkMovementMethod is needed for taps on a ClickableSpan to reach its onClick.
				content.setMovementMethod(LinkMovementMethod.getInstance());
				viewHolder.comment_list_lay.addView(view);

			} else {                           //添加回复

				//加载回复的 item
				View reply_view = View.inflate(mContext, R.layout.comment_item, null);
				TextView content = (TextView) reply_view.findViewById(R.id.comment_content);
				//添加一级评论
				content.append(setNameSpan(position, i, list.get(position).commentList.get(i).firstName));
				content.append(setContentSpan(position, i,"回复"));
				//添加二级评论
				content.append(setNameSpan(position, i, list.get(position).commentList.get(i).secondName));
				content.append(setContentSpan(position, i, ":"+list.get(position).commentList.get(i).commentContent));
				//让TextView支持对点击的高亮
				content.setMovementMethod(LinkMovementMethod.getInstance());
				viewHolder.comment_list_lay.addView(reply_view);
			}
		}
		return convertView;
	}

	/**
	 * Makes the whole text piece clickable and black, so the ":" and "回复" pieces also open a
	 * reply. The reply targets the comment's first author, whose id and name become the new
	 * comment's secondId and secondName.
	 */
	private SpannableString setContentSpan(final int position, final int i, String commentContent) {
		//revert指内容
		final String revert = commentContent;
		//设置内容的字符串
		SpannableString spanCotent = new SpannableString(revert);
		//对内容字符串设置点击事件
		ClickableSpan clickContent = new ClickableSpan() {

			@Override
			public void updateDrawState(TextPaint ds) {
				// 设置文本的颜色
				ds.setColor(Color.BLACK);
			}

			@Override
			public void onClick(View widget) {
				//弹出回复输入框
				activity.bottom_input.setVisibility(View.VISIBLE);
				final EditText msg_edit = (EditText) activity.bottom_input.findViewById(R.id.msg_edit);
				msg_edit.requestFocus();
				Util.showSoftKeyboard(mContext, msg_edit);
				activity.send_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if ("".equals(msg_edit.getText().toString())) {
							ToastDialog.showToast(mContext, "不能发送空内容");
						} else {
							CommentEntity comment = list.get(position).commentList.get(i);
							comment(position, msg_edit, 1, comment.firstId, comment.firstName);
						}
					}
				});
			}

		};
		//设置点击事件
		spanCotent.setSpan(clickContent, 0, revert.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanCotent;
	}


	/**
	 * Colors the name and, when tapped, opens MyTrendsActivity with a userId. The id is firstId
	 * when this name equals the comment's firstName and secondId otherwise, so when both names are
	 * equal the first author's id is always used.
	 */
	private SpannableString setNameSpan(final int position, final int i, final String commentName) {
		//对评论人名字设置字符串
		SpannableString spanName = new SpannableString(commentName);
		//对评论人名字设置点击事件
		ClickableSpan clickName = new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				// 设置文本的颜色
				ds.setColor(mContext.getResources().getColor(R.color.top_bg));
			}

			@Override
			public void onClick(View widget) {
				Intent intent = new Intent();
				CommentEntity comment = list.get(position).commentList.get(i);
				intent.setClass(mContext, MyTrendsActivity.class).putExtra("userId", (commentName.equals(comment.firstName) ? comment.firstId : comment.secondId) + "");
				mContext.startActivity(intent);
			}
		};
		//设置点击事件
		spanName.setSpan(clickName, 0, commentName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanName;
	}

	class ViewHolder {
		private ImageView headPic;
		private TextView content;
		private LinearLayout lay_support;
		private TextView tv_support;
		private LinearLayout lay_comment;
		private TextView tv_comment;
		private TextView tv_time;
		private CommentGridView gridView;
		private TextView myself_tv, point;
		private LinearLayout comment_list_lay;
		private LinearLayout supportName_lay;
	}

	/* 跳转 */
	@Override
	public void onClick(View v) {
		// Only myself_tv is handled here; it opens MyTrendsActivity without a userId extra.
		switch (v.getId()) {
			// 我的动态
			case R.id.myself_tv:
				mContext.startActivity(new Intent(mContext, MyTrendsActivity.class));
				break;
		}
	}

	/**
	 * 点赞接口
	 */
	private void support(final FriendCircleItemEntity entity) {

		// The same request is sent whether liking or unliking, and the local flag is flipped on
		// success. A result of "0" is treated as a failed request and shows the busy toast. A
		// reply whose code is not "0" changes nothing and shows nothing, and a malformed reply
		// shows the data error toast.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// 点赞的获取地址
				String url = "http://api.jobs.example/talkPraise/saveTalkPraise.do";
				// 用户Id
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper
						.readInfomation(mContext, 2)));
				param.add(new BasicNameValuePair("talkId", entity.talkId + ""));
				param.add(new BasicNameValuePair("praiseUserId", SharedPreferencesKeeper
						.readInfomation(mContext, 2)));
				String result = HttpUtil.doPostWithSign(url, param, mContext);
				return result;
			}

			// onPostExecute runs on the main thread, which is where the entity flag and the
			// adapter refresh have to change.
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (!"0".equals(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						String code = obj.getString("code");

						if ("0".equals(code)) {
							if (entity.isSupport) {
								entity.isSupport = false;
								adapter.notifyDataSetChanged();
							} else {
								entity.isSupport = true;
								adapter.notifyDataSetChanged();
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastDialog.showToast(mContext, "数据异常");
					}
				} else {
					ToastDialog.showToast(mContext, "系统繁忙，稍后再试");
				}
			}
		}.execute();
	}

	/**
	 * 评论接口
	 */
	private void comment(final int positions, final EditText msg_edit, final int type, final int firstId, final String firstName) {
		// The request is sent as the stored user, with firstId as the receiver. On success the new
		// comment is built locally rather than reloaded, so the row updates without fetching the
		// post again.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {

				// 评论的提交地址
				String url = "http://api.jobs.example/talkReply/saveTalkReply.do";
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper
						.readInfomation(mContext, 2)));
				param.add(new BasicNameValuePair("talkId", list.get(positions).talkId + ""));
				param.add(new BasicNameValuePair("replyUserId", SharedPreferencesKeeper
						.readInfomation(mContext, 2)));
				param.add(new BasicNameValuePair("receiveUserId", firstId + "")); // 0: a comment on the post
				param.add(new BasicNameValuePair("replyContent", msg_edit.getText().toString()));
				String result = HttpUtil.doPostWithSign(url, param, mContext);
				return result;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (!"0".equals(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						String code = obj.getString("code");

						if ("0".equals(code)) {
							// The current user is set as the first author and the reply target as
							// the second; for a top-level comment firstName is null, so the new
							// line renders as a plain comment.
							CommentEntity commentEntity = new CommentEntity();
							commentEntity.firstName = SharedPreferencesKeeper.readInfomation(mContext, 10);
							commentEntity.firstId = Integer.parseInt(SharedPreferencesKeeper.readInfomation(mContext, 2));
							// The text is read into the entity before the field is cleared two
							// steps later; clearing it first would store an empty comment.
							commentEntity.commentContent = msg_edit.getText().toString();
							commentEntity.secondId = firstId;
							commentEntity.secondName = firstName;
							list.get(positions).commentList.add(commentEntity);
							msg_edit.setText("");
							adapter.notifyDataSetChanged();
							// Once a send succeeds, the shared input and the keyboard are closed;
							// after a failure both stay open so the text can be sent again.
							if (activity.bottom_input.getVisibility() == View.VISIBLE) {
								activity.bottom_input.setVisibility(View.GONE);
							}
							Util.hideSoftKeyboard(mContext, msg_edit);

						}

					} catch (JSONException e) {
						e.printStackTrace();
						ToastDialog.showToast(mContext, "数据异常");
					}
				} else {
					ToastDialog.showToast(mContext, "系统繁忙，稍后再试");
				}
			}
		}.execute();
	}

}
