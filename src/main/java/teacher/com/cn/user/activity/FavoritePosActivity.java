/*
 * Shows the user's favorited positions as a paged pull-to-refresh list. A worker thread fetches
 * and parses one page and reports back through a Handler message. The message's what field carries
 * the parsed count or -1, arg1 the list action and arg2 the raw array length. The handler merges
 * the page into posList and decides from the counts whether the footer may load more. Scrolling to
 * the footer advances pos_pageIndex, pulling down resets it to 1, and failures step it back so the
 * same page is asked for again.
 */
package teacher.com.cn.user.activity;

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
import teacher.com.cn.user.adapter.CommPosAdapter;
import teacher.com.cn.user.entity.PostEntity;

/**
 * 职位收藏界面
 */
public class FavoritePosActivity extends BaseActivity implements PullToRefreshListView.OnRefreshListener, AbsListView.OnScrollListener {

	private Activity activity;
	private TextView comm_top_bar_mid_text;
	private PullToRefreshListView user_comm_list;
	private ProgressBar footer_progressbar;
	private TextView footer_textview;
	private View footer_view;
	/**
	 * Shared paging state. pos_curLvDataState decides whether reaching the footer fetches more,
	 * pos_pageIndex is the page the next request asks for, and pos_loading blocks a second scroll
	 * fetch while one is in flight.
	 */
	private int pos_curLvDataState;
	private int pos_pageIndex = 1;
	private boolean pos_loading = false;
	private List<PostEntity> posList = new ArrayList<PostEntity>();
	private View have_no_data;
	private CommPosAdapter posAdapter;
	private TextView have_no_data_txt;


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
			public void onClick(View v) {
				finish();
			}
		});

		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText(getString(R.string.my_attention));

		user_comm_list = (PullToRefreshListView) findViewById(R.id.user_list);
		footer_view = LayoutInflater.from(activity).inflate(R.layout.listview_footer, null);
		footer_textview = (TextView) footer_view.findViewById(R.id.listview_foot_more);
		footer_progressbar = (ProgressBar) footer_view.findViewById(R.id.listview_foot_progress);
		user_comm_list.addFooterView(footer_view);
		have_no_data = findViewById(R.id.have_no_data);
		user_comm_list.setOnRefreshListener(this);
		user_comm_list.setOnScrollListener(this);
		user_comm_list.setOnItemClickListener(itemClickListener);
		posAdapter = new CommPosAdapter(posList, activity);
		user_comm_list.setAdapter(posAdapter);
		
		have_no_data_txt = (TextView) findViewById(R.id.have_no_data_txt);

		// The first load always asks for page 1 with the INIT action, which replaces the list
		// contents.
		loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_INIT);
	}


	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
			// 点击listview每一条条目
			if (position == 0 || view == footer_view) {
				return;
			}
			// Only a posStatus of "0" or "2" opens the detail screen; any other status, including
			// an unset one, shows a toast instead.
			if ("0".equals(posList.get(position - 1).getPosStatus()) || "2".equals(posList.get(position - 1).getPosStatus())) {
				Intent intent = new Intent(activity, PostDetailActivity.class);
				// 跳转职位详情界面
				intent.putExtra("posId", posList.get(position - 1).getPosId());
				intent.putExtra("userId", posList.get(position - 1).getUserId());
				startActivity(intent);
			} else {
				showToastMsg("该职位不存在或已被冻结！");
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A positive what is the number of parsed entries, 0 means none, and -1 is an error
			// whose obj is a message or an exception.
			if (msg.what > 0) {
				have_no_data.setVisibility(View.GONE);
				@SuppressWarnings("unchecked")
				List<PostEntity> temp = (List<PostEntity>) msg.obj;

				switch (msg.arg1) {
				case UIHelper.LISTVIEW_ACTION_INIT:// 首次加载
					// INIT and REFRESH replace the list with the new page, while SCROLL appends to
					// it.
					posList.clear();
					posList.addAll(temp);
					posAdapter.notifyDataSetChanged();
					break;

				case UIHelper.LISTVIEW_ACTION_REFRESH: // 正在刷新
					posList.clear();
					posList.addAll(temp);
					posAdapter.notifyDataSetChanged();
					break;

				case UIHelper.LISTVIEW_ACTION_SCROLL:// 正在加载
					posList.addAll(temp);
					posAdapter.notifyDataSetChanged();
					break;
				}

				// 提示
				if (msg.arg2 < 10) { // 按服务器返回的整页条数（已删除的职位不显示）
					pos_curLvDataState = UIHelper.LISTVIEW_DATA_FULL;
					footer_textview.setText("已全部加载");
				} else if (msg.arg2 == 10) {
					pos_curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
					footer_textview.setText("加载更多");
				}
			} else if (msg.what == -1) {
				// Errors keep the state at MORE so the next scroll to the footer retries. A failed
				// scroll undoes its increment: going to page 3 and failing returns the index to 2,
				// and the retry asks for 3 again.
				pos_curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
				if (msg.arg1 == UIHelper.LISTVIEW_ACTION_SCROLL && --pos_pageIndex < 1) {
					pos_pageIndex = 1;
				}
				// obj may be an exception here, in which case its toString is what the footer
				// shows.
				footer_textview.setText(msg.obj.toString());
			} else if (msg.what == 0) {
				// what is also 0 when every entry on the page was skipped. On page 1 this shows
				// the empty-data view; on a later page it just marks the list full.
				if (pos_pageIndex == 1) {
					pos_curLvDataState = UIHelper.LISTVIEW_DATA_EMPTY;
					footer_textview.setText("");
					have_no_data.setVisibility(View.VISIBLE);
					have_no_data_txt.setText("你还没有标记感兴趣的职位哦");
				} else {
					pos_curLvDataState = UIHelper.LISTVIEW_DATA_FULL;
					footer_textview.setText("已全部加载");
				}
			}
			
			// These steps run for every outcome: the spinner is hidden, a refresh gesture is
			// closed, and the loading flag is cleared so scrolling can fetch again.
			footer_progressbar.setVisibility(View.GONE);

			if (msg.arg1 == UIHelper.LISTVIEW_ACTION_REFRESH) {
				user_comm_list.onRefreshComplete("最近更新：" + new Date().toLocaleString());
				user_comm_list.setSelection(0);
			}

			pos_loading = false;
		}
	};

	public void loadPosNetData(final int index, final Handler handler, final int listview_action) {
		// 首先判断网络是否连接，没有链接则不尝试连接网络获取数据
		if (!AppManager.isNetworkConnected(activity)) {
			pos_curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
			footer_textview.setText("网络无连接");
			pos_loading = false;

			if (listview_action == UIHelper.LISTVIEW_ACTION_REFRESH) {
				user_comm_list.onRefreshComplete("最近更新：" + new Date().toLocaleString());
				user_comm_list.setSelection(0);
			}

			if (--pos_pageIndex < 1) {
				pos_pageIndex = 1;
			}
		} else {
			// The worker reads the pos_pageIndex field when it builds the request, not the index
			// argument.
			new Thread() {
				public void run() {
					pos_loading = true;
					Message message = handler.obtainMessage();

					try {
						String url = "http://server.example/favorite/getPositionFavoriteListByPage.do";
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("userId", SharedPreferencesKeeper.readInfomation(activity, 2)));
						params.add(new BasicNameValuePair("pageNo", String.valueOf(pos_pageIndex)));
						params.add(new BasicNameValuePair("pageSize", UIHelper.PAGE_SIZE + ""));
						String result = HttpUtil.doPost(url, params, activity);

						PostEntity entity;
						List<PostEntity> temp = new ArrayList<PostEntity>();
						if (!result.equals("0")) {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getInt("code") == 0) {
								JSONArray array = jsonObject.getJSONArray("data");
								if (array.length() > 0) {
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										entity = new PostEntity();
										entity.setPosId(obj.getString("posId"));
										// Favorites whose positionDTO is JSON null are left out of
										// temp but still counted in arg2.
										if (!obj.getString("positionDTO").equals("null")) {
											JSONObject object = obj.getJSONObject("positionDTO");
											entity.setPosName(object.getString("postName"));
											entity.setHighestSalary(object.getString("highestSalary"));
											entity.setLatestSalary(object.getString("latestSalary"));
											entity.setCityName(object.getString("cityName"));
											entity.setWorkYear(CommonUtils.initWorkYearByPos(object.getString("workYear")));
											entity.setDegreeName(object.getString("degreeName"));
											entity.setPosStatus(object.getString("posStatus"));
											
											JSONObject company = object.getJSONObject("myCompanyDTO");
											entity.setPublisherPost(company.getString("companyUserPosition"));
											entity.setDateDiffVal(obj.getString("dateDiffVal"));
											entity.setCompanyName(company.getString("companyShortName"));

											// Publisher fields are filled only when myUsers is
											// present; otherwise userId stays unset, and the item
											// click passes that on as is.
											if (!company.getString("myUsers").equals("null")) {
												JSONObject publisher = company.getJSONObject("myUsers");
												entity.setPublisherName(publisher.getString("userName"));
												entity.setPublisherPhoto("http://images.example/" + publisher.getString("userPhoto"));
												entity.setUserId(publisher.getString("userId"));
											}

											temp.add(entity);
										}
									}
									message.what = temp.size();
									message.obj = temp;
									message.arg2 = array.length();
								} else {
									// An empty data array yields what 0 with arg2 left at 0, which
									// the handler treats as no more data.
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
						// Any parse or network exception becomes an error message. The finally
						// block always sets arg1 and sends, so the handler runs once per started
						// request and clears pos_loading.
						message.what = -1;
						message.obj = e;
					} finally {
						message.arg1 = listview_action;
						handler.sendMessage(message);
					}
				}
			}.start();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Scroll events are forwarded to the list's own handlers, because this activity is
		// registered as its scroll listener.
		user_comm_list.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		user_comm_list.onScrollStateChanged(view, scrollState);

		// Paging is considered only once the list has rows, so an empty result never triggers a
		// next-page fetch.
		if (posList.size() != 0) {
			// 滚动到底部且还有更多数据时，继续加载数据
			boolean scrollEnd = false;
			try {
				// The end counts as reached when the footer is the last visible row. An exception
				// from the position lookup leaves scrollEnd false.
				if (view.getPositionForView(footer_view) == view.getLastVisiblePosition()) {
					scrollEnd = true;
				}
			} catch (Exception e) {
			}

			if (scrollEnd && pos_curLvDataState == UIHelper.LISTVIEW_DATA_MORE) {
				if (pos_loading == false) {
					// The flag is set here, before the thread starts, so repeated scroll-state
					// changes cannot advance the page twice for one fetch.
					pos_loading = true;
					user_comm_list.setTag(UIHelper.LISTVIEW_DATA_LOADING);
					footer_textview.setText("载入中...");
					footer_progressbar.setVisibility(View.VISIBLE);

					pos_pageIndex++;
					loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_SCROLL);
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		// A refresh restarts at page 1, and the handler then replaces posList with that page.
		pos_pageIndex = 1;
		loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_REFRESH);
	}

}
