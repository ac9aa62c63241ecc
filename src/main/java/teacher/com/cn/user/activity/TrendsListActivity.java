/*
 * Shows the current user's paged activity notices from a web endpoint in a pull-to-refresh list.
 * onCreate builds the views, and initPullToRefreshListView attaches the footer and adapter, then
 * requests page 1. loadNetData either updates the footer at once when offline or starts a thread
 * that parses the response and posts it to handler. On the main thread, handler replaces or
 * appends to list and sets curLvDataState, which onScrollStateChanged checks before fetching the
 * next page. pageIndex and loading are shared by the click, scroll, refresh and handler paths.
 */
package teacher.com.cn.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import teacher.com.cn.AppManager;
import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.UIHelper;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.view.PullToRefreshListView;
import teacher.com.cn.user.adapter.TrendsListAdapter;
import teacher.com.cn.user.entity.TrendEntity;

/**
 * 动态消息页面
 */
public class TrendsListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, PullToRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {
	private Activity activity;

	private PullToRefreshListView contact_list;
	private View have_no_data;

	private TrendsListAdapter adapter;

	private TextView comm_top_bar_mid_text;
	private TextView footer_textview;
	private ProgressBar footer_progressbar;
	private View footer_view;
	private TextView have_no_data_txt;
	private Button comm_top_bar_left_btn;

