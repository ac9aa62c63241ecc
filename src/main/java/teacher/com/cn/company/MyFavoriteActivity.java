/*
 * Shows a paged list of saved resumes, with pull-to-refresh and a footer that loads more entries.
 * loadPosNetData fetches page pos_pageIndex on a worker thread and turns each entry into a
 * PersonEntity. It posts a Message to handler whose what is the row count (or -1 on error) and
 * whose arg1 is the load action. handler runs on the main thread: it replaces or extends posList,
 * sets the footer state and clears pos_loading. onScrollStateChanged advances the page when the
 * footer comes into view, and onRefresh resets it to 1; both share pos_pageIndex,
 * pos_curLvDataState and pos_loading with the loader.
 */
package teacher.com.cn.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import teacher.com.cn.AppManager;
import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.UIHelper;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.CommonUtils;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.view.PullToRefreshListView;
import teacher.com.cn.company.adapter.CommUserAdapter;
import teacher.com.cn.user.entity.PersonEntity;

/**
 * 我的关注（收藏的简历）列表
 */
public class MyFavoriteActivity extends BaseActivity implements
		PullToRefreshListView.OnRefreshListener, AbsListView.OnScrollListener {
	private Activity activity;// 上下文环境

	private PullToRefreshListView user_comm_list;//收藏列表控件
	private TextView footer_textview;
	private ProgressBar footer_progressbar;
	private View footer_view;
	/**
	 * Page numbers start at 1: this is raised before a load-more, lowered again when that load
	 * fails or the device is offline, and reset on refresh.
	 */
	private int pos_pageIndex = 1;// 第几页
	/**
	 * Only UIHelper.LISTVIEW_DATA_MORE lets scrolling start another page; FULL and EMPTY stop
	 * further loads.
	 */
	private int pos_curLvDataState;// 记录当前需要刷新数据的状态
	private CommUserAdapter posAdapter;
	/**
	 * Stops overlapping load-more requests; it is set by the scroll handler and the worker thread
	 * and cleared by handler or by the offline path.
	 */
	private boolean pos_loading = false;// 正在加载中...
	/**
	 * Only changed inside handler on the main thread, so the adapter never sees it modified from
	 * the worker thread.
	 */
	private List<PersonEntity> posList = new ArrayList<PersonEntity>();//列表
	private TextView comm_top_bar_mid_text;
	private View have_no_data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_favorite_ui);
		activity = this;
		initView();
	}

	private void initView() {
		findViewById(R.id.comm_top_bar_left_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText(getString(R.string.my_attention));
		
		user_comm_list = (PullToRefreshListView) findViewById(R.id.user_list);
		footer_view = LayoutInflater.from(activity).inflate(
				R.layout.listview_footer, null);
		footer_textview = (TextView) footer_view
				.findViewById(R.id.listview_foot_more);
		footer_progressbar = (ProgressBar) footer_view
				.findViewById(R.id.listview_foot_progress);
		have_no_data = findViewById(R.id.have_no_data);
		user_comm_list.addFooterView(footer_view);
		user_comm_list.setOnRefreshListener(this);
		user_comm_list.setOnScrollListener(this);
		posAdapter = new CommUserAdapter(posList, activity,1);
		user_comm_list.setAdapter(posAdapter);
		// The first load requests page 1 with the INIT action, so the result replaces the list.
		loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_INIT);
		
		user_comm_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 and the footer are skipped; other rows map to posList index
				// position-1, so row 1 opens the first saved entry.
				if (position != 0 && view != footer_view){
					Intent intent = new Intent(activity, UserDetailActivity.class);
					intent.putExtra("posId", posList.get(position-1).getPostId());
					intent.putExtra("userName", posList.get(position-1).getUserName());
					intent.putExtra("userId", posList.get(position-1).getUserId());
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 *  显示加载数据方式
	 * @param pageIndex  加载第几页数据（请求时以pos_pageIndex为准）
	 * @param handler      返回handler
	 * @param listview_action   1：首次加载 ；2：下拉刷新；3：加载更多
	 */
public void loadPosNetData(final int pageIndex,final Handler handler,final int listview_action) {
		
		// When offline no request is made: the footer shows the message, a pending refresh is
		// closed, and the page is lowered to undo the increment made by a scroll, but never below
		// 1 (a load-more from page 2 to 3 goes back to 2; a refresh at 1 stays at 1).
		if (!AppManager.isNetworkConnected(activity)) {
			pos_curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
			footer_textview.setText("网络无连接");
			pos_loading = false;
			if (listview_action == UIHelper.LISTVIEW_ACTION_REFRESH) {
				user_comm_list.onRefreshComplete("最近更新："+new Date().toLocaleString());
				user_comm_list.setSelection(0);
			}
			pos_pageIndex--;
			if (pos_pageIndex < 1) {
				pos_pageIndex = 1;
			}
		} else {
			new Thread() {
				public void run() {
					pos_loading = true;
					// The message is obtained before the request so the finally block always
					// delivers a result carrying arg1.
					Message message = handler.obtainMessage();
					try {
						String url = "http://boss.jobsite.example/resumeFav/getResumeFavoriteListByPage.do";
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("userId", SharedPreferencesKeeper.readInfomation(activity, 2)));
						params.add(new BasicNameValuePair("pageNo", pos_pageIndex + ""));
						params.add(new BasicNameValuePair("pageSize", UIHelper.PAGE_SIZE + ""));
						String result = HttpUtil.doPost(url, params,activity);
						
						ArrayList<PersonEntity> temp = new ArrayList<PersonEntity>();
						// A result of "0" from HttpUtil means the request failed and is reported
						// with the app_get_fail string.
						if (!result.equals("0")) {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getInt("code") == 0) {
								JSONArray array = jsonObject.getJSONArray("data");
								if (array.length() > 0) {
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										// Entries whose myResumeDTO is the string "null" are
										// skipped, so the count can fall below the number of
										// entries returned; if that drops it under PAGE_SIZE,
										// handler treats the page as the last one.
										if(!"null".equals(obj.getString("myResumeDTO"))){
											JSONObject resume = obj.getJSONObject("myResumeDTO");
											PersonEntity entity = new PersonEntity();
											entity.setUserId(resume.getString("userId"));
											entity.setPostId(obj.getString("posId"));
											entity.setResId(obj.getString("resId"));
											entity.setCityName(resume.getString("cityName"));
											entity.setUserWantJob(resume.getString("jobIntentionTypeName"));
											entity.setDegree(resume.getString("degreeName"));
											// A sex code of 1 or 2 maps to a label, and any other
											// value becomes 保密.
											if (resume.getInt("userSexId") == 1) {
												entity.setSex("男");
											} else if (resume.getInt("userSexId") == 2) {
												entity.setSex("女");
											} else {
												entity.setSex("保密");
											}
											entity.setSalary(resume.getString("expectSalary"));
											entity.setSelf_desc(resume.getString("highLightDes"));
											entity.setWork_year(CommonUtils.initWorkYearByUser(resume.getString("userWorkYear")));
											entity.setUserPhoto("http://img.jobsite.example/" +resume.getJSONObject("myUsers").getString("userPhoto"));
											entity.setUserName(resume.getJSONObject("myUsers").getString("userName"));
											temp.add(entity);
										}
									}
									// what holds the row count, which is 0 for an empty page;
									// handler tells success (>0), empty (0) and error (-1) apart
									// by this value.
									message.what = temp.size();
									message.obj = temp;
								} else {
									message.what = temp.size();
									message.obj = temp;
								}
							} else {
								message.what = -1;
								message.obj = jsonObject.getString("msg");
							}
						}else {
							message.what = -1;
							message.obj = getString(R.string.app_get_fail);
						}
					} catch (Exception e) {
						message.what = -1;
						// The exception itself is passed on, and handler shows its toString text
						// in the footer.
						message.obj = e;
					}finally{
						// arg1 tells handler whether to replace the list (INIT or REFRESH) or
						// append to it (SCROLL).
						message.arg1 = listview_action;
						handler.sendMessage(message);
					}
				};
			}.start();
		}
	}
	
	/**
	 * Created while the activity is built, so it runs on the main thread's looper and can safely
	 * touch the views and posList.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what > 0) {// 大于0代表成功
				have_no_data.setVisibility(View.GONE);
				List<PersonEntity> temp = (List<PersonEntity>) msg.obj;
				switch (msg.arg1) {
				case UIHelper.LISTVIEW_ACTION_INIT:// 首次加载
				case UIHelper.LISTVIEW_ACTION_REFRESH:// 下拉刷新
					posList.clear();
					posList.addAll(temp);
					posAdapter.notifyDataSetChanged();
					break;
				case UIHelper.LISTVIEW_ACTION_SCROLL:// 加载更多
					posList.addAll(temp);
					posAdapter.notifyDataSetChanged();
					break;
				}
				// A page shorter than PAGE_SIZE marks the end; a full page means there may be
				// more.
				if (temp.size() < UIHelper.PAGE_SIZE) {// 加载结束
					pos_curLvDataState = UIHelper.LISTVIEW_DATA_FULL;
					footer_textview.setText("已全部加载");
				} else if (temp.size() == UIHelper.PAGE_SIZE) {// 完整的分页
					pos_curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
					footer_textview.setText("加载更多");
				}
			} else if (msg.what == -1) {// 有异常--显示加载出错
				pos_curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
				// A failed load-more rolls the page back so the next scroll asks for the same page
				// again.
				if (msg.arg1 == UIHelper.LISTVIEW_ACTION_SCROLL && pos_pageIndex > 1) {
					pos_pageIndex--;
				}
				footer_textview.setText(msg.obj.toString());
			} else if (msg.what == 0) {// 返回数据为0条
				// No rows on page 1 clears the list and shows the empty view; no rows on a later
				// page just marks the end.
				if (pos_pageIndex == 1) {
					posList.clear();
					posAdapter.notifyDataSetChanged();
					pos_curLvDataState = UIHelper.LISTVIEW_DATA_EMPTY;
					footer_textview.setText("");
					have_no_data.setVisibility(View.VISIBLE);
				} else {
					pos_curLvDataState = UIHelper.LISTVIEW_DATA_FULL;
					footer_textview.setText("已全部加载");
				}
			}
			// Runs for every outcome, so the spinner is hidden, any refresh is completed and
			// pos_loading is released.
			footer_progressbar.setVisibility(View.GONE);
			if (msg.arg1 == UIHelper.LISTVIEW_ACTION_REFRESH) {// 下拉刷新
				user_comm_list.onRefreshComplete("最近更新："+new Date().toLocaleString());
				user_comm_list.setSelection(0);
			}
			pos_loading = false;
		}
	};
	
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Forwarded so the pull-to-refresh list can follow its own header state.
		user_comm_list.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		user_comm_list.onScrollStateChanged(view, scrollState);
		// An empty list never triggers load-more; only a refresh can fetch again.
		if (posList.size() == 0)
			return;
		boolean scrollEnd = false;
		try {
			// The footer being the last visible row means the list has reached its end; any
			// exception here counts as not at the end.
			if (view.getPositionForView(footer_view) == view.getLastVisiblePosition())
				scrollEnd = true;
		} catch (Exception e) {
			scrollEnd = false;
		}

		if (scrollEnd && pos_curLvDataState == UIHelper.LISTVIEW_DATA_MORE
				&& !pos_loading) {
			pos_loading = true;
			// Marks the list's tag with 7 before the load starts.
			user_comm_list.setTag(Integer.valueOf(7));
			footer_textview.setText("载入中...");
			footer_progressbar.setVisibility(View.VISIBLE);
			pos_pageIndex = pos_pageIndex + 1;
			loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_SCROLL);
		}
		
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Refresh always restarts at page 1, so handler replaces the whole list with that page.
		pos_pageIndex = 1;
		loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_REFRESH);
	}


}
