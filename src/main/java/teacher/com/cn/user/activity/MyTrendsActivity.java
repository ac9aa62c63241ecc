/*
 * Shows a user's own feed of posts with pictures, likes and replies, plus a top bar, an emoji
 * panel and a bottom input row. onCreate only calls initData, which fetches the first page in an
 * AsyncTask and parses each post into a FriendCircleItemEntity in list. The views, including the
 * adapter, are built by initView from that task's finally block, so the screen is wired only after
 * the response is parsed. Any scroll state change in the list hides the bottom input row and the
 * soft keyboard.
 */
package teacher.com.cn.user.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import org.json.JSONArray;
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
import teacher.com.cn.user.adapter.MyTrendsAdapter;
import teacher.com.cn.user.entity.CommentEntity;
import teacher.com.cn.user.entity.FriendCircleItemEntity;
import teacher.com.cn.user.entity.ShuoPhotoEntity;
import teacher.com.cn.user.entity.SupportEntity;

/**
 * The header layout is inflated with a null parent, which the lint suppression covers; the
 * activity is its own click and scroll listener.
 */
@SuppressLint("InflateParams")
public class MyTrendsActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {

	public RelativeLayout bottom_input;
	public TextView send_btn;
	private PullToRefreshListView mListView;
	private TextView comm_top_bar_mid_text;
	private Button comm_top_bar_left_btn, comm_top_bar_right_btn;
	private Context mContext;
	private EditText msg_edit;
	private ImageView emoj_view;
	private RelativeLayout emoj_layout;
	private CirclePageIndicator indicator;
	private ViewPager vp_contains;
	private FacePageUtil facePageUtil;
	/**
	 * Filled only by the parse loop in initData and handed by reference to the adapter that
	 * initView creates afterwards.
	 */
	private ArrayList<FriendCircleItemEntity> list = new ArrayList<FriendCircleItemEntity>();

