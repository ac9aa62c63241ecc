/*
 * Lists the signed-in user's published positions page by page, with pull-to-refresh and load-more
 * when the footer scrolls into view; tapping a row opens ChatActivity with extras from the
 * incoming intent plus the chosen position id. pos_pageIndex, pos_curLvDataState and pos_loading
 * are shared by the scroll and refresh callbacks, the loader thread and the handler.
 * loadPosNetData posts one message per request, with what holding the row count, 0 for none or -1
 * for an error, and arg1 holding the triggering action. The handler merges rows into the adapter's
 * list and updates the footer and paging state.
 */
package teacher.com.cn.company;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import teacher.com.cn.common.view.PullToRefreshListView.OnRefreshListener;
import teacher.com.cn.company.adapter.PublishPosAdapter;
import teacher.com.cn.user.activity.ChatActivity;
import teacher.com.cn.user.entity.CompanyConfig;
import teacher.com.cn.user.entity.PostEntity;

/**
 * 选择已发布职位
 * 
 */
public class ChoicePublishActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener, OnRefreshListener,
		OnScrollListener {

	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_mid_text;

	private TextView footer_textview;
	private ProgressBar footer_progressbar;
	private View footer_view;
	private PullToRefreshListView listView;

	private Context mContext;
	/**
	 * 1-based page number: it is incremented before a load-more and rolled back when that load
	 * fails.
	 */
	private int pos_pageIndex = 1;
	/**
	 * Only LISTVIEW_DATA_MORE lets a scroll to the footer start another page.
	 */
	private int pos_curLvDataState;
	private boolean pos_loading;
	private CompanyConfig company;
	private PublishPosAdapter adapter;
	/**
	 * The adapter holds this same list instance; only the handler mutates it, on the main thread.
	 */
	private List<PostEntity> list = new ArrayList<PostEntity>();

	private String personalName;
	private String bossName;
	private String bossPhoto;
	private String personalPhoto;
	private int bossPosId;
	private int personalUserid;
	/**
	 * These defaults last only until initView, which assigns whatever the intent holds, including
	 * null for a missing string extra.
	 */
	private String userId = "";
	private String type = "fromUserDetail";
	private int bossUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_publish);
		company = CompanyConfig.getInstance();
		mContext = this;
		initView();
		// The first page is requested as a refresh, so the handler replaces the list and completes
		// the pull header.
		loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_REFRESH);
	}

	private void initView() {
		// If anything here throws, the remaining fields keep their earlier values.
		try {
			userId = getIntent().getStringExtra("userid");
			personalName = getIntent().getStringExtra("personalName");
			personalPhoto = getIntent().getStringExtra("personalPhoto");
			personalUserid = getIntent().getIntExtra("personalUserid", 0);
			bossName = getIntent().getStringExtra("bossName");
			bossPosId = getIntent().getIntExtra("bossPosId", 0);
			bossPhoto = getIntent().getStringExtra("bossPhoto");

			type = getIntent().getStringExtra("type");
			bossUserId = getIntent().getIntExtra("bossUserId", 0);
		} catch (Exception e) {
		}
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText(getString(R.string.choice_pos));
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		adapter = new PublishPosAdapter(list, mContext, 0);
		listView.setAdapter(adapter);
		initListView();
		listView.setOnItemClickListener(this);
		comm_top_bar_left_btn.setOnClickListener(this);
	}

	private void initListView() {
		footer_view = LayoutInflater.from(mContext).inflate(
				R.layout.listview_footer, null);
		footer_textview = (TextView) footer_view
				.findViewById(R.id.listview_foot_more);
		footer_progressbar = (ProgressBar) footer_view
				.findViewById(R.id.listview_foot_progress);
		listView.addFooterView(footer_view);
		listView.setOnRefreshListener(this);
		listView.setOnScrollListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The view has one leading entry before the data rows, so position n maps to list.get(n -
		// 1); for example, position 3 opens the third position.
		if (position == 0 || view == footer_view) {
			return;
		}
		Intent intent = new Intent(mContext, ChatActivity.class);
		intent.putExtra("personalName", personalName);
		intent.putExtra("personalPhoto", personalPhoto);
		intent.putExtra("personalUserid", personalUserid);
		// parseInt throws NumberFormatException if preference entry 2 is not numeric.
		intent.putExtra(
				"bossUserId",
				Integer.parseInt(SharedPreferencesKeeper.readInfomation(
						mContext, 2)));
		intent.putExtra("bossName",
				SharedPreferencesKeeper.readInfomation(mContext, 10));
		intent.putExtra("bossPhoto",
				SharedPreferencesKeeper.readInfomation(mContext, 13));
		intent.putExtra("type", type);
		intent.putExtra("userid", userId);
		intent.putExtra("bossPosId",
				Integer.parseInt(list.get(position - 1).getPosId()));
		startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		listView.onScrollStateChanged(view, scrollState);
		// Paging by scroll is skipped while the list is empty.
		if (list.size() == 0) {
			return;
		}
		boolean scrollEnd = false;
		// scrollEnd becomes true only when the footer is the last visible item; any exception
		// leaves it false.
		try {
			if (view.getPositionForView(footer_view) == view
					.getLastVisiblePosition())
				scrollEnd = true;
		} catch (Exception e) {
		}
		if (scrollEnd && pos_curLvDataState == UIHelper.LISTVIEW_DATA_MORE && !pos_loading) {
			pos_loading = true;
			listView.setTag(UIHelper.LISTVIEW_DATA_LOADING);
			footer_textview.setText("载入中...");
			footer_progressbar.setVisibility(View.VISIBLE);
			// The loader reads the pos_pageIndex field rather than its index argument, so the
			// increment must come before the call.
			pos_pageIndex++;
			loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_SCROLL);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		listView.onScroll(view, firstVisibleItem, visibleItemCount,
				totalItemCount);
	}

	@Override
	public void onRefresh() {
		// Refresh restarts at page 1; the handler then sets the list state from the result.
		pos_pageIndex = 1;
		loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_REFRESH);
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			// A response whose data is the string "null" leaves message.what at its default 0 and
			// obj null, so it takes the empty-page branch.
			if (msg.what > 0) {
				List<PostEntity> temp = (List<PostEntity>) msg.obj;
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
				// A page shorter than PAGE_SIZE is the last one; if PAGE_SIZE were 10, a 7-row
				// page sets FULL. Only then is the accumulated list stored in CompanyConfig.
				if (temp.size() < UIHelper.PAGE_SIZE) {
					pos_curLvDataState = UIHelper.LISTVIEW_DATA_FULL;
					footer_textview.setText("已全部加载");
					company.setPostList(list);
				} else if (temp.size() == UIHelper.PAGE_SIZE) {
					pos_curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
					footer_textview.setText("加载更多");
				}
			} else if (msg.what == -1) {
				// An error keeps the state at MORE so the user can retry by scrolling; a failed
				// scroll load rolls the page back so the retry asks for the same page.
				pos_curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
				if (msg.arg1 == UIHelper.LISTVIEW_ACTION_SCROLL) {
					pos_pageIndex--;
				}
				// obj is either the server's msg text or the caught exception, whose toString
				// shows its class and message.
				footer_textview.setText(msg.obj.toString());
			} else if (msg.what == 0) {
				// No rows on page 1 means nothing is published; no rows on a later page means the
				// previous full-size page was the last one.
				if (pos_pageIndex == 1) {
					list.clear();
					adapter.notifyDataSetChanged();
					pos_curLvDataState = UIHelper.LISTVIEW_DATA_EMPTY;
					footer_textview.setText("");
				} else {
					pos_curLvDataState = UIHelper.LISTVIEW_DATA_FULL;
					footer_textview.setText("已全部加载");
				}
			}
			footer_progressbar.setVisibility(View.GONE);
			// Only refreshes reset the pull header and jump back to the top.
			if (msg.arg1 == UIHelper.LISTVIEW_ACTION_REFRESH) {
				listView.onRefreshComplete("最近更新："
						+ new Date().toLocaleString());
				listView.setSelection(0);
			}
			// Cleared after every message so the next scroll can load again.
			pos_loading = false;
		}
	};

	private void loadPosNetData(final int index, final Handler handler,
			final int listview_action) {
		// When offline nothing is requested: the state stays MORE for a retry, and the page is
		// rolled back but not below 1, which undoes a scroll's increment while a refresh stays at
		// 1.
		if (!AppManager.isNetworkConnected(mContext)) {
			pos_curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
			footer_textview.setText("网络无连接");
			pos_loading = false;
			if (listview_action == UIHelper.LISTVIEW_ACTION_REFRESH) {
				listView.onRefreshComplete("最近更新："
						+ new Date().toLocaleString());
				listView.setSelection(0);
			}
			pos_pageIndex--;
			if (pos_pageIndex < 1) {
				pos_pageIndex = 1;
			}
			return;
		}
		new Thread() {
			public void run() {
				pos_loading = true;
				// obtainMessage starts with what 0, which is the value sent when data is "null".
				Message message = handler.obtainMessage();
				try {
					String url = "http://api.jobsite.example/position/getPositionListByUserId.do";
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("userId",
							SharedPreferencesKeeper.readInfomation(mContext, 2)));
					param.add(new BasicNameValuePair("pageNo", pos_pageIndex
							+ ""));
					param.add(new BasicNameValuePair("pageSize", UIHelper.PAGE_SIZE + ""));

					String result = HttpUtil.doPost(url, param, mContext);
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					if (code == 0) {
						ArrayList<PostEntity> list = new ArrayList<PostEntity>();
						// org.json returns "null" from getString for a JSON null, so this test
						// detects a null data field.
						if (!object.getString("data").equals("null")) {
							JSONArray postList = object.getJSONArray("data");
							if (postList.length() > 0) {
								for (int i = 0; i < postList.length(); i++) {
									JSONObject json = postList.getJSONObject(i);
									PostEntity entity = new PostEntity();
									String postId = json.getString("posId");
									String postName = json
											.getString("postName");
									entity.setPosId(postId);
									entity.setPosName(postName);
									entity.setPostTypeId(json
											.getString("postTypeId"));
									entity.setLatestSalary(json
											.getString("latestSalary"));
									entity.setHighestSalary(json
											.getString("highestSalary"));
									// workYear is converted through CommonUtils before it is
									// stored on the entity.
									entity.setWorkYear(CommonUtils
											.initWorkYearByPos(json
													.getString("workYear")));
									entity.setDegreeName(json
											.getString("degreeName"));
									entity.setCityName(json
											.getString("cityName"));
									entity.setPosStatus(json
											.getString("posStatus"));
									list.add(entity);
								}
								message.what = list.size();
								message.obj = list;
							} else {
								message.what = list.size();
								message.obj = list;
							}
						}
					} else {
						message.what = -1;
						message.obj = object.getString("msg");
					}
				} catch (Exception e) {
					// Any failure, including a missing JSON key or bad HTTP result, becomes what
					// -1 with the exception as obj.
					message.what = -1;
					message.obj = e;
				} finally {
					// The finally block always posts a message tagged with the action, so the
					// handler runs and clears pos_loading even on errors.
					message.arg1 = listview_action;
					handler.sendMessage(message);
				}
			};
		}.start();
	}
}
