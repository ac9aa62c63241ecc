/*
 * Shows a paged feed of posts (text, photos, likes, replies and author details) in a
 * pull-to-refresh list, with a header holding the stored avatar and name, a footer for loading
 * more, and an emoji input panel. onCreateView builds the views and starts the first load. Pulling
 * down reloads page 1, bringing the footer into view fetches the next page, and a successful
 * return from the compose screen reloads from the start. Every load goes through initData, which
 * posts to the server on an AsyncTask and, back on the main thread, parses the reply into entities
 * that either replace or extend the list the adapter shows. The fields index, isLoading,
 * curDataState and scrollEnd are shared by the scroll listener and the load task, and together
 * decide whether another page may be requested.
 */
package teacher.com.cn.user.fragment;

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
import teacher.com.cn.common.view.CirclePageIndicator;
import teacher.com.cn.common.view.PullToRefreshListView;
import teacher.com.cn.user.activity.EditShuoShuoActivity;
import teacher.com.cn.user.activity.MainActivity;
import teacher.com.cn.user.activity.MyTrendsActivity;
import teacher.com.cn.user.adapter.ShuoshuoAdapter;
import teacher.com.cn.user.entity.CommentEntity;
import teacher.com.cn.user.entity.FriendCircleItemEntity;
import teacher.com.cn.user.entity.ShuoPhotoEntity;
import teacher.com.cn.user.entity.SupportEntity;
import teacher.com.cn.user.entity.UserEntity;

