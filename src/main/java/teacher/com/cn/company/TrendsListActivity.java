/*
 * Shows a paged list of activity records fetched from a server, in a pull-to-refresh list whose
 * footer row loads the next page when it scrolls into view. Setup wires the views and requests
 * page 1; loadNetData posts the page request on a background thread and always sends one Message
 * to the handler, which on the main thread replaces or appends list items and updates
 * curLvDataState and the footer text. The fields pageIndex, loading and curLvDataState are shared
 * by the scroll listener, the worker thread and the handler. The scroll listener asks for a page
 * only while the state says more data exists and no load is running. Tapping an item opens a
 * detail screen with that item's ids.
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
import android.widget.Button;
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
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.view.PullToRefreshListView;
import teacher.com.cn.company.adapter.TrendsListAdapter;
import teacher.com.cn.user.entity.TrendEntity;

public class TrendsListActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener,
		PullToRefreshListView.OnRefreshListener,
		AdapterView.OnItemClickListener {
	private PullToRefreshListView contact_list;
	private View footer_view;
	private TextView footer_textview;
	private ProgressBar footer_progressbar;
	/**
	 * Only changed inside the handler, on the main thread, and each change is followed by
	 * notifyDataSetChanged.
	 */
	private List<TrendEntity> list = new ArrayList<TrendEntity>();;
	/**
	 * One-based page number. The request body reads this field when the thread runs, not the index
	 * parameter.
	 */
	private int pageIndex = 1;
	private TrendsListAdapter adapter;
	private Activity activity;
	/**
	 * ListView数据状态：4已全部加载 5还有更多数据可加载 6暂无数据
	 */
	private int curLvDataState;
	/**
	 * Blocks overlapping scroll loads. Set on scroll and in the worker thread, and cleared at the
	 * end of every handler message.
	 */
	private boolean loading = false;
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_mid_text;
	private View have_no_data;
	private TextView have_no_data_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trend_list_ui);
		activity = TrendsListActivity.this;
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

	public void initPullToRefreshListView() {
		footer_view = LayoutInflater.from(activity).inflate(
				R.layout.listview_footer, null);
		footer_textview = (TextView) footer_view
				.findViewById(R.id.listview_foot_more);
		footer_progressbar = (ProgressBar) footer_view
				.findViewById(R.id.listview_foot_progress);
		contact_list.addFooterView(footer_view);
		contact_list.setOnRefreshListener(this);
		contact_list.setOnScrollListener(this);
		adapter = new TrendsListAdapter(list, activity);
		contact_list.setAdapter(adapter);
		contact_list.setOnItemClickListener(this);
		loadNetData(pageIndex, handler, UIHelper.LISTVIEW_ACTION_INIT);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		// One row sits ahead of the data, so position n maps to list index n-1. For example,
		// position 3 reads list.get(2).
		if (position == 0 || view == footer_view) {
			return;
		}
		Intent intent = new Intent(activity, UserDetailActivity.class);
		intent.putExtra("userId", list.get(position - 1).getPersonId());
		intent.putExtra("userName", list.get(position - 1).getName());
		intent.putExtra("posId", list.get(position - 1).getPosId());
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		loadNetData(pageIndex, handler, UIHelper.LISTVIEW_ACTION_REFRESH);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Forwarded to the list itself, because this activity fills its scroll listener slot.
		contact_list.onScroll(view, firstVisibleItem, visibleItemCount,
				totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		contact_list.onScrollStateChanged(view, scrollState);
		if (list.size() == 0) {
			return;
		}
		boolean scrollEnd = false;
		// The list is at its end when the footer is the last visible row. Any exception counts as
		// not at the end.
		try {
			if (view.getPositionForView(footer_view) == view
					.getLastVisiblePosition())
				scrollEnd = true;
		} catch (Exception e) {
			scrollEnd = false;
		}
		if (scrollEnd && curLvDataState == UIHelper.LISTVIEW_DATA_MORE && !loading) {
			loading = true;
			contact_list.setTag(UIHelper.LISTVIEW_DATA_LOADING);
			footer_textview.setText("载入中...");
			footer_progressbar.setVisibility(View.VISIBLE);
			// Advanced before the request. A failed or offline scroll load steps it back.
			pageIndex++;
			loadNetData(pageIndex, handler, UIHelper.LISTVIEW_ACTION_SCROLL);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A positive what is the count of parsed items, -1 is an error whose obj is the
			// message text, and 0 means the page came back empty.
			if (msg.what > 0) {
				have_no_data.setVisibility(View.GONE);
				@SuppressWarnings("unchecked")
				List<TrendEntity> temp = (List<TrendEntity>) msg.obj;
				// arg1: 1首次加载 2下拉刷新 3加载更多
				switch (msg.arg1) {
				case UIHelper.LISTVIEW_ACTION_INIT:
				case UIHelper.LISTVIEW_ACTION_REFRESH:
					list.clear();
					list.addAll(temp);
					adapter.notifyDataSetChanged();
					break;
				case UIHelper.LISTVIEW_ACTION_SCROLL:
					list.addAll(temp);
					adapter.notifyDataSetChanged();
					break;
				}
				// Items are filtered by userName before counting, so a full server page with one
				// dropped entry still counts as the last page. A count above PAGE_SIZE matches
				// neither branch and leaves the state unchanged.
				if (temp.size() < UIHelper.PAGE_SIZE) {
					curLvDataState = UIHelper.LISTVIEW_DATA_FULL;
					footer_textview.setText("已全部加载");
				} else if (temp.size() == UIHelper.PAGE_SIZE) {
					curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
					footer_textview.setText("加载更多");
				}
			} else if (msg.what == -1) {
				curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
				footer_textview.setText(msg.obj.toString());
				if (msg.arg1 == UIHelper.LISTVIEW_ACTION_SCROLL && pageIndex > 1)
					pageIndex--;
			} else if (loading) {
				if (pageIndex == 1) {
					have_no_data.setVisibility(View.VISIBLE);
					have_no_data_txt.setText("暂时没有新的消息通知哦");
					curLvDataState = UIHelper.LISTVIEW_DATA_EMPTY;
					footer_textview.setText("暂无数据");
				} else {
					curLvDataState = UIHelper.LISTVIEW_DATA_FULL;
					footer_textview.setText("已全部加载");
				}
			}
			// Runs for every outcome: it hides the spinner, ends a pending pull-to-refresh and
			// allows the next scroll load.
			footer_progressbar.setVisibility(View.GONE);
			if (msg.arg1 == UIHelper.LISTVIEW_ACTION_REFRESH) {
				contact_list.onRefreshComplete("最近更新："
						+ new Date().toLocaleString());
				contact_list.setSelection(0);
			}
			loading = false;
		}
	};

	public void loadNetData(final int index, final Handler handler,
			final int listview_action) {
		// When offline, no thread starts. Stepping pageIndex back undoes a scroll increment, and
		// clamping keeps init and refresh at page 1.
		if (AppManager.isNetworkConnected(activity) == false) {
			curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
			footer_textview.setText("网络无连接");
			loading = false;
			if (listview_action == UIHelper.LISTVIEW_ACTION_REFRESH) {
				contact_list
						.onRefreshComplete("最近更新："
								+ new Date().toLocaleString());
				contact_list.setSelection(0);
			}
			pageIndex--;
			if (pageIndex < 1)
				pageIndex = 1;
		} else {
			new Thread() {
				public void run() {
					// Set here as well, so the handler's empty-page branch sees true for loads
					// that did not start from scrolling.
					loading = true;
					Message message = handler.obtainMessage();
					try {
						String response = null;
						String url = "http://api.recruit.example/boss/getBossHistoryListByPage.do";
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("bossId",SharedPreferencesKeeper.readInfomation(activity, 2)));
						params.add(new BasicNameValuePair("pageNo", pageIndex+""));
						params.add(new BasicNameValuePair("pageSize", UIHelper.PAGE_SIZE + ""));
						response = HttpUtil.doPost(url, params, activity);
						ArrayList<TrendEntity> temp = null;
						// A response of "0" is treated as a failed request and becomes what = -1.
						if (!response.equals("0")) {
							temp = new ArrayList<TrendEntity>();
							JSONObject jsonObject = new JSONObject(response);
							// Server code 0 means data holds the records. Any other code sends the
							// server's msg text as the error.
							if (jsonObject.getInt("code") == 0) {
								JSONArray array = jsonObject.getJSONArray("data");
								if (array.length() > 0) {
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										TrendEntity simpleJobEntity = new TrendEntity();
										int operateType = obj
												.getInt("operateType");
										simpleJobEntity.setStatue(operateType);
										// The image URL is the image host followed by the
										// userPhoto path.
										simpleJobEntity.setHead_img("http://img.recruit.example/"
												+ obj.getString("userPhoto"));
										simpleJobEntity.setName(obj
												.getString("userName"));
										simpleJobEntity.setPersonId(obj
												.getString("personId"));
										simpleJobEntity.setPosId(obj
												.getString("posId"));
										// operateType 0 is an interest in a position, 1 is a view
										// of it, and any other value is a new join.
										if (operateType == 0) {
											simpleJobEntity.setDesc("感兴趣内容"
													+ obj.getString("bossPosName"));
										} else if (operateType == 1) {
											simpleJobEntity.setDesc("查看了"
													+ obj.getString("bossPosName"));
										} else {
											simpleJobEntity.setDesc("刚刚加入");
										}
										// intervalTime 以分钟为单位
										int time = obj.getInt("intervalTime");
										// intervalTime is in minutes and integer division
										// truncates. For example, 1500 gives 1天前, 90 gives 1小时前,
										// exactly 60 gives 60分钟前, and 0 or less gives 刚刚.
										if (time > 24 * 60) {
											simpleJobEntity.setTime(time / (24 * 60) + "天前");
										} else if (time > 60) {
											simpleJobEntity.setTime(time / 60 + "小时前");
										} else if (time > 0) {
											simpleJobEntity.setTime(time+ "分钟前");
										} else {
											simpleJobEntity.setTime("刚刚");
										}
										// Records whose userName is the text "null" are dropped,
										// so what can be smaller than the array length.
										if (obj.getString("userName") != null
												&& !"null".equals(obj.getString("userName"))) {
											temp.add(simpleJobEntity);
										}
									}
									message.what = temp.size();
									message.obj = temp;
								}else{
									message.what = temp.size();
									message.obj = temp;
								}
							} else {
								message.what = -1;
								message.obj = jsonObject.getString("msg");
							}
						} else {
							message.what = -1;
							message.obj = getString(R.string.app_get_fail);
						}
					} catch (Exception e) {
						message.what = -1;
						message.obj = getString(R.string.app_get_fail);
					} finally {
						// Because this is in finally, the handler receives exactly one message per
						// request, tagged with the action that started it.
						message.arg1 = listview_action;
						handler.sendMessage(message);
					}
				}
			}.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		// Tapping the empty view reloads page 1 as a first load.
		case R.id.have_no_data:
			pageIndex = 1;
			loadNetData(pageIndex, handler, UIHelper.LISTVIEW_ACTION_INIT);
			break;
		}
	}
}
