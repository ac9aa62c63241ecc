/*
 * Shows the job positions published by one boss, whose id, name, photo, company and title arrive
 * as intent extras, in a paged pull-to-refresh list. loadPosNetData fetches one page on a
 * background thread, builds PostEntity rows from the JSON and sends the result to the handler in a
 * Message. The handler is the only place that changes the shared list, the footer text and the
 * paging state. onRefresh restarts paging at page 1, and onScrollStateChanged asks for the next
 * page when the footer comes into view. The two flags pos_loading and pos_curLvDataState decide
 * whether another page may be requested.
 */
package teacher.com.cn.user.activity;

import android.annotation.SuppressLint;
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
import teacher.com.cn.common.view.PullToRefreshListView;
import teacher.com.cn.user.adapter.CommPosAdapter;
import teacher.com.cn.user.entity.PostEntity;

/**
 * Boss
 * 发布职位
 * 
 */
public class BossPublishedActivity extends BaseActivity implements View.OnClickListener, 
PullToRefreshListView.OnRefreshListener, AbsListView.OnScrollListener{
	
	private TextView comm_top_bar_mid_text;
	private PullToRefreshListView listView;
	private Button comm_top_bar_left_btn;
	/**
	 * Publisher details come from the launching intent and are copied into every PostEntity,
	 * because the parsed position JSON is not read for them.
	 */
	private String bossId, bossName, headpath, companyName, companyUserPosition;
	
	private TextView footer_textview;
	private ProgressBar footer_progressbar;
	private View footer_view, no_data_view, data_view;
	
	/**
	 * Holds one of UIHelper's LISTVIEW_DATA_* values; scroll paging starts only while it is
	 * LISTVIEW_DATA_MORE.
	 */
	private int pos_curLvDataState;
	/**
	 * True while a page request is in flight, so a second request cannot start.
	 */
	private boolean pos_loading;
	/**
	 * 1-based number of the page most recently requested.
	 */
	private int pos_pageIndex = 1;
	
	private Context mContext;
	private CommPosAdapter adapter;
	/**
	 * Backing list shared with the adapter; it is changed only in the handler, on the UI thread,
	 * each time followed by notifyDataSetChanged.
	 */
	private List<PostEntity> list = new ArrayList<PostEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_position);
		
		mContext = this;
		initView();
	}

	private void initView() {
		findViewById(R.id.publish_lay).setVisibility(View.GONE);
		
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		
		bossId = getIntent().getStringExtra("bossId");
		bossName = getIntent().getStringExtra("bossName");
		headpath = getIntent().getStringExtra("headpath");
		companyName = getIntent().getStringExtra("companyName");
		companyUserPosition = getIntent().getStringExtra("companyUserPosition");
		
		comm_top_bar_mid_text.setText(bossName);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		no_data_view = findViewById(R.id.no_data_view);
		data_view = findViewById(R.id.data_view);
		
		initListView();
		// The first load uses the REFRESH action, so the handler replaces the list and closes the
		// refresh header.
		loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_REFRESH);
		
		comm_top_bar_left_btn.setOnClickListener(this);
	}
	
	private void initListView() {
		footer_view = LayoutInflater.from(mContext).inflate(
				R.layout.listview_footer, null);
		footer_textview = (TextView) footer_view
				.findViewById(R.id.listview_foot_more);
		footer_progressbar = (ProgressBar) footer_view
				.findViewById(R.id.listview_foot_progress);
		listView.addFooterView(footer_view); // 添加底部view,一定要在setAdapter之前添加，否则会报错
		listView.setOnRefreshListener(this);// 刷新监听
		listView.setOnScrollListener(this);// 设置监听器
		adapter = new CommPosAdapter(list, mContext);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The footer and position 0 are not data rows; every other position is one ahead
				// of its index in list, hence position - 1.
				if (view != footer_view && position != 0) {
					Intent intent = new Intent(mContext, PostDetailActivity.class);
					intent.putExtra("posId", list.get(position - 1).getPosId());
					intent.putExtra("userId", bossId);
					startActivity(intent);
				}
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;

		default:
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// msg.what is the row count on success, -1 on failure and 0 when the server sent no
			// rows; arg1 is the action that started the request.
			if (msg.what > 0) {
				data_view.setVisibility(View.VISIBLE);
				no_data_view.setVisibility(View.GONE);
				
				@SuppressWarnings("unchecked")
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
				// A page shorter than PAGE_SIZE is taken as the last page, while a full page means
				// more may follow.
				if (temp.size() < UIHelper.PAGE_SIZE) {
					pos_curLvDataState = UIHelper.LISTVIEW_DATA_FULL;
					footer_textview.setText("已全部加载");
				} else if (temp.size() == UIHelper.PAGE_SIZE) {
					pos_curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
					footer_textview.setText("加载更多");
				}
				
			} else if (msg.what == -1) {// 请求失败
				pos_curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
				// A failed scroll load undoes the page increment from onScrollStateChanged, and
				// the MORE state lets the next scroll retry that same page.
				if (msg.arg1 == UIHelper.LISTVIEW_ACTION_SCROLL) {
					pos_pageIndex--;
				}
				// obj is the server's msg string, the failure string resource or the caught
				// exception, so toString shows whichever one it is.
				footer_textview.setText(msg.obj.toString());
			} else if (msg.what == 0) {
				// No rows on page 1 means the boss has no positions, so the empty view is shown;
				// on a later page it only means the previous page was the last one.
				if (pos_pageIndex == 1) {
					list.clear();
					adapter.notifyDataSetChanged();
					pos_curLvDataState = UIHelper.LISTVIEW_DATA_EMPTY;
					footer_textview.setText("");
					data_view.setVisibility(View.GONE);
					no_data_view.setVisibility(View.VISIBLE);
				} else {
					pos_curLvDataState = UIHelper.LISTVIEW_DATA_FULL;
					footer_textview.setText("已全部加载");
				}
			}
			
			// Runs for every outcome and clears pos_loading so that paging can continue.
			footer_progressbar.setVisibility(View.GONE);
			if (msg.arg1 == UIHelper.LISTVIEW_ACTION_REFRESH) {
				listView.onRefreshComplete("最近更新："
						+ new Date().toLocaleString());
				listView.setSelection(0);
			}
			pos_loading = false;
		}
	};
	
	private void loadPosNetData(final int index, final Handler handler, final int listview_action) {
		if (!AppManager.isNetworkConnected(mContext)) {
			pos_curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
			footer_textview.setText("网络无连接");
			pos_loading = false;
			if (listview_action == UIHelper.LISTVIEW_ACTION_REFRESH) {
				listView.onRefreshComplete("最近更新："
						+ new Date().toLocaleString());
				listView.setSelection(0);
			}
			// Without a network the page step is undone: a scroll that had moved from page 2 to 3
			// goes back to 2, and a refresh at page 1 would drop to 0 and is clamped back to 1.
			if (--pos_pageIndex < 1) {// 若网络断掉
				pos_pageIndex = 1;
			}
		} else {
			// Network work runs on a plain thread; results reach the views only through the
			// handler message.
			new Thread() {
				@Override
				public void run() {
					pos_loading = true;
					Message message = handler.obtainMessage();
					try {
						String url = "http://api.recruit.example/position/getPositionDateDiffsByUserId.do";
						List<NameValuePair> param = new ArrayList<NameValuePair>();
						param.add(new BasicNameValuePair("userId", bossId));
						// The page number is read from pos_pageIndex when the thread runs, not
						// from the index argument.
						param.add(new BasicNameValuePair("pageNo",pos_pageIndex+""));
						param.add(new BasicNameValuePair("pageSize", UIHelper.PAGE_SIZE + ""));
						
						String result = HttpUtil.doPost(url, param, mContext);
						
						// A result of "0" from HttpUtil.doPost is treated as a failed request.
						if (!"0".equals(result)) {
							JSONObject object = new JSONObject(result);
							
							if (object.getInt("code") == 0) {
								PostEntity entity = null;
								List<PostEntity> list = new ArrayList<PostEntity>();
								// When data is the literal "null", message.what keeps
								// obtainMessage's default of 0 and obj stays null, which the
								// handler treats as an empty page; an empty array also yields 0.
								if (!object.getString("data").equals("null")) {
									JSONArray postList = object.getJSONArray("data");
									if (postList.length() > 0) {
										for (int i = 0; i < postList.length(); i++) {
											JSONObject json = postList.getJSONObject(i);
											entity = new PostEntity();
											
											String postId = json.getString("posId");
											String postName = json.getString("postName");
											
											entity.setPosId(postId);
											entity.setPosName(postName);
											entity.setPostTypeId(json.getString("postTypeId"));
											entity.setLatestSalary(json.getString("latestSalary"));
											entity.setHighestSalary(json.getString("highestSalary"));
											entity.setWorkYear(CommonUtils.initWorkYearByPos(json.getString("workYear")));
											entity.setDegreeName(json.getString("degreeName"));
											entity.setCityName(json.getString("cityName"));
											entity.setPosStatus(json.getString("posStatus"));
											entity.setPublisherName(bossName);
											entity.setPublisherPhoto(headpath);
											entity.setCompanyName(companyName);
											entity.setPublisherPost(companyUserPosition);
											entity.setDateDiffVal(json.getString("dateDiffVal"));
											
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
						} else {
							message.what = -1;
							message.obj = getString(R.string.app_get_fail);
						}
					} catch (Exception e) {
						message.what = -1;
						message.obj = e;
					} finally {
						// Sent in finally, so every path, exceptions included, posts exactly one
						// message, and the handler always resets pos_loading.
						message.arg1 = listview_action;
						handler.sendMessage(message);
					}
				}
			}.start();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Forwarded so that the pull-to-refresh view keeps its own scroll tracking.
		listView.onScrollStateChanged(view, scrollState);
		
		if (list.size() == 0) {
			return;
		}
		
		boolean scrollEnd = false;
		try {
			// The end is reached when the footer is the last visible row; any exception counts as
			// not at the end.
			if (view.getPositionForView(footer_view) == view.getLastVisiblePosition())
				scrollEnd = true;
		} catch (Exception e) {
			scrollEnd = false;
		}
		
		if (scrollEnd && pos_curLvDataState == UIHelper.LISTVIEW_DATA_MORE && !pos_loading) {
			// Set before the request starts, so repeated scroll-state events cannot start
			// duplicate loads of the same page.
			pos_loading = true;

			listView.setTag(UIHelper.LISTVIEW_DATA_LOADING);
			footer_textview.setText("载入中...");
			footer_progressbar.setVisibility(View.VISIBLE);
			pos_pageIndex++;
			loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_SCROLL);
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	public void onRefresh() {
		// A refresh restarts at page 1, and the handler's REFRESH branch replaces the list rather
		// than appending to it.
		pos_pageIndex = 1;
		loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_REFRESH);
	}
}