	/**
	 * Replaced by the server's circleList array during parsing; initView turns each element into a
	 * string for the adapter, so before a response it stays empty.
	 */
	private JSONArray circleList = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_my_trends);
		mContext = this;
		initData();
	}

	/**
	 * Must run after parsing, because the adapter is created once from list and circleList as they
	 * stand at that moment.
	 */
	private void initView() {
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_right_btn = (Button) findViewById(R.id.comm_top_bar_right_btn);
		comm_top_bar_right_btn.setVisibility(View.VISIBLE);
		comm_top_bar_right_btn.setBackgroundResource(R.drawable.publish);
		comm_top_bar_mid_text.setText(R.string.my_trends_title);
		send_btn = (TextView) findViewById(R.id.send_btn);
		bottom_input = (RelativeLayout) findViewById(R.id.bottom_input);
		View head = View.inflate(mContext, R.layout.listview_head, null);
		mListView.addHeaderView(head);
		List<String> jsonList = new ArrayList<String>();
		// Elements that fail getString are skipped, so stringArray can be shorter than circleList.
		for(int i = 0; i < circleList.length(); i++){
			try {
				jsonList.add(circleList.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String[] stringArray = jsonList.toArray(new String[jsonList.size()]);
		mListView.setAdapter(new MyTrendsAdapter(mContext, list, stringArray));
		// 表情
		emoj_view = (ImageView) findViewById(R.id.emoj_view);
		emoj_view.setOnClickListener(this);
		emoj_layout = (RelativeLayout) findViewById(R.id.emoj_layout);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		vp_contains = (ViewPager) findViewById(R.id.vp_contains);
		msg_edit = (EditText) findViewById(R.id.msg_edit);
		// The emoji pager gets the layout, pager, indicator and edit box so that chosen faces can
		// be inserted into msg_edit.
		facePageUtil = new FacePageUtil(mContext, emoj_layout, vp_contains,
				indicator, msg_edit);
		facePageUtil.initFacePage();

		// 设置点击
		mListView.setOnScrollListener(this);
		comm_top_bar_right_btn.setOnClickListener(this);
		comm_top_bar_left_btn.setOnClickListener(this);
		comm_top_bar_right_btn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_right_btn:
			Intent intent = new Intent(mContext, EditShuoShuoActivity.class);
			startActivity(intent);
			break;
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		case R.id.emoj_view:
			// Opening the panel also hides the keyboard and shows the input row; closing it leaves
			// the input row as it is.
			if(emoj_layout.getVisibility() == View.GONE){
                emoj_layout.setVisibility(View.VISIBLE);
                Util.hideSoftKeyboard(mContext, mListView);
                bottom_input.setVisibility(View.VISIBLE);
			}else{
                emoj_layout.setVisibility(View.GONE);
			}

			break;
		default:
			break;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (bottom_input.getVisibility() == View.VISIBLE) {
			bottom_input.setVisibility(View.GONE);
		}
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	private void initData() {
		// The progress dialog is shown before the task starts and dismissed at the start of
		// onPostExecute, whatever the result.
		showProgressDialog(mContext, "正在获取数据");
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String url = "http://api.example/getUserCircle.do";
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				// Uses the userId extra when the starting intent carries one, otherwise the value
				// stored under key 2, so other users' feeds can be shown too; only page 1 is
				// requested.
				param.add(new BasicNameValuePair("userId",getIntent().hasExtra("userId") ? getIntent().getStringExtra("userId") : SharedPreferencesKeeper.readInfomation(mContext, 2)));
				param.add(new BasicNameValuePair("pageIndex", "1"));
				String queryResult = HttpUtil.doPost(url, param, mContext);
				return queryResult;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				hideProgressDialog();
				// A raw result of "0" is treated as a failed request: only a toast is shown and
				// initView is not called.
				if (!"0".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						String code = object.getString("code");
						// A non-"0" code skips parsing, but the finally block still builds the
						// views with an empty list.
						if ("0".equals(code)) {
							JSONObject json = object.getJSONObject("data");
							String circleId = json.getString("circleId");
							circleList = json.getJSONArray("circleList");
							for (int i = 0; i < circleList.length(); i++) {
								JSONObject jsonObject = circleList.getJSONObject(i);
								String writerId = jsonObject.getString("writerId");
								String writerName = jsonObject.getString("writerName");
								String writerPhoto = jsonObject.getString("writerPhoto");
								String issueTime = jsonObject.getString("issueTime");
								String issueContent = jsonObject.getString("issueContent");
								FriendCircleItemEntity entity = new FriendCircleItemEntity();
								entity.talkId = jsonObject.getInt("talkId");
								entity.user.userName = writerName;
								entity.time = issueTime;
								entity.content = issueContent;
								// The entity is added before its pictures, likes and replies are
								// read, so a JSONException part way through leaves a partly filled
								// post in list.
								list.add(entity);
								JSONArray issuePicList = jsonObject.getJSONArray("issuePicList");
								for (int j = 0; j < issuePicList.length(); j++) {
									JSONObject imgJson = issuePicList.getJSONObject(j);
									String minUrl = imgJson.getString("minUrl");
									String maxUrl = imgJson.getString("maxUrl");
									ShuoPhotoEntity shuoPhotoEntity = new ShuoPhotoEntity();
									// The thumbnail URL is used both as the displayed photo and as
									// photoMin.
									shuoPhotoEntity.photo = minUrl;
									shuoPhotoEntity.photoMin = minUrl;
									shuoPhotoEntity.photoMax = maxUrl;
									entity.pictures.add(shuoPhotoEntity);
								}
								JSONArray praseList = jsonObject.getJSONArray("praseList");
								for(int j= 0; j<praseList.length(); j++) {
									JSONObject praseJson = praseList.getJSONObject(j);
									String userId = praseJson.getString("userId");
									String userName = praseJson.getString("userName");
									// A like from the user stored under key 2 sets isSupport
									// instead of adding a name, so other likers fill supportName;
									// for example likes from that user and one other give
									// isSupport true and one SupportEntity.
									if (userId.equals(SharedPreferencesKeeper.readInfomation(mContext, 2))) {
										entity.isSupport = true; // 自己的赞显示为“我”
									} else {
										SupportEntity supportEntity = new SupportEntity();
										supportEntity.praiseUserName = userName;
										entity.supportName.add(supportEntity);
									}
								}
								JSONArray replyList = jsonObject.getJSONArray("replyList");
								for(int j = 0; j< replyList.length(); j++) {
									JSONObject replyJson = replyList.getJSONObject(j);
									String replyUserId = replyJson.getString("replyUserId");
									String replyUserName = replyJson.getString("replyUserName");
									String ByReplyUserId = replyJson.getString("ByReplyUserId");
									String ByReplyUserName = replyJson.getString("ByReplyUserName");
									String replyContent = replyJson.getString("replyContent");
									CommentEntity commentEntity = new CommentEntity();
									commentEntity.firstId = Integer.parseInt(replyUserId);
									commentEntity.secondId = Integer.parseInt(ByReplyUserId);
									commentEntity.firstName = replyUserName;
									// A target id of "0" marks a top-level reply, so secondName is
									// null and only the replier is shown; otherwise it names the
									// user being answered.
									commentEntity.secondName = "0".equals(ByReplyUserId) ? null : ByReplyUserName;
									commentEntity.commentContent = replyContent;
									entity.commentList.add(commentEntity);
								}
								String praseNum = jsonObject.getString("praseNum");
								String replyNum = jsonObject.getString("replyNum");
								
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastDialog.showToast(mContext, "数据异常");
					} finally {
						// Runs after both successful parsing and a JSONException, so the views are
						// built with whatever entries were parsed before the error.
						initView();
					}
				} else {
					ToastDialog.showToast(mContext, "系统繁忙，稍后再试");
				}
			}
		};
		task.execute();
	}
}
