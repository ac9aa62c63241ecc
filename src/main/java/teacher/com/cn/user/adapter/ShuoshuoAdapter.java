/*
 * Binds a list of friend-circle posts to list rows, each showing the author, avatar, text, time,
 * an image grid, like and comment counts and up to five inline comments. Taps on a row open the
 * photo preview, the detail screen or a user's trends page. Liking and commenting post to the
 * server on AsyncTasks, then change the entity in the shared list and call notifyDataSetChanged so
 * the row redraws. Comment entry reuses the fragment's bottom input and send button, whose
 * listener is replaced on every tap, and MainActivity's tab bar is hidden while typing and shown
 * again after a successful send.
 */
package teacher.com.cn.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import teacher.com.cn.common.util.ImgLoader;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.TextParser;
import teacher.com.cn.common.util.ToastDialog;
import teacher.com.cn.common.util.Util;
import teacher.com.cn.common.view.CommentGridView;
import teacher.com.cn.common.view.CustomProgressDlg;
import teacher.com.cn.common.view.RoundImageView;
import teacher.com.cn.user.activity.MainActivity;
import teacher.com.cn.user.activity.MyTrendsActivity;
import teacher.com.cn.user.activity.PhotoPreview;
import teacher.com.cn.user.activity.ShuoShuoDetailActivity;
import teacher.com.cn.user.entity.CommentEntity;
import teacher.com.cn.user.entity.FriendCircleItemEntity;
import teacher.com.cn.user.entity.SupportEntity;
import teacher.com.cn.user.fragment.UserTabFourFragment;

/**
 * Also serves as the click listener for the avatar and name views of every row.
 */
public class ShuoshuoAdapter extends BaseAdapter implements OnClickListener {
	private Context mContext;
	/**
	 * Holds the most recent progress dialog; showProgressDialog replaces it and hideProgressDialog
	 * dismisses it and sets it to null.
	 */
	CustomProgressDlg dialog;
	/**
	 * The same list object the caller passed in, so the entities that support and comment change
	 * are the caller's own.
	 */
	private ArrayList<FriendCircleItemEntity> list;
	private LayoutInflater inflater;
	private UserTabFourFragment fragment;
	/**
	 * Self-reference, so the anonymous AsyncTask callbacks can call notifyDataSetChanged on this
	 * adapter.
	 */
	private ShuoshuoAdapter adapter;
	private String[] stringArray;

	public ShuoshuoAdapter(Context mContext, UserTabFourFragment fragment,
			ArrayList<FriendCircleItemEntity> list, String[] stringArray) {
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		this.fragment = fragment;
		this.list = list;
		this.adapter = this;
		this.stringArray = stringArray;
	}

