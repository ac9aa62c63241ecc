/*
 * Shows a paged position-search list that is filled from a search endpoint, filtered by a keyword
 * and an optional post type taken from the Intent. Each request runs on a worker thread, parses
 * the JSON into PostEntity objects and posts a Message to a main-thread Handler. In that Message,
 * what holds the row count or -1 on failure, obj holds the list or the error, and arg1 holds the
 * list action. The Handler replaces or appends rows and sets curLvDataState, which with the
 * loading flag decides whether scrolling to the footer fetches the next page. pageIndex is
 * incremented before a load-more request and decremented again when that request fails.
 */
package teacher.com.cn.user.activity;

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
import teacher.com.cn.user.adapter.CommPosAdapter;
import teacher.com.cn.user.entity.PostEntity;
import teacher.com.cn.user.entity.UserConfig;

/**
 * 职位搜索列表
 */
public class PosListActivity extends BaseActivity implements
		PullToRefreshListView.OnRefreshListener, AbsListView.OnScrollListener {
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_mid_text;
	private Context context;
	/**
	 * 1-based page number sent as pageNo; rolled back on failed load-more requests and reset to 1
	 * on refresh.
	 */
	private int pageIndex = 1; // 页号
	// 标记，防止重复发送请求
	private boolean loading = false;

	/**
	 * An empty string means no type filter; the post type is then left out of the request and the
	 * title shows the keyword instead.
	 */
	private String postTypeId = "";
	private String keyword;

	private CommPosAdapter adapter;
	private List<PostEntity> personList = new ArrayList<PostEntity>();
	private UserConfig user;
	private PullToRefreshListView list;

	// 列表状态
	private int curLvDataState;

	private TextView footer_textview;
	private ProgressBar footer_progressbar;
	private View footer_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resume_list_ui);
		user = UserConfig.getInstance();
		initViews();
		initData();
	}

	private void initViews() {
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

	public void initPullToRefreshListView() {

		footer_view = LayoutInflater.from(context).inflate(
				R.layout.listview_footer, null);
		footer_textview = (TextView) footer_view
				.findViewById(R.id.listview_foot_more);
		footer_progressbar = (ProgressBar) footer_view
				.findViewById(R.id.listview_foot_progress);
		list.addFooterView(footer_view);
		list.setOnRefreshListener(this); // 加载下拉刷新事件
		list.setOnScrollListener(this); // 加载滚动事件
		list.setOnItemClickListener(itemClickListener);
		adapter = new CommPosAdapter(personList, context);
		list.setAdapter(adapter);
	}

	private void initData() {

		// Without extras, keyword stays null and postTypeId stays empty, so the first request is
		// sent with a null keyword.
		if (getIntent().getExtras() != null) {
			postTypeId = getIntent().getStringExtra("postTypeId");
			keyword = getIntent().getStringExtra("keyword");
			if (postTypeId == null) {
				postTypeId = "";
			}
			if (!postTypeId.equals(""))
				comm_top_bar_mid_text.setText(getIntent().getStringExtra(
						"posTypeName"));
			else
				comm_top_bar_mid_text.setText(keyword);
		}
		loadNetData(pageIndex, handler, UIHelper.LISTVIEW_ACTION_INIT);
	}

	private void loadNetData(final int index, final Handler handler,
			final int listview_action) {
		// When offline no request is made; the footer shows the error, a pull-to-refresh is
		// closed, and pageIndex is rolled back so the next scroll retries the same page.
		if (!AppManager.isNetworkConnected(context)) {
			curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
			footer_textview.setText("网络无连接");
			loading = false;
			if (listview_action == UIHelper.LISTVIEW_ACTION_REFRESH) { // 下拉刷新
				list.onRefreshComplete("最近更新：" + new Date().toLocaleString());
				list.setSelection(0);
			}
			pageIndex--;
			if (pageIndex < 1) {
				pageIndex = 1;
			}

			return;
		}
		// The worker thread reads the pageIndex field when it builds the request, so the value set
		// by the caller just before the thread started is the one sent.
		new Thread() {
			public void run() {
				String info = "";
				// Also set on the UI thread before a scroll-triggered load, which closes the
				// window before this thread starts running.
				loading = true;
				Message message = handler.obtainMessage();
				try {
					String url = "http://search.jobboard.example/search/searchPosition.do";
					
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("keyword", keyword));
					if(!postTypeId.equals("")){
						params.add(new BasicNameValuePair("postTypeId", postTypeId));
					}
					params.add(new BasicNameValuePair("userId", SharedPreferencesKeeper.readInfomation(context, 2)));
					params.add(new BasicNameValuePair("pageNo", pageIndex + ""));
					params.add(new BasicNameValuePair("pageSize", UIHelper.PAGE_SIZE + ""));
					info = HttpUtil.doPost(url, params, context);
					List<PostEntity> tempPersonList = new ArrayList<PostEntity>();
					PostEntity person;
					// A response body of exactly "0" from HttpUtil.doPost is treated as a failure
					// and reported with the http_exception_error string.
					if (!info.equals("0")) {
						JSONObject jsonObject1 = new JSONObject(info);
						if (jsonObject1.getInt("code") == 0) {
							JSONArray jsonArray = jsonObject1
									.getJSONArray("data");
							if (jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									person = new PostEntity();
									person.setPosId(jsonObject
											.getString("posId"));
									person.setPosName(jsonObject
											.getString("postName"));
									person.setHighestSalary(jsonObject
											.getString("highestSalary"));
									person.setLatestSalary(jsonObject
											.getString("latestSalary"));
									person.setCityName(jsonObject
											.getString("cityName"));
									person.setWorkYear(CommonUtils
											.initWorkYearByPos(jsonObject
													.getString("workYear")));
									person.setDegreeName(jsonObject
											.getString("degreeName"));
									person.setPublisherName(jsonObject
											.getString("userName"));
									person.setPublisherPhoto("http://img.jobboard.example/"+jsonObject
											.getString("userPhoto"));
									person.setPublisherPost(jsonObject
											.getString("companyUserPosition"));
									// The publisher's count of positions, then the publisher's id.
									person.setAllPosts(jsonObject
											.getInt("posCounts"));
									person.setUserId(jsonObject
											.getString("userId"));
									person.setCompanyName(jsonObject
											.getString("companyShortName"));
									person.setDateDiffVal(jsonObject.getString("dateDiffVal"));
									person.setBossStatus(jsonObject.getInt("bossStatus"));
									tempPersonList.add(person);
								}
								// A full page gives what = row count, and the Handler compares
								// that count with PAGE_SIZE to decide whether more pages exist.
								message.what = tempPersonList.size();
								message.obj = tempPersonList;
							} else {
								// 服务器没有新的可加载数据
								message.what = tempPersonList.size();
								message.obj = tempPersonList;
							}
						} else { // 加载失败
							// A non-zero "code" reports the server's "msg" as the footer text.
							message.what = -1;
							message.obj = jsonObject1.getString("msg");
						}
					} else { // 加载失败
						message.what = -1;
						message.obj = getString(R.string.http_exception_error);
					}
				} catch (Exception e) {
					// Any parse or network exception is passed as the Throwable itself, and the
					// footer later shows its toString().
					message.what = -1;
					message.obj = e;
				} finally {
					// Set in finally so that every outcome, exceptions included, reaches the
					// Handler and clears the loading flag.
					message.arg1 = listview_action;
					handler.sendMessage(message);
				}
			}
		}.start();

	}

	/**
	 * Created during activity construction, so handleMessage runs on the main thread and may touch
	 * views and personList.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what > 0) {
				List<PostEntity> list = (List<PostEntity>) msg.obj;
				// Init and refresh replace the rows; scroll appends them. With a PAGE_SIZE of 10,
				// a reply of 10 rows keeps the state at MORE, and 7 rows marks it FULL.
				switch (msg.arg1) {
				case UIHelper.LISTVIEW_ACTION_INIT: // 加载首页
				case UIHelper.LISTVIEW_ACTION_REFRESH: // 刷新数据
					personList.clear();
					personList.addAll(list);
					adapter.notifyDataSetChanged();
					break;
				case UIHelper.LISTVIEW_ACTION_SCROLL: // 加载更多
					personList.addAll(list);
					adapter.notifyDataSetChanged();
					break;
				}

				if (list.size() < UIHelper.PAGE_SIZE) { // 已加载全部 显示
					curLvDataState = UIHelper.LISTVIEW_DATA_FULL;
					footer_textview.setText("已全部加载");
				} else if (list.size() == UIHelper.PAGE_SIZE) {
					curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
					footer_textview.setText("加载更多");
				}

			} else if (msg.what == -1) {
				// 加载失败 显示信息 显示点击加载更多
				pageIndex--;
				if (pageIndex < 1) {
					pageIndex = 1;
				}
				curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
				footer_textview.setText(msg.obj.toString());
			} else if (msg.what == 0) {
				// Both branches mark the list EMPTY so that no further page is requested; only the
				// footer text differs between a first page and a later one.
				if (pageIndex == 1) {
					// 没数据显示提示
					curLvDataState = UIHelper.LISTVIEW_DATA_EMPTY;
					footer_textview.setText("暂无数据");
				} else {
					curLvDataState = UIHelper.LISTVIEW_DATA_EMPTY;
					footer_textview.setText("已全部加载");
				}
			}
			footer_progressbar.setVisibility(View.GONE);
			// The refresh header is closed only for refresh actions, and it is closed whether the
			// request succeeded or failed.
			if (msg.arg1 == UIHelper.LISTVIEW_ACTION_REFRESH) {
				list.onRefreshComplete("最近更新：" + new Date().toLocaleString());
				list.setSelection(0);
			}
			loading = false;
		}
	};

	// listview数据item点击事件
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			// Adapter positions run one ahead of personList because of a leading row, so position
			// 3 opens personList entry 2; position 0 and the footer are ignored.
			if (position != 0 && view != footer_view) {
				Intent intent = new Intent(context, PostDetailActivity.class);
				intent.putExtra("posId", personList.get(position - 1).getPosId());
				intent.putExtra("userId", personList.get(position - 1).getUserId());// 获取用户ID
				intent.putExtra("posName", personList.get(position - 1).getPosName());// 获取职位名称
				startActivity(intent);
			}
		}

	};

	// pulltorefresh滚动加载事件
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		list.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	// pulltorefresh滑动事件
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		list.onScrollStateChanged(view, scrollState);
		// With no rows loaded, scrolling never requests pages; the first page has to come from
		// initData or a pull-to-refresh.
		if (personList.size() == 0)
			return;
		boolean scrollEnd = false;
		try {
			// getPositionForView may throw for a view that is not currently attached; that case is
			// treated as not at the end.
			if (view.getPositionForView(footer_view) == view
					.getLastVisiblePosition())
				scrollEnd = true;
		} catch (Exception e) {
		}
		if (scrollEnd && curLvDataState == UIHelper.LISTVIEW_DATA_MORE && !loading) {
			loading = true;
			list.setTag(UIHelper.LISTVIEW_DATA_LOADING);
			footer_textview.setText("载入中...");
			footer_progressbar.setVisibility(View.VISIBLE);
			// Incremented before the request; the failure paths in loadNetData and the Handler
			// decrement it again, never below 1.
			pageIndex++;
			loadNetData(pageIndex, handler, UIHelper.LISTVIEW_ACTION_SCROLL);

		}
	}

	@Override
	public void onRefresh() {
		// A refresh always restarts at page 1, and its result replaces the current rows.
		pageIndex = 1;
		loadNetData(pageIndex, handler, UIHelper.LISTVIEW_ACTION_REFRESH);
	}
}
