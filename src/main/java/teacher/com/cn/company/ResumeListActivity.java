/*
 * Shows a paged, pull-to-refresh list of resumes fetched from a search endpoint, filtered either
 * by a job-type id or by a keyword from the launching intent. onCreate builds the views, reads the
 * filter and calls loadNetData with the init action. loadNetData posts the search parameters on a
 * worker thread, parses the JSON into PersonEntity objects and sends one Message to handler: what
 * is the result count or -1, and arg1 is the action. handler runs on the UI thread, replaces or
 * appends to personList, updates the footer and curLvDataState, and clears loading.
 * Pull-to-refresh reloads page 1, and reaching the footer loads the next page.
 */
package teacher.com.cn.company;

import android.content.Context;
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
import teacher.com.cn.common.util.CommonUtils;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.view.PullToRefreshListView;
import teacher.com.cn.company.adapter.CommUserAdapter;
import teacher.com.cn.user.entity.CompanyConfig;
import teacher.com.cn.user.entity.PersonEntity;
import teacher.com.cn.user.entity.PostEntity;

/**
 * 搜索简历列表
 */

public class ResumeListActivity extends BaseActivity implements
        PullToRefreshListView.OnRefreshListener, AbsListView.OnScrollListener {

	/**
	 * Set to this in initViews and used for inflation, intents, the network check and the HTTP
	 * call, so initViews must run before anything that loads data.
	 */
	private Context context;
	private TextView comm_top_bar_mid_text;
	private Button comm_top_bar_left_btn;
	private PullToRefreshListView list;
	private View footer_view;
	private TextView footer_textview;
	private ProgressBar footer_progressbar;
	private CommUserAdapter adapter;
	/**
	 * One-based page number. onScrollStateChanged increments it before a scroll load, onRefresh
	 * resets it to 1, and the offline and error paths step it back.
	 */
	private int pageIndex = 1;
	/**
	 * Blocks onScrollStateChanged from starting a second page load while one is running. It is set
	 * when a load starts and cleared by handler or by the offline branch.
	 */
	private boolean loading = false;
	/**
	 * Backs the adapter. List position p shows personList index p-1, because position 0 is taken
	 * by the pull-to-refresh header.
	 */
	private List<PersonEntity> personList = new ArrayList<PersonEntity>();
	/**
	 * Sent as the keyword parameter when not empty. initData reads it only when no postTypeId
	 * extra is present.
	 */
	private String keyword = "";
	private String postTypeId = "";
	// 4: 已全部加载 5: 可加载更多 6: 暂无数据
	private int curLvDataState;
	/**
	 * Company profile whose full and short names go into every search request.
	 */
	private CompanyConfig config;

	/**
	 * Opens the detail screen for the tapped resume, passing its user id and name.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Position 0 is the header and the footer row has no resume. For example, tapping the
			// first resume gives position 1, which maps to personList index 0.
			if (position == 0 || view == footer_view) {
				return;
			}
			Intent intent = new Intent(context, UserDetailActivity.class);
			intent.putExtra("userId", personList.get(position - 1).getUserId());
			intent.putExtra("userName", personList.get(position - 1)
					.getUserName());
			// Attaches the first published post id only when the company has at least one
			// published post; otherwise the extra is left out.
			if (CompanyConfig.getInstance().getPublishPostList() != null
					&& CompanyConfig.getInstance().getPublishPostList().size() > 0) {
				intent.putExtra("posId", CompanyConfig.getInstance()
						.getPublishPostList().get(0).getPosId());
			}
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resume_list_ui);
		initViews();
		// config must be assigned before initData, because initData starts the worker thread that
		// reads config's company names.
		config = CompanyConfig.getInstance();
		initData();
	}

	private void initViews() {
		// Assigned first because initPullToRefreshListView inflates the footer with it.
		context = this;
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		list = (PullToRefreshListView) findViewById(R.id.resume_list);
		initPullToRefreshListView();
	}

	/**
	 * Adds the footer that shows load status and a spinner. Registers this activity as the refresh
	 * and scroll listener, and onScroll then passes events back to the list.
	 */
	public void initPullToRefreshListView() {
		footer_view = LayoutInflater.from(context).inflate(
				R.layout.listview_footer, null);
		footer_textview = (TextView) footer_view
				.findViewById(R.id.listview_foot_more);
		footer_progressbar = (ProgressBar) footer_view
				.findViewById(R.id.listview_foot_progress);
		list.addFooterView(footer_view);
		list.setOnRefreshListener(this);
		list.setOnScrollListener(this);
		list.setOnItemClickListener(itemClickListener);
		// The adapter shares personList, so handler only has to change that list and call
		// notifyDataSetChanged.
		adapter = new CommUserAdapter(personList, context, 1);
		list.setAdapter(adapter);
	}

	/**
	 * A postTypeId extra takes priority; the keyword is read only when that extra is absent. For
	 * example, a tag tap arrives with postTypeId set and the title becomes postTyName, while a
	 * text search arrives without postTypeId and the title becomes the keyword.
	 */
	private void initData() {
		try {
			if (getIntent().getExtras() != null) {
				postTypeId = getIntent().getStringExtra("postTypeId");
				if (postTypeId == null) {
					postTypeId = "";
					keyword = getIntent().getStringExtra("keyword");
				}
			}
		} catch (Exception e) {
			// Any exception while reading the extras leaves the keyword empty.
			keyword = "";
		}
		// The title shows the job-type name for a type search and the keyword otherwise.
		if (!postTypeId.equals("")) {
			comm_top_bar_mid_text.setText(getIntent().getStringExtra(
					("postTyName")));
		} else {
			comm_top_bar_mid_text.setText(keyword);
		}
		// 1: 初始化 2: 下拉刷新 3: 滚动加载
		this.loadNetData(this.pageIndex, handler, UIHelper.LISTVIEW_ACTION_INIT);
	}

	/**
	 * Loads pageIndex's page in the background and reports to handler, or handles the offline case
	 * directly. The offline branch sets state MORE so a later scroll can retry, ends any refresh
	 * animation and undoes the increment made by onScrollStateChanged.
	 */
	public void loadNetData(final int index, final Handler handler,
			final int listview_action) {
		if (!AppManager.isNetworkConnected(context)) {
			curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
			footer_textview.setText("网络无连接");
			loading = false;// 网络无连接的时候也要设置为false，否则网络恢复后还是为true,无法加载
			if (listview_action == UIHelper.LISTVIEW_ACTION_REFRESH) {
				list.onRefreshComplete("最近更新：" + new Date().toLocaleString());// 设置下刷新时间
				list.setSelection(0);
			}
			// Stepping back keeps a retry on the same page. For example, a scroll from page 2 to 3
			// while offline leaves pageIndex at 2. An initial load goes from 1 to 0 and is clamped
			// back to 1.
			pageIndex--;
			if (pageIndex < 1)
				pageIndex = 1;
		} else {
			// Network and parsing run off the UI thread. Results reach the views only through
			// handler's message.
			new Thread() {
				@Override
				public void run() {
					loading = true;
					// The message is obtained before the try so that the finally block always
					// delivers it, including after an exception.
					Message message = handler.obtainMessage();
					try {
						String url = "http://search.example/search/searchResume.do";
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						if (!"".equals(keyword)) {
							params.add(new BasicNameValuePair("keyword",
									keyword));
						}
						if (!postTypeId.equals("")) {
							params.add(new BasicNameValuePair(
									"jobIntentionId", postTypeId));
						}
						params.add(new BasicNameValuePair("companyName",
								config.getCom_full_name()));
						params.add(new BasicNameValuePair(
								"companyShortName", config
										.getCom_simple_name()));
						params.add(new BasicNameValuePair("userId",
								SharedPreferencesKeeper.readInfomation(
										context, 2)));
						// pageNo is read from the pageIndex field as it stands when the thread
						// runs. pageSize is the fixed UIHelper.PAGE_SIZE.
						params.add(new BasicNameValuePair("pageNo", pageIndex
								+ ""));
						params.add(new BasicNameValuePair("pageSize", UIHelper.PAGE_SIZE + ""));
						String result = HttpUtil.doPost(url, params, context);
						List<PersonEntity> temp = new ArrayList<PersonEntity>();
						// A result of "0" from HttpUtil.doPost is reported as the generic HTTP
						// error string rather than parsed.
						if (!result.equals("0")) {
							JSONObject jsonObject = new JSONObject(result);
							// Code 0 means success and data holds the resumes. Any other code
							// reports the server's msg text as an error.
							if (jsonObject.getInt("code") == 0) {
								JSONArray array = jsonObject
										.getJSONArray("data");
								if (array.length() > 0) {
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array
												.getJSONObject(i);
										PersonEntity entity = new PersonEntity();
										entity.setUserId(obj
												.getString("userId"));
										// userSexId "1" maps to 男, "2" maps to 女, and any other
										// value maps to 保密.
										if (obj.getString("userSexId").equals(
												"1")) {
											entity.setSex("男");
										} else if (obj.getString("userSexId")
												.equals("2")) {
											entity.setSex("女");
										} else {
											entity.setSex("保密");
										}
										String wish_salary = obj
												.getString("expectSalary");
										entity.setSalary(wish_salary);
										entity.setUserName(obj
												.getString("userName"));
										entity.setDegree(obj
												.getString("degreeName"));
										// The photo URL is the image host prefix plus the relative
										// path returned by the server.
										entity.setUserPhoto("http://img.example/"
												+ obj.getString("userPhoto"));
										entity.setUserWantJob(obj
												.getString("jobIntentionName"));
										entity.setCityName(obj
												.getString("cityName"));
										entity.setWork_year(CommonUtils
												.initWorkYearByUser(obj
														.getString("userWorkYear")));
										entity.setSelf_desc(obj
												.getString("highLightDes"));
										temp.add(entity);
									}
									// what carries the number of parsed resumes, which is 0 when
									// data is empty. handler treats >0, 0 and -1 as separate
									// cases.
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
						} else {
							message.what = -1;
							message.obj = getString(R.string.http_exception_error);
						}
					} catch (Exception e) {
						// Any exception, such as a missing JSON key or an I/O failure, becomes
						// what -1 with the exception as obj. handler shows its toString.
						message.what = -1;
						message.obj = e;
					} finally {
						// arg1 carries the action so handler knows whether to replace or append,
						// and whether to end the refresh animation.
						message.arg1 = listview_action;
						handler.sendMessage(message);
					}
				}
			}.start();
		}
	}

	/**
	 * Applies a load result on the UI thread. It updates the list, the footer text and
	 * curLvDataState, hides the spinner and finally clears loading.
	 */
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what > 0) {
				// 获取到的简历数量
				List<PersonEntity> temp = (List<PersonEntity>) msg.obj;
				// 根据不同页面动作，加载不同数据
				switch (msg.arg1) {
				// Init and refresh replace the whole list, and a scroll load appends its page.
				case UIHelper.LISTVIEW_ACTION_INIT:
				case UIHelper.LISTVIEW_ACTION_REFRESH:
					personList.clear();
					personList.addAll(temp);
					adapter.notifyDataSetChanged();
					break;
				case UIHelper.LISTVIEW_ACTION_SCROLL:
					personList.addAll(temp);
					adapter.notifyDataSetChanged();
					break;
				}
				// A short page means nothing is left to load, and a full page means more may
				// follow. For example, with a PAGE_SIZE of 10, 7 results set FULL and 10 results
				// set MORE.
				if (temp.size() < UIHelper.PAGE_SIZE) {
					curLvDataState = UIHelper.LISTVIEW_DATA_FULL;
					footer_textview.setText("已全部加载");
				} else if (temp.size() == UIHelper.PAGE_SIZE) {
					curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
					footer_textview.setText("加载更多");
				}
			} else if (msg.what == -1) {
				// 有异常--显示加载错误 & 重试
				curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
				// A failed scroll load steps pageIndex back, and state MORE lets the next scroll
				// to the footer request the same page again.
				if (msg.arg1 == UIHelper.LISTVIEW_ACTION_SCROLL) {
					pageIndex--;
				}
				// obj is the server message, the HTTP error string or an exception, and toString
				// covers all three.
				footer_textview.setText(msg.obj.toString());
			} else if (msg.what == 0) {
				// 正常情况下,没有加载到数据，页面ui变化
				if (pageIndex == 1) {
					// Zero results on page 1 means there are no matches at all. On a later page it
					// means the previous page was the last one, for example when page 2 returns 0
					// after page 1 returned a full page.
					curLvDataState = UIHelper.LISTVIEW_DATA_EMPTY;
					footer_textview.setText("暂无数据");
				} else {
					curLvDataState = UIHelper.LISTVIEW_DATA_FULL;
					footer_textview.setText("已全部加载");
				}
			}
			// The spinner is hidden after every outcome.
			footer_progressbar.setVisibility(View.GONE);
			// Only a refresh ends the header animation, stamps the update time and scrolls back to
			// the top.
			if (msg.arg1 == UIHelper.LISTVIEW_ACTION_REFRESH) {
				list.onRefreshComplete("最近更新：" + new Date().toLocaleString());
				list.setSelection(0);
			}
			loading = false;// 设置正在载入为false
		}
	};

	/**
	 * Passes scroll events on to the list, because this activity is registered as the list's
	 * scroll listener.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		list.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	/**
	 * Starts the next page load when the footer is the last visible row, the state is MORE and no
	 * load is running.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		list.onScrollStateChanged(view, scrollState);
		// 如果没有数据就不执行
		if (personList.size() == 0)
			return;
		boolean scrollEnd = false;
		// Any exception from the position lookup counts as not being at the end.
		try {
			// 判断ListView是否滚动到最后一条
			if (view.getPositionForView(footer_view) == view
					.getLastVisiblePosition())
				scrollEnd = true;
		} catch (Exception e) {
			scrollEnd = false;
		}

		if (scrollEnd && curLvDataState == UIHelper.LISTVIEW_DATA_MORE
				&& !loading) {
			// loading is set here, before the thread starts, so repeated scroll-state changes
			// cannot queue a second load.
			loading = true;
			list.setTag(UIHelper.LISTVIEW_DATA_LOADING);// 设置当前状态为底部
			footer_textview.setText("载入中...");
			footer_progressbar.setVisibility(View.VISIBLE);
			// Incremented before the request. The offline and error paths decrement it again.
			pageIndex++;
			loadNetData(pageIndex, handler, UIHelper.LISTVIEW_ACTION_SCROLL);
		}
	}

	/**
	 * Restarts from page 1. handler replaces the list because the action is REFRESH.
	 */
	@Override
	public void onRefresh() {
		pageIndex = 1;
		loadNetData(pageIndex, handler, UIHelper.LISTVIEW_ACTION_REFRESH);
	}
}