	/**
	 * Backing list shared with the adapter; the handler replaces or appends to it on the main
	 * thread.
	 */
	private List<TrendEntity> list = new ArrayList<TrendEntity>();
	/**
	 * Paging state set by the handler and the offline branch; only LISTVIEW_DATA_MORE lets a
	 * scroll fetch another page.
	 */
	private int curLvDataState;
	/**
	 * One-based page number, raised before a scroll fetch and lowered again when that fetch fails.
	 */
	private int pageIndex = 1;
	/**
	 * Guards against starting a second scroll fetch while one is still pending.
	 */
	private boolean loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_tab_two_ui);
		activity = this;

		initViews();
	}

	private void initViews() {
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setOnClickListener(this);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText(getString(R.string.trends));

		contact_list = (PullToRefreshListView) findViewById(R.id.contact_list);
		have_no_data = findViewById(R.id.have_no_data);
		have_no_data.setOnClickListener(this);
		have_no_data_txt = (TextView) findViewById(R.id.have_no_data_txt);
		initPullToRefreshListView();
	}

	/**
	 * 初始化下拉刷新列表
	 */
	public void initPullToRefreshListView() {
		footer_view = LayoutInflater.from(activity).inflate(R.layout.listview_footer, null);
		footer_textview = (TextView) footer_view.findViewById(R.id.listview_foot_more);
		footer_progressbar = (ProgressBar) footer_view.findViewById(R.id.listview_foot_progress);
		// The footer shows load-more status and is added before the adapter is set.
		contact_list.addFooterView(footer_view);
		contact_list.setOnRefreshListener(this);
		contact_list.setOnScrollListener(this);
		adapter = new TrendsListAdapter(list, activity);
		contact_list.setAdapter(adapter);
		contact_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the pull-to-refresh header, so positions are shifted by one:
				// position 3 reads list index 2.
				if (position != 0) {
					if (view != footer_view) {
						Intent intent = new Intent(activity, PostDetailActivity.class);
						intent.putExtra("posId", list.get(position - 1).getPosId());
						intent.putExtra("userId", list.get(position - 1).getBossId());
						intent.putExtra("posName", list.get(position - 1).getName());
						startActivity(intent);
					}
				}
			}
		});
		// First load for page 1; the handler replaces the list contents on success.
		loadNetData(pageIndex, handler, UIHelper.LISTVIEW_ACTION_INIT);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (view.getId() == R.id.footer_layout) {

		}
	}

	@Override
	public void onRefresh() {
		// A refresh always restarts from page 1, and the handler then clears the list before
		// adding the new entries.
		pageIndex = 1;
		loadNetData(pageIndex, handler, UIHelper.LISTVIEW_ACTION_REFRESH);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Forwards the event so the list's own pull-to-refresh handling still sees scroll events.
		contact_list.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		contact_list.onScrollStateChanged(view, scrollState);
		// With an empty list there is nothing to page past, so no further load is attempted.
		if (list.size() != 0) {
			boolean scrollEnd = false;
			try {
				// The end is reached when the footer is the last visible row; any exception leaves
				// scrollEnd false.
				if (view.getPositionForView(footer_view) == view.getLastVisiblePosition()) {
					scrollEnd = true;
				}
			} catch (Exception e) {
			}
			if (scrollEnd && curLvDataState == UIHelper.LISTVIEW_DATA_MORE && !loading) {
				loading = true;
				contact_list.setTag(UIHelper.LISTVIEW_DATA_LOADING);
				footer_textview.setText("载入中...");
				footer_progressbar.setVisibility(View.VISIBLE);
				// The page is raised before the request; a failed result makes the handler lower
				// it again.
				pageIndex++;
				loadNetData(pageIndex, handler, UIHelper.LISTVIEW_ACTION_SCROLL);
			}
		}
	}

	public void loadNetData(final int index, final Handler handler, final int listview_action) {

		// When offline, no thread is started and the footer shows the error immediately.
		if (!AppManager.isNetworkConnected(activity)) {
			curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
			footer_textview.setText("网络无连接");

			loading = false;

			if (listview_action == UIHelper.LISTVIEW_ACTION_REFRESH) {
				contact_list.onRefreshComplete("最近更新：" + new Date().toLocaleString());
				contact_list.setSelection(0);
			}

			// Undoes the page step without going below 1: a scroll that raised the page to 3 drops
			// it back to 2.
			if (--pageIndex < 1) {
				pageIndex = 1;
			}
		} else {
			new Thread() {
				public void run() {
					Looper.prepare();
					loading = true;
					Message message = handler.obtainMessage();
					List<TrendEntity> temp = new ArrayList<TrendEntity>();
					/**
					 * URL
					 */
					String url = "http://api.example/history/getPersonalHistoryListByPage.do";
					/**
					 * 请求参数
					 */
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					// The request reads the shared pageIndex field when the thread runs.
					param.add(new BasicNameValuePair("pageNo", pageIndex + "")); // 请求页码
					param.add(new BasicNameValuePair("pageSize", UIHelper.PAGE_SIZE + "")); // 每页大小
					// The person id comes from stored preference slot 2.
					param.add(new BasicNameValuePair("personId", SharedPreferencesKeeper.readInfomation(activity, 2)));
					String result = HttpUtil.doPost(url, param, activity);
					/**
					 * 解析JSON数据
					 */
					if (!"0".equals(result)) {
						try {
							JSONObject object = new JSONObject(result);
							// Only a response code of 0 is parsed; any other code passes the
							// server's msg text on as a failure.
							if (object.getInt("code") == 0) {
								JSONArray arrayData = object.getJSONArray("data");
								for (int i = 0; i < arrayData.length(); i++) {
									JSONObject json = arrayData.getJSONObject(i);
									TrendEntity entity = new TrendEntity();
									entity.setBossId(json.getString("bossId"));

									// operateType 0 and 1 get their own texts; any other value is
									// treated as status 2.
									if (json.getInt("operateType") == 0) {
										entity.setDesc("对您的简历感兴趣");
										entity.setStatue(0);
									} else if (json.getInt("operateType") == 1) {
										entity.setDesc("查看了您的简历");
										entity.setStatue(1);
									} else {
										entity.setDesc("刚刚发布了新职位");
										entity.setStatue(2);
									}
									entity.setHead_img("http://images.example/" + json.getString("userPhoto"));
									entity.setName(json.getString("userName"));
									entity.setPersonId(json.getString("personId"));
									entity.setPosId(json.getString("posId"));
									// intervalTime is bucketed into days, hours or minutes: 1500
									// gives 1 day, 90 gives 1 hour, 30 gives 30 minutes, and 0 or
									// less falls back to the last text.
									int time = json.getInt("intervalTime");
									if (time > 24 * 60) {
										entity.setTime((time / (24 * 60)) + "天前");
									} else if (time > 60) {
										entity.setTime((time / 60) + "小时前");
									} else if (time > 0) {
										entity.setTime(time + "分钟前");
									} else {
										entity.setTime("刚刚");
									}
									// Entries whose userName is the text "null" are dropped, so
									// the count can be below the number of array items.
									if (json.getString("userName") != null && !"null".equals(json.getString("userName"))) {
										temp.add(entity);
									}
								}
								// what carries the count of kept entries; 0 means an empty page
								// and -1 means failure.
								message.what = temp.size();
								message.obj = temp;
							} else {
								message.what = -1;
								message.obj = object.getString("msg");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							message.what = -1;
							message.obj = getString(R.string.app_get_fail);
						}
					} else {
						message.what = -1;
						message.obj = getString(R.string.app_get_fail);
					}
					// arg1 tells the handler whether to replace or append.
					message.arg1 = listview_action;
					handler.sendMessage(message);
					Looper.myLooper().quit();
					Looper.loop();
				}

			}.start();
		}
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			// Runs on the main thread, so every change to list and to the views happens here.
			if (msg.what > 0) {
				have_no_data.setVisibility(View.GONE);
				List<TrendEntity> temp = (List<TrendEntity>) msg.obj;
				switch (msg.arg1) {
				case UIHelper.LISTVIEW_ACTION_SCROLL:
					list.addAll(temp);
					adapter.notifyDataSetChanged();
					break;
				case UIHelper.LISTVIEW_ACTION_INIT:
				case UIHelper.LISTVIEW_ACTION_REFRESH:
					list.clear();
					list.addAll(temp);
					adapter.notifyDataSetChanged();
				}
				// A short page marks the end. Because dropped entries count against it, a full
				// server page with one entry removed is also treated as the last page.
				if (temp.size() < UIHelper.PAGE_SIZE) {
					curLvDataState = UIHelper.LISTVIEW_DATA_FULL;
					footer_textview.setText("已全部加载");
				} else if (temp.size() == UIHelper.PAGE_SIZE) {
					curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
					footer_textview.setText("加载更多");
				}
			} else if (msg.what == -1) {
				curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
				if (msg.arg1 == UIHelper.LISTVIEW_ACTION_SCROLL) {
					// Only a scroll fetch raised the page, so only a scroll fetch is rolled back.
					pageIndex--;
				}
				footer_textview.setText(msg.obj.toString());
			} else if (msg.what == 0) {
				// An empty first page shows the no-data view. An empty later page only marks the
				// list as complete.
				if (pageIndex == 1) {
					have_no_data.setVisibility(View.VISIBLE);
					have_no_data_txt.setText("暂时没有新的消息通知哦");
					curLvDataState = UIHelper.LISTVIEW_DATA_EMPTY;
					footer_textview.setText("暂无数据");
				} else {
					curLvDataState = UIHelper.LISTVIEW_DATA_FULL;
					footer_textview.setText("加载完毕");
				}
			}
			footer_progressbar.setVisibility(View.GONE);
			// Closes the pull-to-refresh header with a timestamp and scrolls back to the top.
			if (msg.arg1 == UIHelper.LISTVIEW_ACTION_REFRESH) {
				contact_list.onRefreshComplete("最近更新：" + new Date().toLocaleString());
				contact_list.setSelection(0);
			}
			// Cleared last so that the next scroll fetch can start.
			loading = false;
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		case R.id.have_no_data:
			// Tapping the no-data view retries from page 1 as a fresh load.
			pageIndex = 1;
			loadNetData(pageIndex, handler, UIHelper.LISTVIEW_ACTION_INIT);
			break;
		default:
			break;
		}
	}
}