	/**
	 * Sets only the context and inflater; the list, fragment and adapter fields stay null with
	 * this constructor.
	 */
	public ShuoshuoAdapter(Context mContext) {
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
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
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated once and its child views are cached in a ViewHolder stored as the
		// tag; a recycled row reuses that holder, so every view below must be reset for the
		// current entity.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_main_item, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.headPic = (RoundImageView) convertView
					.findViewById(R.id.headpic);
			viewHolder.gridView = (CommentGridView) convertView
					.findViewById(R.id.image_gridView);
			viewHolder.comment_list_lay = (LinearLayout) convertView
					.findViewById(R.id.comment_list_lay);
			viewHolder.lay_support = (LinearLayout) convertView
					.findViewById(R.id.lay_support);
			viewHolder.tv_support = (TextView) convertView
					.findViewById(R.id.tv_support);
			viewHolder.lay_comment = (LinearLayout) convertView
					.findViewById(R.id.lay_comment);
			viewHolder.tv_comment = (TextView) convertView
					.findViewById(R.id.tv_comment);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.comment_number = (TextView) convertView
					.findViewById(R.id.comment_number);
			viewHolder.support_number = (TextView) convertView
					.findViewById(R.id.support_number);
			viewHolder.more_comment = (TextView) convertView
					.findViewById(R.id.more_comment);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final FriendCircleItemEntity entity = list
				.get(position);
		// The selected state is set in both branches because a recycled row may still carry the
		// previous entity's state.
		if (entity.isSupport) {
			viewHolder.tv_support.setSelected(true);
		} else {
			viewHolder.tv_support.setSelected(false);
		}
		// Duplicate likes are blocked locally through isSupport, so no request is sent when the
		// post is already liked.
		viewHolder.lay_support.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (entity.isSupport) {
					ToastDialog.showToast(mContext, "不能重复点赞");
				} else {
					support(entity);
				}

			}
		});
		viewHolder.lay_comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Shows the fragment's shared input bar, focuses its edit box, raises the keyboard
				// and hides the main tab bar.
				fragment.bottom_input.setVisibility(View.VISIBLE);
				final EditText msg_edit = (EditText) fragment.bottom_input
						.findViewById(R.id.msg_edit);
				msg_edit.requestFocus();
				Util.showSoftKeyboard(mContext, msg_edit);
				((MainActivity) mContext).tab_lay.setVisibility(View.GONE);
				// The send listener is replaced on each tap, so a send targets the post whose
				// comment button was tapped last; type 0 and firstId 0 mark a top-level comment.
				fragment.send_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only an exactly empty string is rejected, so text made of spaces is
						// still sent.
						if ("".equals(msg_edit.getText().toString())) {
							ToastDialog.showToast(mContext, "不能发送空内容");
						} else {
							showProgressDialog(mContext, "正在发送");
							comment(list.get(position), msg_edit, 0, 0,
									SharedPreferencesKeeper.readInfomation(
											mContext, 10));
						}

					}
				});
			}
		});
		ShuoShuoImageAdapter imgAdapter = new ShuoShuoImageAdapter(mContext,
				entity.pictures);
		viewHolder.gridView.setAdapter(imgAdapter);
		viewHolder.gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Here position is the tapped image index, not the row position; every photo path
				// gets the image base prefix so the preview can page through the full list.
				ArrayList<String> pathList = new ArrayList<String>();
				for (int i = 0; i < entity.pictures.size(); i++) {
					pathList.add("http://api.example/img" + entity.pictures.get(i).photo);
				}
				Intent intent = new Intent(mContext, PhotoPreview.class);
				intent.putExtra("type", 0);
				intent.putExtra("pos", position);
				intent.putStringArrayListExtra("pathList", pathList);
				mContext.startActivity(intent);
			}
		});
		// The avatar URL is the same prefix plus headPic, with user_default as the fallback
		// drawable.
		ImgLoader.getInstance().displayImg(
				"http://api.example/img" + entity.user.headPic, viewHolder.headPic,
				R.drawable.user_default);
		viewHolder.content.setText(entity.content);
		viewHolder.tv_time.setText(entity.time);
		viewHolder.name.setText(entity.user.userName);
		// The counts are the sizes of the entity's lists, turned into strings by concatenation.
		viewHolder.comment_number.setText(entity.commentList.size() + "");
		viewHolder.support_number.setText(entity.supportName.size() + "");
		// Recycled rows still hold the previous entity's comment views and "more" state, so both
		// are cleared before the loop.
		viewHolder.comment_list_lay.removeAllViews();
		viewHolder.more_comment.setVisibility(View.GONE);
		for (int i = 0; i < entity.commentList.size(); i++) {
			// The child count is checked before each add, so at most five comments are shown; with
			// seven comments, i is 5 when the count reaches 5, the "more" link opens the detail
			// screen and the loop stops, while with exactly five no link appears.
			if (viewHolder.comment_list_lay.getChildCount() > 4) {
				viewHolder.more_comment.setVisibility(View.VISIBLE);
				viewHolder.more_comment.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mContext.startActivity(new Intent(mContext,
								ShuoShuoDetailActivity.class).putExtra("entity", entity));
					}
				});
				break;
			} else {
				View view = View.inflate(mContext, R.layout.comment_item, null);
				TextView comment_content = (TextView) view
						.findViewById(R.id.comment_content);
				final String firstName = list.get(position).commentList.get(i).firstName;
				final int firstId = list.get(position).commentList.get(i).firstId;
				String content = list.get(position).commentList.get(i).commentContent;
				// A secondId of 0 marks a top-level comment rendered as "name：content"; otherwise
				// it is rendered as "name 回复 secondName：content".
				if (entity.commentList.get(i).secondId == 0) {
					TextParser parser = new TextParser();
					// The commenter's name is a blue clickable span that opens MyTrendsActivity
					// with that user's id as a string.
					parser.append(firstName, 14, mContext.getResources()
							.getColor(R.color.text_blue),
							new OnClickListener() {
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(mContext,
											MyTrendsActivity.class).putExtra("userId", firstId + "");
									mContext.startActivity(intent);
								}
							});
					// Tapping the comment text opens the input for a reply, sent with type 1 and
					// this commenter's id and name as the receiver.
					parser.append("：" + content, 14, mContext.getResources()
							.getColor(R.color.text_black),
							new OnClickListener() {
								public void onClick(View v) {
									fragment.bottom_input
											.setVisibility(View.VISIBLE);
									final EditText msg_edit = (EditText) fragment.bottom_input
											.findViewById(R.id.msg_edit);
									msg_edit.requestFocus();
									Util.showSoftKeyboard(mContext, msg_edit);
									((MainActivity) mContext).tab_lay
											.setVisibility(View.GONE);
									fragment.send_btn
											.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													if ("".equals(msg_edit.getText().toString())) {
														ToastDialog.showToast(mContext, "不能发送空内容");
													} else {
														showProgressDialog(mContext, "正在发送");
														comment(list.get(position),
																msg_edit, 1, firstId,
																firstName);
													}

												}
											});

								}
							});
					parser.parse(mContext, comment_content);
				} else {
					TextParser parser = new TextParser();
					String secondName = list.get(position).commentList.get(i).secondName;
					final int secondId = list.get(position).commentList.get(i).secondId;
					parser.append(firstName, 14, mContext.getResources()
							.getColor(R.color.text_blue),
							new OnClickListener() {
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(mContext,
											MyTrendsActivity.class).putExtra("userId", firstId + "");
									mContext.startActivity(intent);
								}
							});
					// The connecting word is plain text with no click handler.
					parser.append("回复", 14, mContext.getResources().getColor(
							R.color.text_black));
					// The replied-to name is blue and clickable and opens that user's trends page
					// by secondId.
					parser.append(secondName, 14, mContext.getResources()
							.getColor(R.color.text_blue),
							new OnClickListener() {
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(mContext,
											MyTrendsActivity.class).putExtra("userId", secondId + "");
									mContext.startActivity(intent);
								}
							});
					parser.append("：" + content, 14, mContext.getResources()
							.getColor(R.color.text_black),
							new OnClickListener() {
								public void onClick(View v) {
									fragment.bottom_input
											.setVisibility(View.VISIBLE);
									final EditText msg_edit = (EditText) fragment.bottom_input
											.findViewById(R.id.msg_edit);
									msg_edit.requestFocus();
									Util.showSoftKeyboard(mContext, msg_edit);
									((MainActivity) mContext).tab_lay
											.setVisibility(View.GONE);
									fragment.send_btn
											.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													if ("".equals(msg_edit.getText().toString())) {
														ToastDialog.showToast(mContext, "不能发送空内容");
													} else {
														showProgressDialog(mContext, "正在发送");
														comment(list.get(position),
																msg_edit, 1, firstId,
																firstName);
													}

												}
											});

								}
							});
					parser.parse(mContext, comment_content);
				}
				viewHolder.comment_list_lay.addView(view);
			}

		}
		// Tapping the post text opens the detail screen with the entity in a Bundle, which
		// putSerializable only accepts for a Serializable entity.
		viewHolder.content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						ShuoShuoDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("entity", entity);
				intent.putExtras(bundle);
				mContext.startActivity(intent);

			}
		});
		// Both views are routed to this adapter's own onClick, which switches on the view id.
		viewHolder.headPic.setOnClickListener(this);
		viewHolder.name.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headpic:
			break;
		case R.id.name:

			break;
		default:
			break;
		}

	}

	/**
	 * 点赞
	 */
	private void support(final FriendCircleItemEntity entity) {
		// The dialog is shown before the task starts, and onPostExecute hides it on the UI thread
		// whatever the outcome.
		showProgressDialog(mContext, "请稍后");
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String url = "http://api.example/talkPraise/saveTalkPraise.do";
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				// userId and praiseUserId are both the value stored under key 2, sent signed
				// through doPostWithSign.
				param.add(new BasicNameValuePair("userId",
						SharedPreferencesKeeper.readInfomation(mContext, 2)));
				param.add(new BasicNameValuePair("talkId", entity.talkId + ""));
				param.add(new BasicNameValuePair("praiseUserId",
						SharedPreferencesKeeper.readInfomation(mContext, 2)
								+ ""));
				String result = HttpUtil.doPostWithSign(url, param, mContext);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				hideProgressDialog();
				// A result of "0" from HttpUtil means the request failed and shows the busy toast;
				// any other result is parsed as JSON, and only code 0 changes state.
				if (!"0".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						int code = object.getInt("code");
						if (code == 0) {
							// Mirrors the server change locally: the post is marked liked and a
							// SupportEntity is appended, so support_number grows by one when the
							// row redraws.
							entity.isSupport = true;
							SupportEntity supportEntity = new SupportEntity();
							supportEntity.talkId = entity.talkId;
							supportEntity.praiseUserId = Integer
									.parseInt(SharedPreferencesKeeper
											.readInfomation(mContext, 2));
							supportEntity.praiseUserName = SharedPreferencesKeeper
									.readInfomation(mContext, 10);
							supportEntity.userId = Integer
									.parseInt(SharedPreferencesKeeper
											.readInfomation(mContext, 2));
							entity.supportName.add(supportEntity);
							adapter.notifyDataSetChanged();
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
	 * 评论
	 */
	private void comment(final FriendCircleItemEntity entity,
			final EditText msg_edit, final int type, final int firstId,
			final String firstName) {
		// The progress dialog is not shown here; each caller shows it before calling.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String url = "http://api.example/talkReply/saveTalkReply.do";
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("userId",
						SharedPreferencesKeeper.readInfomation(mContext, 2)));
				param.add(new BasicNameValuePair("talkId", entity.talkId + ""));
				// A reply (type 1) sends firstId as receiveUserId, while a top-level comment sends
				// "0"; both send the key 2 value as replyUserId.
				if (type == 1) {
					param.add(new BasicNameValuePair("replyUserId",
							SharedPreferencesKeeper.readInfomation(mContext, 2)));
					param.add(new BasicNameValuePair("receiveUserId", firstId
							+ ""));
				} else {
					param.add(new BasicNameValuePair("receiveUserId", "0"));
					param.add(new BasicNameValuePair("replyUserId",
							SharedPreferencesKeeper.readInfomation(mContext, 2)));
				}
				// The edit box text is read again here, on the background thread, when the request
				// is built.
				param.add(new BasicNameValuePair("replyContent", msg_edit.getText().toString()));
				String result = HttpUtil.doPostWithSign(url, param, mContext);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				hideProgressDialog();
				if (!"0".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						int code = object.getInt("code");
						if (code == 0) {
							// Builds the local comment with the current user as first and the
							// receiver as second; for a top-level send firstId is 0, so secondId
							// is 0 and the comment renders without a reply target.
							CommentEntity commentEntity = new CommentEntity();
							commentEntity.firstName = SharedPreferencesKeeper.readInfomation(mContext, 10);
							commentEntity.firstId = Integer.parseInt(SharedPreferencesKeeper.readInfomation(mContext, 2));
							commentEntity.commentContent = msg_edit.getText().toString();
							commentEntity.secondId = firstId;
							commentEntity.secondName = firstName;
							entity.commentList.add(commentEntity);
							// Clearing the text and redrawing come before the input bar and
							// keyboard are hidden and the tab bar is shown again.
							msg_edit.setText("");
							adapter.notifyDataSetChanged();
							if (fragment.bottom_input.getVisibility() == View.VISIBLE) {
								fragment.bottom_input.setVisibility(View.GONE);
							}
							Util.hideSoftKeyboard(mContext, msg_edit);
							((MainActivity) mContext).tab_lay.setVisibility(View.VISIBLE);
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
	 * Caches the child views of one row so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		private LinearLayout comment_list_lay;
		private TextView comment_number;
		private TextView name, support_number;
		private RoundImageView headPic;
		private CommentGridView gridView;
		private TextView content, tv_time, more_comment, tv_support,
				tv_comment;
		private LinearLayout lay_support, lay_comment;
	}

	/**
	 * 显示等待进度条
	 * 
	 * @param message
	 *            提示语句
	 */
	private void showProgressDialog(Context context, String message) {
		// Each call builds a fresh dialog and overwrites the field, so hideProgressDialog can only
		// dismiss the latest one.
		dialog = new CustomProgressDlg(context, R.style.MyDialog, message);
		if ((dialog != null) && (!dialog.isShowing()))
			try {
				// Any exception from show is printed and swallowed, leaving the request to go on
				// without a visible dialog.
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/** 清除进度条 */
	private void hideProgressDialog() {
		// Dismisses only a dialog that is showing, then clears the field so a later call does
		// nothing.
		if ((this.dialog != null) && (this.dialog.isShowing())) {
			try {
				this.dialog.dismiss();
				this.dialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
