/*
 * Shows a paged feed of posts, each with its replies, likes, photos and poster, in a
 * pull-to-refresh list, along with an emoji panel for a bottom input bar. initView wires up the
 * header, footer, adapter and listeners. initData then posts a page request on an AsyncTask and
 * parses the JSON reply into FriendCircleItemEntity objects, which either replace or extend list.
 * First creation, pull-to-refresh and a successful return from the publish screen all load page 1,
 * while scrolling to the footer requests the next page. The shared fields index, isLoading,
 * scrollEnd and curDataState coordinate these paths, so scroll loads don't overlap and a failed
 * page load rolls the page number back.
 */
package teacher.com.cn.company.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import teacher.com.cn.AppManager;
import teacher.com.cn.BaseFragment;
import teacher.com.cn.R;
import teacher.com.cn.UIHelper;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.FacePageUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.ToastDialog;
import teacher.com.cn.common.util.Util;
import teacher.com.cn.common.view.CircleImageView;
import teacher.com.cn.common.view.CirclePageIndicator;
import teacher.com.cn.common.view.PullToRefreshListView;
import teacher.com.cn.company.CompanyMainActivity;
import teacher.com.cn.company.adapter.ShuoshuoAdapter;
import teacher.com.cn.user.activity.EditShuoShuoActivity;
import teacher.com.cn.user.activity.MyTrendsActivity;
import teacher.com.cn.user.entity.CommentEntity;
import teacher.com.cn.user.entity.FriendCircleItemEntity;
import teacher.com.cn.user.entity.ShuoPhotoEntity;
import teacher.com.cn.user.entity.SupportEntity;
import teacher.com.cn.user.entity.UserEntity;

/**
 * 说说（朋友圈）列表界面
 * 
 */
