/*
 * Shows one friend-circle post passed in as the "entity" extra. Its author, text and time fill a
 * list header, and a ShuoShuoDetailAdapter fills the list below. A text box with an emoji pager
 * lets the user reply. Sending posts the reply with the stored user id, and on code 0 it appends a
 * locally built CommentEntity to entity.commentList and refreshes the adapter instead of reloading
 * from the server. Scrolling the list hides both the keyboard and the emoji panel.
 */
package teacher.com.cn.user.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.FacePageUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.ToastDialog;
import teacher.com.cn.common.util.Util;
import teacher.com.cn.common.view.CirclePageIndicator;
import teacher.com.cn.common.view.PullToRefreshListView;
import teacher.com.cn.user.adapter.ShuoShuoDetailAdapter;
import teacher.com.cn.user.entity.CommentEntity;
import teacher.com.cn.user.entity.FriendCircleItemEntity;

/**
 * 说说详情页面
 */
public class ShuoShuoDetailActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	/**
	 * Set to the activity itself in onCreate before initView.
	 */
	private Context mContext;

	private PullToRefreshListView listView;

	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_mid_text;

	/**
	 * Ties emoj_layout, the pager, the indicator and msg_edit together; it is built only after all
	 * four views have been found.
	 */
	private FacePageUtil facePageUtil;

	private EditText msg_edit;
	private ImageView emoj_view;
	private TextView send_btn;
	private RelativeLayout emoj_layout;

	private View headView;
	private CirclePageIndicator indicator;
	private ViewPager vp_contains;

	/**
	 * Read from the "entity" extra in initView and dereferenced right away, so the launching
	 * intent must carry it; comment() later uses its talkId and commentList.
	 */
	private FriendCircleItemEntity entity;
	private ShuoShuoDetailAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shuoshuo_detail);
		mContext = this;
		initView();
	}

	private void initView() {
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		msg_edit = (EditText) findViewById(R.id.msg_edit);
		emoj_view = (ImageView) findViewById(R.id.emoj_view);
		send_btn = (TextView) findViewById(R.id.send_btn);

		comm_top_bar_mid_text.setText("说说详情");
		headView = View.inflate(mContext, R.layout.shuoshuo_detail_head, null);
		entity = (FriendCircleItemEntity) getIntent().getSerializableExtra("entity");
		((TextView) headView.findViewById(R.id.name)).setText(entity.user.userName);
		((TextView) headView.findViewById(R.id.content)).setText(entity.content);
		((TextView) headView.findViewById(R.id.tv_time)).setText(entity.time);
		// The header is added before setAdapter, because older ListView versions throw
		// IllegalStateException if a header is added after the adapter is set.
		listView.addHeaderView(headView);
		adapter = new ShuoShuoDetailAdapter(this);
		listView.setAdapter(adapter);
		
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		vp_contains = (ViewPager) findViewById(R.id.vp_contains);
		emoj_layout = (RelativeLayout) findViewById(R.id.emoj_layout);

		facePageUtil = new FacePageUtil(mContext,emoj_layout,vp_contains,indicator,msg_edit);
		facePageUtil.initFacePage();
		
		comm_top_bar_left_btn.setOnClickListener(this);
		emoj_view.setOnClickListener(this);
		listView.setOnScrollListener(this);
		send_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		case R.id.emoj_view:
			// Opening the emoji panel also hides the keyboard so the two do not compete for space;
			// closing the panel does not bring the keyboard back.
			if (emoj_layout.getVisibility() == View.GONE) {
				emoj_layout.setVisibility(View.VISIBLE);
				Util.hideSoftKeyboard(mContext, msg_edit);
			} else {
				emoj_layout.setVisibility(View.GONE);
			}
			break;
		case R.id.send_btn:
			// Only exactly empty text is rejected; text made only of spaces passes and is sent.
			if ("".equals(msg_edit.getText().toString())) {
				ToastDialog.showToast(mContext, "不能发送空内容");
			} else {
				// The progress dialog shown here is hidden in onPostExecute on every path.
				showProgressDialog(mContext, "正在发送");
				comment();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scroll-state change, including the return to idle, hides the keyboard and the emoji
		// panel.
		Util.hideSoftKeyboard(mContext, msg_edit);
		emoj_layout.setVisibility(View.GONE);
	}

	/**
	 * 评论
	 */
	private void comment() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String url = "http://api.example/talkReply/saveTalkReply.do";
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("userId",
						SharedPreferencesKeeper.readInfomation(mContext, 2)));
				param.add(new BasicNameValuePair("talkId", entity.talkId + ""));
				// receiveUserId is fixed at "0", while replyUserId is read from the same slot 2 as
				// userId.
				param.add(new BasicNameValuePair("receiveUserId", "0"));
				param.add(new BasicNameValuePair("replyUserId",
						SharedPreferencesKeeper.readInfomation(mContext, 2)));
				param.add(new BasicNameValuePair("replyContent", msg_edit.getText().toString()));
				String result = HttpUtil.doPostWithSign(url, param, mContext);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				hideProgressDialog();
				// A "0" result shows the busy toast; otherwise only code 0 adds the comment, and
				// any other code leaves the text in the box with no message.
				if (!"0".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						int code = object.getInt("code");
						if (code == 0) {
							// The local comment is built from slots 10 and 2, with slot 2 parsed
							// as an int, so no server round trip is needed to show it.
							CommentEntity commentEntity = new CommentEntity();
							commentEntity.firstName = SharedPreferencesKeeper.readInfomation(mContext, 10);
							commentEntity.firstId = Integer.parseInt(SharedPreferencesKeeper.readInfomation(mContext, 2));
							// The box text is read here before it is cleared two lines below;
							// reversing that order would store an empty comment.
							commentEntity.commentContent = msg_edit.getText().toString();
							entity.commentList.add(commentEntity);
							msg_edit.setText("");
							// Refreshing after the add to entity.commentList makes the new comment
							// appear under the header.
							adapter.notifyDataSetChanged();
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