/** 动态 */
public class UserTabFourFragment extends BaseFragment implements View.OnClickListener,AbsListView.OnScrollListener,PullToRefreshListView.OnRefreshListener {
	private View view;
	private Context mContext;
	private TextView comm_top_bar_mid_text;
	private TextView comm_top_bar_right_btn;
	private PullToRefreshListView mListView;
	private ShuoshuoAdapter adapter;
	private JSONArray circleList = new JSONArray();
	/**
	 * Backing list shared with the adapter. Loads clear it or append to it in place, then call
	 * notifyDataSetChanged, so the adapter keeps the same reference.
	 */
	private ArrayList<FriendCircleItemEntity> list = new ArrayList<FriendCircleItemEntity>();
	/**
	 * Number of the page last requested, starting at 1. A scroll load increments it beforehand, a
	 * failed load steps it back (never below 1), and init and refresh loads reset it to 1.
	 */
	private int index = 1;
	public RelativeLayout bottom_input;
	private ImageView emoj_view;
	public RelativeLayout emoj_layout;		//表情布局
	private CirclePageIndicator indicator;	//指示器
	private ViewPager vp_contains;
	private EditText msg_edit;  
	private FacePageUtil facePageUtil;
	private MainActivity activity;
	public TextView send_btn;
	private View footer_view;
	private ProgressBar footer_progressbar;
	private TextView footer_textview; 
	/**
	 * Holds UIHelper.LISTVIEW_DATA_MORE or LISTVIEW_DATA_FULL. FULL blocks further scroll loads
	 * until a successful load or the no-network path sets it back to MORE.
	 */
	private int curDataState;
	/**
	 * True while a request is in flight; onScrollStateChanged checks it so a second page request
	 * is not started on top of the first.
	 */
	private boolean isLoading = false;
	/**
	 * Set when the footer is the last visible row; cleared after a successful scroll load or when
	 * the position lookup throws.
	 */
	private boolean scrollEnd = false;
	/**
	 * The cast throws ClassCastException if the host is any other activity, and
	 * onScrollStateChanged relies on it to reach tab_lay.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		this.activity = (MainActivity) activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.user_fragment_four, null);
		// initView must run first, because initData writes to footer_textview, mListView and
		// adapter, which are created there.
		initView();
		initData(UIHelper.LISTVIEW_ACTION_INIT);
		return view;
	}
	private void initView(){
		mListView = (PullToRefreshListView) view.findViewById(R.id.listview);
		comm_top_bar_mid_text = (TextView) view.findViewById(R.id. comm_top_bar_mid_text);
		view.findViewById(R.id.comm_top_bar_left_btn).setVisibility(View.GONE);
		comm_top_bar_right_btn = (TextView) view.findViewById(R.id.comm_top_bar_right_btn);
		comm_top_bar_right_btn.setVisibility(View.VISIBLE);
		comm_top_bar_right_btn.setBackgroundResource(R.drawable.publish);
		comm_top_bar_mid_text.setText(getResources().getString(R.string.user_four_tit));
		bottom_input = (RelativeLayout) view.findViewById(R.id.bottom_input);
		send_btn = (TextView) view.findViewById(R.id.send_btn);
		//监听图片
		View headView = View.inflate(mContext, R.layout.listview_head, null);
		ImageView head_img = (ImageView) headView.findViewById(R.id.iv_head_img);
		// The avatar is only requested when a stored value exists; if loading fails, Picasso shows
		// user_default instead.
		if(!SharedPreferencesKeeper.readInfomation(mContext, 13).equals("")){
			Picasso.with(mContext).load(SharedPreferencesKeeper.readInfomation(mContext, 13)).error(R.drawable.user_default).into(head_img);
		}
		TextView name = (TextView) headView.findViewById(R.id.name);
		name.setText(SharedPreferencesKeeper.readInfomation(mContext, 10));
		head_img.setOnClickListener(this);
		// Header and footer are added before setAdapter below, which older ListView versions
		// require.
		mListView.addHeaderView(headView);
		//添加底部栏
		footer_view = LayoutInflater.from(activity).inflate(R.layout.listview_footer, null);
		footer_textview = (TextView) footer_view.findViewById(R.id.listview_foot_more);
		footer_progressbar = (ProgressBar) footer_view.findViewById(R.id.listview_foot_progress);
		mListView.addFooterView(footer_view);
		mListView.setOnScrollListener(this);
		mListView.setOnRefreshListener(this);
		// Each element is read as a string; an element that fails is logged and skipped, so the
		// array can be shorter than circleList.
		List<String> jsonList = new ArrayList<String>();
		for(int i=0; i<circleList.length(); i++){
			try {
				jsonList.add(circleList.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String[] stringArray = jsonList.toArray(new String[jsonList.size()]);
		adapter = new ShuoshuoAdapter(mContext,this,list,stringArray);
		mListView.setAdapter(adapter);
		
		comm_top_bar_right_btn.setOnClickListener(this);
		emoj_view = (ImageView) view.findViewById(R.id.emoj_view);
		emoj_view.setOnClickListener(this);
		emoj_layout = (RelativeLayout) view.findViewById(R.id.emoj_layout);
		indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		vp_contains = (ViewPager) view.findViewById(R.id.vp_contains);
		msg_edit = (EditText) view.findViewById(R.id.msg_edit);
		// initFacePage runs only after the panel, pager, indicator and edit text have all been
		// looked up and passed in.
		facePageUtil = new FacePageUtil(mContext, emoj_layout, vp_contains, indicator, msg_edit);
		facePageUtil.initFacePage();
	}

	/**
	 * Request code 1000 is matched in onActivityResult. Hiding the emoji panel leaves bottom_input
	 * visible; showing it also hides the keyboard.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_right_btn:
			Intent in = new Intent(mContext, EditShuoShuoActivity.class);
			startActivityForResult(in, 1000);
			break;
		case R.id.emoj_view:
			if(emoj_layout.getVisibility() == View.GONE){
				emoj_layout.setVisibility(View.VISIBLE);
				Util.hideSoftKeyboard(mContext, view);
				bottom_input.setVisibility(View.VISIBLE);
			}else{
				emoj_layout.setVisibility(View.GONE);
			}
			break;
		case R.id.iv_head_img:
			Intent intent = new Intent(mContext, MyTrendsActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the compose screen triggers a reload, which resets the
		// page and replaces the whole list.
		if(requestCode == 1000 && resultCode == UIHelper.RESULT_OK){
			index = 1;
			initData(UIHelper.LISTVIEW_ACTION_INIT);
		}
	}
	
	
	/**
	 * Every scroll state change hides the input bar and keyboard, shows the host tab bar, and
	 * forwards the state to the list so its pull-to-refresh header can react.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(bottom_input.getVisibility() == View.VISIBLE){
			bottom_input.setVisibility(View.GONE);
		}
		//隐藏键盘
		Util.hideSoftKeyboard(mContext, view);
		activity.tab_lay.setVisibility(View.VISIBLE);
		mListView.onScrollStateChanged(view, scrollState);
		// An empty list means there is no next page to ask for, so the footer check is skipped.
		if(list.size()==0){
			return;
		}
		//判断是否滚动到底部
		try {
			// The footer is on screen when its adapter position equals the last visible position;
			// with a header, 10 items and the footer, that is position 11. If the lookup throws,
			// the end is treated as not reached.
			if (view.getPositionForView(footer_view) == view.getLastVisiblePosition()) {
				scrollEnd = true;
				// 设置正在加载
				if (curDataState != UIHelper.LISTVIEW_DATA_FULL) {
					curDataState = UIHelper.LISTVIEW_DATA_MORE;
				}
			}
		} catch (Exception e) {
			scrollEnd = false;
		}
		//当滚动条停止后并且在这个条件下非加载状态
		if (scrollEnd && curDataState == UIHelper.LISTVIEW_DATA_MORE && !isLoading) {
			isLoading = true;
			mListView.setTag(UIHelper.LISTVIEW_DATA_LOADING);
			footer_textview.setText("载入中...");
			footer_progressbar.setVisibility(View.VISIBLE);
			index++;
			initData(UIHelper.LISTVIEW_ACTION_SCROLL);
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// Forwarded so the pull-to-refresh list can track its position.
		mListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
	@Override
	public void onRefresh() {
		//加载最新数据
		initData(UIHelper.LISTVIEW_ACTION_REFRESH);
	}
	
	/** 数据加载*/
	private void initData(final int listview_action) {
		// 判断网络是否可用
		boolean isNetConnect = AppManager.isNetworkConnected(activity);
		// Without a network no request is made. The state returns to MORE so the next scroll can
		// retry, a pending refresh header is closed, and index is stepped back by one (not below
		// 1) to undo the increment made before a scroll load.
		if (!isNetConnect) {
			curDataState = UIHelper.LISTVIEW_DATA_MORE;
			footer_textview.setText("网络无连接");
			isLoading = false;
			if (listview_action == UIHelper.LISTVIEW_ACTION_REFRESH) {
				mListView.onRefreshComplete("最近更新：" + new Date().toLocaleString());
				mListView.setSelection(0);
			}
			if (--index < 1) {
				index = 1;
			}
			return;
		}else{
			// The progress dialog appears for every load, including scroll and refresh, and is
			// hidden first thing in onPostExecute.
			this.showProgressDialog(mContext, "正在加载数据");
			new AsyncTask<Void, Void, String>() {
				@Override
				protected void onPreExecute() {
					isLoading = true;
				}
				@Override
				protected String doInBackground(Void... param) {
					String url = "http://api.example/talkCircle/getTalkCircleListByPage.do";
					List<NameValuePair> param2 = new ArrayList<NameValuePair>();
					param2.add(new BasicNameValuePair("userId",SharedPreferencesKeeper.readInfomation(mContext, 2)));
					// Init and refresh always ask for page 1 whatever index holds; only scroll
					// loads use index.
					if(listview_action == UIHelper.LISTVIEW_ACTION_REFRESH||listview_action == UIHelper.LISTVIEW_ACTION_INIT){
						param2.add(new BasicNameValuePair("pageNo","1"));
					}else{
						param2.add(new BasicNameValuePair("pageNo",index+""));
					}
					param2.add(new BasicNameValuePair("pageSize", UIHelper.PAGE_SIZE + ""));
					String result = HttpUtil.doPost(url, param2, mContext);
					return result;
				}
				@Override
				protected void onPostExecute(String result) {
					hideProgressDialog();
					isLoading = false;
					boolean done = false;
					System.out.println(result);
					// A "0" result shows the busy toast. Otherwise, code 0 is parsed and code 1
					// with the no-data message marks the end. Any other code, or a parse error,
					// falls through to the cleanup block at the end.
					if("0".equals(result)){
						ToastDialog.showToast(mContext, "系统繁忙，稍后再试");
					}else{
						try {
							JSONObject object = new JSONObject(result);
							int code = object.getInt("code");
							if(code == 0){
								JSONArray data = object.getJSONArray("data");
								// If the reply lacks count or time, these calls throw
								// JSONException and the whole page is rejected with the data-error
								// toast.
								object.getInt("count");
								object.getString("time");
								// Items are collected in temp and only moved into list once the
								// whole array has parsed, so one malformed item leaves the
								// displayed list unchanged.
								List<FriendCircleItemEntity> temp = new ArrayList<FriendCircleItemEntity>();
								for(int i=0; i<data.length(); i++){
									JSONObject json = data.getJSONObject(i);
									FriendCircleItemEntity entity = new FriendCircleItemEntity();
									entity.talkId = json.getInt("talkId");
									entity.userId = json.getInt("userId");
									entity.content = json.getString("talkContent");
									entity.time = json.getString("createDate");
									entity.updateTime = json.getString("updateDate");
									entity.talkStatus = json.getInt("talkStatus");
									//评论
									JSONArray talkReplyList = json.getJSONArray("talkReplyList");
									for (int j = 0; j < talkReplyList.length(); j++) {
										JSONObject replyJson = talkReplyList.getJSONObject(j);
										CommentEntity commentEntity = new CommentEntity();
										commentEntity.replyId = replyJson.getInt("replyId");
										commentEntity.talkId = replyJson.getInt("talkId");
										commentEntity.userId = replyJson.getInt("userId");
										commentEntity.secondId = replyJson.getInt("receiveUserId");
										commentEntity.firstId = replyJson.getInt("replyUserId");
										commentEntity.commentContent = replyJson.getString("replyContent");
										commentEntity.replyDate = replyJson.getString("replyDate");
										commentEntity.secondName = replyJson.getString("receiveUserName");
										commentEntity.firstName = replyJson.getString("replyUserName");
										entity.commentList.add(commentEntity);
									}
									//点赞
									JSONArray talkPraiseList = json.getJSONArray("talkPraiseList");
									for(int j=0; j<talkPraiseList.length(); j++){
										JSONObject praiseJson = talkPraiseList.getJSONObject(j);
										SupportEntity supportEntity = new SupportEntity();
										supportEntity.id = praiseJson.getInt("id");
										supportEntity.talkId = praiseJson.getInt("talkId");
										supportEntity.userId = praiseJson.getInt("userId");
										supportEntity.praiseUserId = praiseJson.getInt("praiseUserId");
										supportEntity.praiseUserName = praiseJson.getString("praiseUserName");
										// Marks the post as liked by the current user when any
										// praise comes from the id stored under preference key 2,
										// the same value sent as userId.
										if(supportEntity.praiseUserId == Integer.parseInt(SharedPreferencesKeeper.readInfomation(mContext, 2))){
											entity.isSupport = true;
										}
										entity.supportName.add(supportEntity);
									}
									//图片列表
									JSONArray talkPhotoList = json.getJSONArray("talkPhotoList");
									for(int j=0;j<talkPhotoList.length();j++){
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
									//用户信息
									JSONObject myUsers = json.getJSONObject("myUsers");
									// Values are written into the UserEntity already held by
									// entity.user rather than into a new object.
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
								
								// Init and refresh replace the list and jump to the top, while a
								// scroll load appends; for example, 10 shown plus a page of 10
								// gives 20.
								switch (listview_action) {
								case UIHelper.LISTVIEW_ACTION_INIT:
								case UIHelper.LISTVIEW_ACTION_REFRESH:
									index = 1;
									list.clear();
									list.addAll(temp);
									adapter.notifyDataSetChanged();
									mListView.onRefreshComplete("最近更新："+ new Date().toLocaleString());
									mListView.setSelection(0);
									break;
								case UIHelper.LISTVIEW_ACTION_SCROLL:
									footer_progressbar.setVisibility(View.GONE);
									list.addAll(temp);
									adapter.notifyDataSetChanged();
									scrollEnd = false;
									break;
								}
								
								// Any successful page sets MORE, even one shorter than PAGE_SIZE,
								// so the end is only detected by a later code-1 reply.
								curDataState = UIHelper.LISTVIEW_DATA_MORE;// 设置当前状态为“非加载状态”
								footer_textview.setText("加载更多");// 加载完毕后显示加载更多
								footer_progressbar.setVisibility(View.GONE);// 加载完毕后隐藏进度条
								done = true;
							}else if(code == 1){
								// Only this exact message marks the end; a code 1 with any other
								// message leaves the state as it was and goes to the cleanup
								// block.
								if("暂无数据".equals(object.getString("msg"))){
									curDataState = UIHelper.LISTVIEW_DATA_FULL;// 设置当前状态为“数据全部加载完”
									footer_textview.setText("已全部加载");// 数据全部加载完后显示字眼改变
									footer_progressbar.setVisibility(View.GONE);// 数据全部加载完后隐藏进度条
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastDialog.showToast(mContext, "数据异常");
						}
					}
					// Failure cleanup: close the refresh header, undo the scroll page increment so
					// the next scroll retries the same page, and restore the footer text unless
					// all data has loaded.
					if (!done) {
						if (listview_action == UIHelper.LISTVIEW_ACTION_REFRESH) {
							mListView.onRefreshComplete("最近更新：" + new Date().toLocaleString());
						}
						if (listview_action == UIHelper.LISTVIEW_ACTION_SCROLL && --index < 1) {
							index = 1;
						}
						if (curDataState != UIHelper.LISTVIEW_DATA_FULL) {
							footer_textview.setText("加载更多");
						}
						footer_progressbar.setVisibility(View.GONE);
					}
				}
			}.execute();
		}
	}
}