public class CompanyTabFourFragment extends BaseFragment implements
		View.OnClickListener, AbsListView.OnScrollListener,
		PullToRefreshListView.OnRefreshListener {
	/**
	 * Root view inflated in onCreateView; initView finds every child view through it, so it has to
	 * be set first.
	 */
	private View view;
	private PullToRefreshListView mListView;
	private TextView comm_top_bar_mid_text;
	private JSONArray circleList = new JSONArray();
	/**
	 * Items shown by the adapter. Init and refresh clear and refill it, scroll loads append to it,
	 * and each change is followed by notifyDataSetChanged.
	 */
	private ArrayList<FriendCircleItemEntity> list = new ArrayList<FriendCircleItemEntity>();
	private TextView comm_top_bar_right_btn;
	private CompanyMainActivity activity;
	private View footer_view;
	private TextView footer_textview;
	private ProgressBar footer_progressbar;
	/**
	 * Page number of the last page requested by scrolling. It starts at 1, is incremented before a
	 * scroll load and is decremented (never below 1) when that load fails, so the next attempt
	 * asks for the same page again.
	 */
	private int index = 1;
	/**
	 * Set in onPreExecute and cleared in onPostExecute; onScrollStateChanged checks it so a second
	 * page load doesn't start while one is running.
	 */
	private boolean isLoading = false;
	/**
	 * Set when the footer is the last visible row; cleared after a successful scroll load or when
	 * the position lookup throws.
	 */
	private boolean scrollEnd = false;
	/**
	 * Holds the default 0 until a load or a scroll to the footer sets it.
	 * UIHelper.LISTVIEW_DATA_FULL stops scroll-triggered loads until a successful load sets it
	 * back to LISTVIEW_DATA_MORE.
	 */
	private int curDataState;
	private FacePageUtil facePageUtil;
	private EditText msg_edit;
	private ViewPager vp_contains;
	private CirclePageIndicator indicator;
	public RelativeLayout bottom_input;
	public RelativeLayout emoj_layout;
	public TextView send_btn;
	private ImageView emoj_view;
	private ShuoshuoAdapter adapter;
	private Context mContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		// Because of this cast, the fragment can only be attached to CompanyMainActivity;
		// onScrollStateChanged relies on that activity's tab_lay field.
		this.activity = (CompanyMainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.user_fragment_four, null);
		// initView must run before initData, because initData writes to footer_textview, mListView
		// and adapter, all of which initView creates.
		initView();
		initData(UIHelper.LISTVIEW_ACTION_INIT);
		return view;
	}

	private void initView() {
		mListView = (PullToRefreshListView) view.findViewById(R.id.listview);
		comm_top_bar_mid_text = (TextView) view
				.findViewById(R.id.comm_top_bar_mid_text);
		view.findViewById(R.id.comm_top_bar_left_btn).setVisibility(View.GONE);
		comm_top_bar_right_btn = (TextView) view
				.findViewById(R.id.comm_top_bar_right_btn);
		comm_top_bar_right_btn.setVisibility(View.VISIBLE);
		comm_top_bar_right_btn.setBackgroundResource(R.drawable.publish);
		comm_top_bar_mid_text.setText(getResources().getString(
				R.string.user_four_tit));

		bottom_input = (RelativeLayout) view.findViewById(R.id.bottom_input);
		send_btn = (TextView) view.findViewById(R.id.send_btn);

		View headView = View.inflate(mContext, R.layout.listview_head, null);
		CircleImageView head_img = (CircleImageView) headView.findViewById(R.id.iv_head_img);
		
		// The header loads an image from the value stored under key 13 only when that value is
		// non-empty; a failed load falls back to user_default.
		if (!SharedPreferencesKeeper.readInfomation(mContext,
				13).equals("")) {
			Picasso.with(mContext)
					.load(SharedPreferencesKeeper.readInfomation(mContext,
							13))
					.error(R.drawable.user_default).into(head_img);
		}
		
		TextView name = (TextView) headView.findViewById(R.id.name);
		name.setText(SharedPreferencesKeeper.readInfomation(mContext,10));
		head_img.setOnClickListener(this);
		
		mListView.addHeaderView(headView);
		// The footer doubles as the load-more indicator. Its text and progress bar reflect
		// curDataState, and onScrollStateChanged compares its position with the last visible row
		// to detect the end of the list.
		footer_view = LayoutInflater.from(activity).inflate(
				R.layout.listview_footer, null);
		footer_textview = (TextView) footer_view
				.findViewById(R.id.listview_foot_more);
		footer_progressbar = (ProgressBar) footer_view
				.findViewById(R.id.listview_foot_progress);
		mListView.addFooterView(footer_view);
		mListView.setOnScrollListener(this);
		mListView.setOnRefreshListener(this);

		List<String> jsonList = new ArrayList<String>();
		for (int i = 0; i < circleList.length(); i++) {
			try {
				jsonList.add(circleList.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String array[] = jsonList.toArray(new String[jsonList.size()]);

		adapter = new ShuoshuoAdapter(mContext, this, list,array);
		mListView.setAdapter(adapter);

		comm_top_bar_right_btn.setOnClickListener(this);

		emoj_view = (ImageView) view.findViewById(R.id.emoj_view);
		emoj_view.setOnClickListener(this);
		emoj_layout = (RelativeLayout) view.findViewById(R.id.emoj_layout);
		indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		vp_contains = (ViewPager) view.findViewById(R.id.vp_contains);
		msg_edit = (EditText) view.findViewById(R.id.msg_edit);

		// Built from the emoji panel, pager, indicator and edit field found above, so it has to
		// come after those lookups.
		facePageUtil = new FacePageUtil(mContext, emoj_layout, vp_contains,
				indicator, msg_edit);
		facePageUtil.initFacePage();
	}

	@Override
	public void onClick(View v) {
		Intent in;
		switch (v.getId()) {
		case R.id.comm_top_bar_right_btn:
			in = new Intent(mContext, EditShuoShuoActivity.class);
			// Request code 1000 is matched in onActivityResult, which reloads the feed when
			// EditShuoShuoActivity returns RESULT_OK.
			startActivityForResult(in, 1000);
			break;
		case R.id.emoj_view:
			// Toggles the emoji panel. Opening it hides the soft keyboard and shows the input bar;
			// closing it only hides the panel and leaves bottom_input as it is.
			if (emoj_layout.getVisibility() == View.GONE) {
				emoj_layout.setVisibility(View.VISIBLE);
				Util.hideSoftKeyboard(mContext, view);
				bottom_input.setVisibility(View.VISIBLE);
			} else {
				emoj_layout.setVisibility(View.GONE);
			}
			break;
		case R.id.iv_head_img:
			Intent intent = new Intent(mContext, MyTrendsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return for request 1000 reloads. index is reset first, so later scroll
		// loads continue from page 2.
		if (requestCode == 1000 && resultCode == UIHelper.RESULT_OK) {
			index = 1;
			initData(UIHelper.LISTVIEW_ACTION_INIT);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Every scroll state change closes the input bar and keyboard and shows the activity's tab
		// bar. The event is then forwarded to mListView, since this fragment replaced it as the
		// list's scroll listener.
		if (bottom_input.getVisibility() == View.VISIBLE) {
			bottom_input.setVisibility(View.GONE);
		}
		Util.hideSoftKeyboard(mContext, view);
		activity.tab_lay.setVisibility(View.VISIBLE);
		mListView.onScrollStateChanged(view, scrollState);
		// With no items loaded, the end-of-list check is skipped, so an empty feed never triggers
		// paging.
		if (list.size() == 0) {
			return;
		}
		try {
			// Reaching the footer marks more data as wanted unless the feed is already FULL. Any
			// exception from the position lookup clears scrollEnd instead of leaving the listener.
			if (view.getPositionForView(footer_view) == view
					.getLastVisiblePosition()) {
				if (curDataState != UIHelper.LISTVIEW_DATA_FULL) {
					curDataState = UIHelper.LISTVIEW_DATA_MORE;
				}
				// 计算底部，当scrollEnd为false的时候
				scrollEnd = true;
			}
		} catch (Exception e) {
			scrollEnd = false;
		}

		// Example: with index 2 and the footer visible, index becomes 3 and page 3 is requested;
		// if that load fails, onLoadFailed puts index back to 2.
		if (scrollEnd
				&& (curDataState == UIHelper.LISTVIEW_DATA_MORE && !isLoading)) {
			isLoading = true;
			mListView.setTag(UIHelper.LISTVIEW_DATA_LOADING);
			footer_textview.setText("载入中...");
			footer_progressbar.setVisibility(View.VISIBLE);
			index++;
			initData(UIHelper.LISTVIEW_ACTION_SCROLL);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Forwarded for the same reason as in onScrollStateChanged.
		mListView.onScroll(view, firstVisibleItem, visibleItemCount,
				totalItemCount);
	}

	@Override
	public void onRefresh() {
		// Refresh always fetches page 1; index is reset to 1 only if that request succeeds.
		initData(UIHelper.LISTVIEW_ACTION_REFRESH);
	}

	private void initData(final int listview_action) {
		// No request is made without a network connection. The decrement undoes the increment that
		// onScrollStateChanged makes before a scroll load, and the clamp keeps index at least 1.
		if (!AppManager.isNetworkConnected(activity)) {
			curDataState = UIHelper.LISTVIEW_DATA_MORE;
			footer_textview.setText("网络无连接");
			isLoading = false;
			if (listview_action == UIHelper.LISTVIEW_ACTION_REFRESH) {
				mListView.onRefreshComplete("最近更新："
						+ new Date().toLocaleString());
				mListView.setSelection(0);
			}
			index--;
			if (index < 1) {
				index = 1;
			}
		} else {
			// Paired with hideProgressDialog in onPostExecute, which runs for every outcome of the
			// request.
			showProgressDialog(mContext, "正在加载数据");
			new AsyncTask<Void, Void, String>() {
				protected void onPreExecute() {
					isLoading = true;
				};

				@Override
				protected String doInBackground(Void... params) {
					String url = "http://server.example/talkCircle/getTalkCircleListByPage.do";
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("userId",
							SharedPreferencesKeeper.readInfomation(mContext,
									2)));
					// Init and refresh always ask for page 1 whatever index holds; only scroll
					// loads send index. The page size comes from UIHelper.PAGE_SIZE.
					if (listview_action == UIHelper.LISTVIEW_ACTION_REFRESH
							|| listview_action == UIHelper.LISTVIEW_ACTION_INIT) {
						param.add(new BasicNameValuePair("pageNo", "1"));
					} else {
						param.add(new BasicNameValuePair("pageNo", index + ""));
					}
					param.add(new BasicNameValuePair("pageSize", UIHelper.PAGE_SIZE + ""));
					// Runs on the AsyncTask's background thread; the returned string reaches
					// onPostExecute on the UI thread.
					String result = HttpUtil.doPost(url, param, mContext);
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					hideProgressDialog();
					isLoading = false;
					// A result of "0" from HttpUtil.doPost is treated as a failed request.
					// Anything else is parsed as a JSON object whose integer code is 0 on success.
					if (!"0".equals(result)) {
						try {
							JSONObject object = new JSONObject(result);
							int code = object.getInt("code");
							if (code == 0) {
								JSONArray data = object.getJSONArray("data");
								// count and time are read but not kept; reading them still makes a
								// reply without these keys fail with a JSONException.
								object.getInt("count");
								object.getString("time");
								// Items are parsed into temp first, so a JSONException in any item
								// leaves list untouched and drops the whole page through the catch
								// below.
								List<FriendCircleItemEntity> temp = new ArrayList<FriendCircleItemEntity>();
								for (int i = 0; i < data.length(); ++i) {
									JSONObject json = data.getJSONObject(i);
									FriendCircleItemEntity entity = new FriendCircleItemEntity();
									entity.talkId = json.getInt("talkId");
									entity.userId = json.getInt("userId");
									entity.content = json
											.getString("talkContent");
									entity.time = json.getString("createDate");
									entity.updateTime = json
											.getString("updateDate");
									entity.talkStatus = json
											.getInt("talkStatus");
									JSONArray talkReplyList = json
											.getJSONArray("talkReplyList");
									for (int j = 0; j < talkReplyList.length(); ++j) {
										JSONObject replyJson = talkReplyList
												.getJSONObject(j);
										CommentEntity commentEntity = new CommentEntity();

										commentEntity.replyId = replyJson
												.getInt("replyId");
										commentEntity.talkId = replyJson
												.getInt("talkId");
										commentEntity.userId = replyJson
												.getInt("userId");
										commentEntity.secondId = replyJson
												.getInt("receiveUserId");
										commentEntity.firstId = replyJson
												.getInt("replyUserId");
										commentEntity.commentContent = replyJson
												.getString("replyContent");
										commentEntity.replyDate = replyJson
												.getString("replyDate");
										commentEntity.secondName = replyJson
												.getString("receiveUserName");
										commentEntity.firstName = replyJson
												.getString("replyUserName");
										entity.commentList.add(commentEntity);
									}
									JSONArray talkPraiseList = json.getJSONArray("talkPraiseList");
									for (int j = 0; j < talkPraiseList.length(); ++j) {
										JSONObject praiseJson = talkPraiseList.getJSONObject(j);
										SupportEntity supportEntity = new SupportEntity();
										supportEntity.id = praiseJson.getInt("id");
										supportEntity.talkId = praiseJson.getInt("talkId");
										supportEntity.userId = praiseJson.getInt("userId");
										supportEntity.praiseUserId = praiseJson.getInt("praiseUserId");
										supportEntity.praiseUserName = praiseJson.getString("praiseUserName");	
										// isSupport becomes true when any like on this post has a
										// praiseUserId equal to the value stored under key 2, the
										// same value sent as userId in the request.
										if(supportEntity.praiseUserId == Integer.parseInt(SharedPreferencesKeeper.readInfomation(mContext,2))){
											entity.isSupport = true;
										}								
										entity.supportName.add(supportEntity);
									}
									
									//进行说说图片集合底层数据处理
									JSONArray talkPhotoList = json.getJSONArray("talkPhotoList");
									for (int j = 0; j < talkPhotoList.length(); ++j) {
										JSONObject photoJson = talkPhotoList.getJSONObject(j);
										ShuoPhotoEntity shuoPhotoEntity = new ShuoPhotoEntity();
										shuoPhotoEntity.id = photoJson.getInt("id");
										shuoPhotoEntity.talkId = photoJson.getInt("talkId");
										shuoPhotoEntity.userId = photoJson.getInt("userId");
										shuoPhotoEntity.photo = photoJson.getString("photo");
										shuoPhotoEntity.photoMin = photoJson.getString("photoMin");
										shuoPhotoEntity.photoMax = photoJson.getString("photoMax");
										shuoPhotoEntity.uploadDate = photoJson.getString("uploadDate");
										entity.pictures.add(shuoPhotoEntity);
									}
									
									// The poster's fields are written into the entity's existing
									// UserEntity object instead of replacing it.
									JSONObject myUsers = json.getJSONObject("myUsers");
									UserEntity user = entity.user;
									user.id = myUsers.getInt("userId");
									user.userName = myUsers.getString("userName");
									user.email = myUsers.getString("email");
									user.password = myUsers.getString("password");
									user.mobile = myUsers.getString("mobile");
									user.headPic = myUsers.getString("userPhoto");
									user.loginCount = myUsers.getInt("loginCount");
									user.registerDate = myUsers.getString("registerDate");
									user.lastLoginDate = myUsers.getString("lastLoginDate");
									user.deviceInfo = myUsers.getString("deviceInfo");
									
									temp.add(entity);
								}
								// Init and refresh replace the list and scroll back to the top.
								// Scroll appends and clears scrollEnd, so the next arrival at the
								// footer can trigger another page.
								switch (listview_action) {
								case UIHelper.LISTVIEW_ACTION_INIT:
								case UIHelper.LISTVIEW_ACTION_REFRESH:
									index = 1;
									list.clear();
									list.addAll(temp);
									adapter.notifyDataSetChanged();
									mListView.onRefreshComplete("最近更新："
											+ new Date().toLocaleString());
									mListView.setSelection(0);
									break;
								case UIHelper.LISTVIEW_ACTION_SCROLL:
									footer_progressbar
											.setVisibility(View.GONE);
									list.addAll(temp);
									adapter.notifyDataSetChanged();
									scrollEnd = false;
									break;
								}
								// A successful load always resets the footer to more-available,
								// even when the page held fewer than PAGE_SIZE items. Only a code
								// 1 reply with the no-data message marks the feed FULL.
								curDataState = UIHelper.LISTVIEW_DATA_MORE;
								footer_textview.setText("加载更多");
								footer_progressbar.setVisibility(View.GONE);
							} else if (code == 1) {
								String msg = object.getString("msg");
								// onLoadFailed runs before the FULL state is set, because for
								// scroll loads it rolls back index and resets the footer text to
								// 加载更多. The lines after it then overwrite that text with 已全部加载.
								onLoadFailed(listview_action);
								if ("暂无数据".equals(msg)) {
									curDataState = UIHelper.LISTVIEW_DATA_FULL;
									footer_textview.setText("已全部加载");
									footer_progressbar.setVisibility(View.GONE);
								}
							} else {
								onLoadFailed(listview_action);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							onLoadFailed(listview_action);
							ToastDialog.showToast(mContext, "数据异常");
						}
					} else {
						onLoadFailed(listview_action);
						ToastDialog.showToast(mContext, "系统繁忙，稍后再试");
					}
				}
			}.execute();
		}
	}

	/**
	 * Cleans up after a failed load. Refresh ends the pull-to-refresh state; scroll rolls back the
	 * page number (clamped at 1) and resets the footer. An init failure changes nothing here, so
	 * the list stays as it was.
	 */
	private void onLoadFailed(int listview_action) {
		if (listview_action == UIHelper.LISTVIEW_ACTION_REFRESH) {
			mListView.onRefreshComplete("最近更新："
					+ new Date().toLocaleString());
		} else if (listview_action == UIHelper.LISTVIEW_ACTION_SCROLL) {
			index--;
			if (index < 1) {
				index = 1;
			}
			footer_textview.setText("加载更多");
			footer_progressbar.setVisibility(View.GONE);
		}
	}
}
