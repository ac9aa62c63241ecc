/*
 * Home screen with two paged, pull-to-refresh lists (positions and resumes) switched by two tabs,
 * plus login and register buttons. Each list keeps its own data list, adapter, footer, page index,
 * data-state flag, loading flag and Handler. loadPosNetData and loadNetData fetch one page on a
 * background thread and send the parsed rows or an error text to that list's Handler, which
 * updates the list and footer on the main thread. The field type decides which list the shared
 * refresh, scroll and item-click callbacks act on. initView must run before any load, because the
 * loaders and handlers write to the footer views it inflates.
 */
package teacher.com.cn;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.BottomView;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.StringUtils;
import teacher.com.cn.common.view.PullToRefreshListView;
import teacher.com.cn.company.UserDetailActivity;
import teacher.com.cn.company.adapter.CommUserAdapter;
import teacher.com.cn.user.activity.LoginActivity;
import teacher.com.cn.user.activity.PostDetailActivity;
import teacher.com.cn.user.activity.RegisterActivity;
import teacher.com.cn.user.adapter.CommPosAdapter;
import teacher.com.cn.user.entity.PersonEntity;
import teacher.com.cn.user.entity.PostEntity;

public class HomeActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, PullToRefreshListView.OnRefreshListener,
		AdapterView.OnItemClickListener {
	private Context context;
	private TextView btn_login;
	private TextView btn_register;

	private TextView tab1;
	private TextView tab2;
	private View line1;
	private View line2;
	/**
	 * Shared by reference with posAdapter, so the handler changes it in place and then notifies
	 * the adapter instead of replacing the list.
	 */
	private List<PostEntity> posList = new ArrayList<PostEntity>();
	private List<PersonEntity> userList = new ArrayList<PersonEntity>();
	private CommPosAdapter posAdapter;
	private CommUserAdapter userAdapter;
	private PullToRefreshListView pos_list;
	private PullToRefreshListView user_list;

	/**
	 * 0 while the position tab is shown and 1 while the resume tab is shown; only onClick changes
	 * it.
	 */
	private int type = 0;
	// listview
	private View footer_view;
	private TextView footer_textview;
	private ProgressBar footer_progressbar;
	private View user_footer_view;
	private TextView user_footer_textview;
	private ProgressBar user_footer_progressbar;
	/**
	 * Holds one of the UIHelper LISTVIEW_DATA_* states; a scroll to the footer starts a new page
	 * only while this is LISTVIEW_DATA_MORE.
	 */
	private int pos_curLvDataState;
	/**
	 * Page last requested: starts at 1, goes back to 1 on refresh, goes up before each scroll
	 * load, and goes back down when that load fails.
	 */
	private int pos_pageIndex = 1;
	/**
	 * Set before a page load starts and cleared by the handler or the offline path, so repeated
	 * scroll events cannot start overlapping loads.
	 */
	private boolean pos_loading = false;
	private int user_curLvDataState;
	private int user_pageIndex = 1;
	private boolean user_loading = false;

	private PushAgent mPushAgent;
	/**
	 * Receives one message per position load: what > 0 is the row count with the rows in obj, -1
	 * is an error with a String or an exception in obj, and 0 is an empty page; arg1 carries the
	 * list action that started the load.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what > 0) {
				List<PostEntity> temp = (List<PostEntity>) msg.obj;
				switch (msg.arg1) {
				// Init and refresh replace the rows; a scroll load appends them after the rows
				// already shown.
				case UIHelper.LISTVIEW_ACTION_INIT:
				case UIHelper.LISTVIEW_ACTION_REFRESH:
					posList.clear();
					posList.addAll(temp);
					posAdapter.notifyDataSetChanged();
					break;
				case UIHelper.LISTVIEW_ACTION_SCROLL:
					posList.addAll(temp);
					posAdapter.notifyDataSetChanged();
					break;
				}
				// Only a full page suggests more rows may exist. For example, if PAGE_SIZE were
				// 10, a page of 7 rows marks the list full, while a page of 10 keeps it at more.
				if (temp.size() < UIHelper.PAGE_SIZE) {
					pos_curLvDataState = UIHelper.LISTVIEW_DATA_FULL;
					footer_textview.setText("已全部加载");
				} else if (temp.size() == UIHelper.PAGE_SIZE) {
					pos_curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
					footer_textview.setText("加载更多");
				}
			} else if (msg.what == -1) {
				// On an error the state stays at more, so the next scroll to the footer retries. A
				// failed scroll load also undoes its page increment, so the retry asks for the
				// same page.
				pos_curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
				if (msg.arg1 == UIHelper.LISTVIEW_ACTION_SCROLL) {
					pos_pageIndex--;
				}
				// obj is either the server's msg text, a resource string or a caught exception;
				// toString gives displayable text for each.
				footer_textview.setText(msg.obj.toString());

			} else if (msg.what == 0) {
				// An empty first page means the list has no data at all. An empty later page means
				// the previous page was exactly PAGE_SIZE rows and nothing follows it.
				if (pos_pageIndex == 1) {
					pos_curLvDataState = UIHelper.LISTVIEW_DATA_EMPTY;
					footer_textview.setText("暂无数据");

				} else {
					pos_curLvDataState = UIHelper.LISTVIEW_DATA_FULL;
					footer_textview.setText("已全部加载");
				}
			}
			// Runs for every outcome, so the spinner always stops and the loading guard is always
			// released.
			footer_progressbar.setVisibility(View.GONE);
			// Only a pull-to-refresh closes the header with a timestamp and jumps back to the
			// first row.
			if (msg.arg1 == UIHelper.LISTVIEW_ACTION_REFRESH) {
				pos_list.onRefreshComplete("最近更新：" + new Date().toLocaleString());
				pos_list.setSelection(0);
			}
			pos_loading = false;
		}
	};
	/**
	 * Mirrors handler for the user tab, writing to the user list's own footer view.
	 */
	private Handler fHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what > 0) {
				List<PersonEntity> temp = (List<PersonEntity>) msg.obj;
				switch (msg.arg1) {
				case UIHelper.LISTVIEW_ACTION_INIT:
				case UIHelper.LISTVIEW_ACTION_REFRESH:
					userList.clear();
					userList.addAll(temp);
					userAdapter.notifyDataSetChanged();
					break;
				case UIHelper.LISTVIEW_ACTION_SCROLL:
					userList.addAll(temp);
					userAdapter.notifyDataSetChanged();
					break;
				}
				if (temp.size() < UIHelper.PAGE_SIZE) {
					user_curLvDataState = UIHelper.LISTVIEW_DATA_FULL;
					user_footer_textview.setText("已全部加载");
				} else if (temp.size() == UIHelper.PAGE_SIZE) {
					user_curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
					user_footer_textview.setText("加载更多");
				}
			} else if (msg.what == -1) {
				user_curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
				if (msg.arg1 == UIHelper.LISTVIEW_ACTION_SCROLL) {
					user_pageIndex--;
				}
				user_footer_textview.setText(msg.obj.toString());

			} else if (msg.what == 0) {
				if (user_pageIndex == 1) {
					user_curLvDataState = UIHelper.LISTVIEW_DATA_EMPTY;
					user_footer_textview.setText("暂无数据");

				} else {
					user_curLvDataState = UIHelper.LISTVIEW_DATA_FULL;
					user_footer_textview.setText("已全部加载");
				}
			}
			user_footer_progressbar.setVisibility(View.GONE);
			if (msg.arg1 == UIHelper.LISTVIEW_ACTION_REFRESH) {
				user_list.onRefreshComplete("最近更新：" + new Date().toLocaleString());
				user_list.setSelection(0);
			}
			user_loading = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_ui);
		this.context = this;

		// Push registration runs only while the value stored at slot 14 equals the empty string;
		// once the registration ID is written there, later launches skip this block.
		if ("".equals(SharedPreferencesKeeper.readInfomation(context, 14))) {
			mPushAgent = PushAgent.getInstance(context);
			mPushAgent.onAppStart();
			mPushAgent.enable();
			String device_tokens = mPushAgent.getRegistrationId();
			SharedPreferencesKeeper.writeInfomation(context, 14, device_tokens);
		}
		initView();
		// The silent update check runs only with a network connection; without one, the user just
		// gets a toast.
		if (AppManager.isNetworkConnected(this)) {
			UmengUpdateAgent.silentUpdate(this);
		} else {
			showToastMsg(getString(R.string.network_not_connected));
		}
	}

	/**
	 * Reads the online config parameter upgrade_mode and, if it is not empty, starts a normal
	 * update and a forced update. It then looks for the running version name among the pairs. When
	 * the matching pair's flag is "F", it installs a dialog listener so that any button status
	 * except 5 shows a must-update toast and finishes every activity.
	 */
	private void prepareUmengUpdate() {

		MobclickAgent.updateOnlineConfig(context);
		String update_mode = MobclickAgent.getConfigParams(context,
				"upgrade_mode");
		if (!update_mode.equals("")) {
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(this);
			// pairs of version name and update flag
			String[] mUpdateArray = StringUtils.converStrToArray(update_mode);
			UmengUpdateAgent.forceUpdate(context);
			// If the package lookup fails, this stays null and no pair in the loop can match.
			String current_version_name = null;
			try {
				current_version_name = this.getPackageManager().getPackageInfo(
						this.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Steps two at a time: index i holds a version name and i + 1 holds its flag. The loop
			// stops at the first version that matches.
			for (int i = 0; i < mUpdateArray.length; i = i + 2) {

				if (mUpdateArray[i].equals(current_version_name)) {
					if (mUpdateArray[i + 1].equals("F")) {
						UmengUpdateAgent
								.setDialogListener(new UmengDialogButtonListener() {

									@Override
									public void onClick(int status) {
										switch (status) {
										case 5:
											break;
										default:
											showToastMsg("很抱歉，您需要更新应用才能继续使用");
											AppManager.getAppManager()
													.finishAllActivity();
										}

									}
								});
					}
					break;
				}
			}

		}
	}

	/**
	 * Binds the tabs, buttons and both lists, and gives each list its own footer, adapter and the
	 * shared listeners. Only the position list loads at start; the resume list loads when its tab
	 * is first opened.
	 */
	private void initView() {
		tab1 = (TextView) this.findViewById(R.id.tab1);
		tab1.setOnClickListener(this);
		line1 = this.findViewById(R.id.line1);
		tab2 = (TextView) this.findViewById(R.id.tab2);
		tab2.setOnClickListener(this);
		line2 = this.findViewById(R.id.line2);
		btn_login = (TextView) this.findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		btn_register = (TextView) this.findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
		pos_list = (PullToRefreshListView) findViewById(R.id.pos_list);
		user_list = (PullToRefreshListView) findViewById(R.id.user_list);
		// 加载更多布局
		footer_view = LayoutInflater.from(context).inflate(
				R.layout.listview_footer, null);
		footer_textview = (TextView) footer_view
				.findViewById(R.id.listview_foot_more);
		footer_progressbar = (ProgressBar) footer_view
				.findViewById(R.id.listview_foot_progress);
		user_footer_view = LayoutInflater.from(context).inflate(
				R.layout.listview_footer, null);
		user_footer_textview = (TextView) user_footer_view
				.findViewById(R.id.listview_foot_more);
		user_footer_progressbar = (ProgressBar) user_footer_view
				.findViewById(R.id.listview_foot_progress);
		// Each list gets its own footer view, since a view can have only one parent.
		pos_list.addFooterView(footer_view);
		user_list.addFooterView(user_footer_view);
		posAdapter = new CommPosAdapter(posList, context);
		userAdapter = new CommUserAdapter(userList, context, 1);
		pos_list.setAdapter(posAdapter);
		user_list.setAdapter(userAdapter);
		pos_list.setOnRefreshListener(this);
		pos_list.setOnScrollListener(this);
		user_list.setOnRefreshListener(this);
		user_list.setOnScrollListener(this);
		loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_INIT);
		user_list.setOnItemClickListener(this);
		pos_list.setOnItemClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_register:
			intent = new Intent(context, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.tab1:
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.INVISIBLE);
			pos_list.setVisibility(View.VISIBLE);
			user_list.setVisibility(View.GONE);
			type = 0;
			break;
		// Shows the loading footer each time, but fetches only while userList is empty, so
		// switching tabs back and forth keeps the rows already loaded.
		case R.id.tab2:
			user_footer_textview.setText("加载中..");
			user_footer_progressbar.setVisibility(View.VISIBLE);
			if (userList.size() == 0) {
				loadNetData(user_pageIndex, fHandler, UIHelper.LISTVIEW_ACTION_INIT);
			}
			type = 1;
			line2.setVisibility(View.VISIBLE);
			line1.setVisibility(View.INVISIBLE);
			pos_list.setVisibility(View.GONE);
			user_list.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_login:
			intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onRefresh() {
		if (type == 0) {
			pos_pageIndex = 1;
			loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_REFRESH);
		} else {
			user_pageIndex = 1;
			loadNetData(user_pageIndex, fHandler, UIHelper.LISTVIEW_ACTION_REFRESH);
		}

	}

	// 加载网络
	public void loadPosNetData(int index, Handler handler,
			int listview_action) {
		// Offline path: keeps the state at more so a later scroll retries, closes a pending
		// refresh header, and steps the page back without going below 1. For example, a scroll
		// load that raised the page to 3 returns it to 2, and an init load at page 1 drops to 0
		// and is clamped back to 1.
		if (!AppManager.isNetworkConnected(context)) {
			pos_curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
			footer_textview.setText("网络无连接");
			pos_loading = false;
			if (listview_action == UIHelper.LISTVIEW_ACTION_REFRESH) {
				pos_list.onRefreshComplete("最近更新：" + new Date().toLocaleString());
				pos_list.setSelection(0);
			}
			if (--pos_pageIndex < 1) {
				pos_pageIndex = 1;
			}
			return;
		}
		// The request reads the pos_pageIndex field for pageNo, so callers change that field
		// before calling.
		new Thread() {
			@Override
			public void run() {
				pos_loading = true;
				// The message comes from the Handler passed in, and the finally block always
				// stamps arg1 and sends it, so each started load delivers exactly one message.
				Message message = handler.obtainMessage();
				try {
					String url = "http://boss.jobsite.example/search/searchPosition.do";
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userId",""));
					params.add(new BasicNameValuePair("pageNo", pos_pageIndex
							+ ""));
					params.add(new BasicNameValuePair("pageSize", UIHelper.PAGE_SIZE + ""));
					String result = HttpUtil.doPost(url, params, context);
					ArrayList<PostEntity> temp = new ArrayList<PostEntity>();
					// A doPost result of "0" is treated as a transport failure. Otherwise a JSON
					// code of 0 means success, and any other code sends the server's msg text as
					// the error.
					if (!result.equals("0")) {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") == 0) {
							JSONArray array = jsonObject.getJSONArray("data");
							if (array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									PostEntity entity = new PostEntity();
									entity.setPosId(obj.getString("posId"));
									entity.setPosName(obj
											.getString("postName"));
									entity.setHighestSalary(obj
											.getString("highestSalary"));
									entity.setLatestSalary(obj
											.getString("latestSalary"));
									entity.setCityName(obj
											.getString("cityName"));
									// The work-year id from the server is turned into display text
									// by BottomView.IdToName before it is stored.
									entity.setWorkYear(BottomView
											.IdToName(obj
													.getString("workYear")));
									entity.setDegreeName(obj
											.getString("degreeName"));
									entity.setPublisherName(obj
											.getString("userName"));
									// The publisher photo is stored as a full image URL by adding
									// the image host prefix to the returned path.
									entity.setPublisherPhoto("http://img.jobsite.example/"+ obj.getString("userPhoto"));
									entity.setPublisherPost(obj
											.getString("companyUserPosition"));
									entity.setDateDiffVal(obj
											.getString("dateDiffVal"));
									entity.setUserId(obj.getString("userId"));
									entity.setAllPosts(obj.getInt("posCounts"));
									entity.setCompanyName(obj
											.getString("companyShortName"));
									entity.setBossStatus(obj
											.getInt("bossStatus"));
									temp.add(entity);
								}
								// what is the row count, so an empty data array reaches the
								// handler as 0 and takes its empty or end-of-list branch.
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
					message.what = -1;
					message.obj = e;
				} finally {
					message.arg1 = listview_action;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	// 加载网络
	public void loadNetData(int index, Handler handler, int listview_action) {
		// Same offline handling as loadPosNetData, applied to the resume list's footer, state and
		// page index.
		if (!AppManager.isNetworkConnected(context)) {
			user_curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
			user_footer_textview.setText("网络无连接");
			user_loading = false;
			if (listview_action == UIHelper.LISTVIEW_ACTION_REFRESH) {
				user_list.onRefreshComplete("最近更新：" + new Date().toLocaleString());
				user_list.setSelection(0);
			}
			if (--user_pageIndex < 1) {
				user_pageIndex = 1;
			}
			return;
		}
		new Thread() {
			@Override
			public void run() {
				user_loading = true;
				Message message = handler.obtainMessage();
				try {
					// The pageNo parameter comes from the user_pageIndex field, which refresh and
					// scroll set before calling.
					String url = "http://boss.jobsite.example/search/searchResume.do";
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userId",""));
					params.add(new BasicNameValuePair("pageNo", user_pageIndex
							+ ""));
					params.add(new BasicNameValuePair("pageSize", UIHelper.PAGE_SIZE + ""));
					String result = HttpUtil.doPost(url, params, context);
					ArrayList<PersonEntity> temp = new ArrayList<PersonEntity>();
					if (!result.equals("0")) {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") == 0) {
							JSONArray array = jsonObject.getJSONArray("data");
							if (array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									PersonEntity entity = new PersonEntity();
									entity.setUserId(obj.getString("userId"));
									// Maps the sex id "1" to male and "2" to female; any other
									// value, including a missing one, shows as undisclosed.
									if (obj.getString("userSexId").equals("1")) {
										entity.setSex("男");
									} else if (obj.getString("userSexId")
											.equals("2")) {
										entity.setSex("女");
									} else {
										entity.setSex("保密");
									}
									entity.setUserName(obj.getString("userName"));
									entity.setDegree(obj.getString("degreeName"));
									// The photo URL is set only when the server value is neither
									// the literal text "null" nor empty; otherwise the entity
									// keeps its default.
									if (!"null".equals(obj.getString("userPhoto"))
											&& !"".equals(obj
													.getString("userPhoto"))) {
										entity.setUserPhoto("http://img.jobsite.example/"
												+ obj.getString("userPhoto"));
									}
									entity.setUserWantJob(obj.getString("jobIntentionName"));
									entity.setCityName(obj.getString("cityName"));
									entity.setSalary(obj.getString("expectSalary"));
									// The work-year id is turned into display text the same way as
									// in the position list.
									entity.setWork_year(BottomView.IdToName(obj.getString("userWorkYear")));
									entity.setSelf_desc(obj.getString("highLightDes"));
									temp.add(entity);
								}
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
					message.what = -1;
					message.obj = e;
				} finally {
					message.arg1 = listview_action;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (type == 0) {
			pos_list.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		} else {
			user_list.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Forwards the state change first, then checks whether the footer is the last visible item
		// to decide on loading another page. Nothing loads while the list is still empty.
		if (type == 0) {
			pos_list.onScrollStateChanged(view, scrollState);
			if (posList.size() == 0) {
				return;
			}
			boolean scrollEnd = false;
			try {
				// Being at the end means the footer's position equals the last visible position.
				// getPositionForView may throw when the footer is not attached, which counts as
				// not at the end.
				if (view.getPositionForView(footer_view) == view
						.getLastVisiblePosition())
					scrollEnd = true;
			} catch (Exception e) {
				scrollEnd = false;
			}

			// Sets the loading flag and raises the page before the thread starts, so further
			// scroll events cannot request the same page twice; a failed load lowers the page
			// again.
			if (scrollEnd && pos_curLvDataState == UIHelper.LISTVIEW_DATA_MORE && !pos_loading) {
				pos_loading = true;
				pos_list.setTag(UIHelper.LISTVIEW_DATA_LOADING);
				footer_textview.setText("载入中...");
				footer_progressbar.setVisibility(View.VISIBLE);
				pos_pageIndex++;
				loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_SCROLL);
			}
		} else {
			user_list.onScrollStateChanged(view, scrollState);
			if (userList.size() == 0) {
				return;
			}
			boolean scrollEnd = false;
			try {
				if (view.getPositionForView(user_footer_view) == view
						.getLastVisiblePosition())
					scrollEnd = true;
			} catch (Exception e) {
				scrollEnd = false;
			}

			// Same end-of-list paging for the resume list, using its own footer, state, loading
			// flag and page index.
			if (scrollEnd && user_curLvDataState == UIHelper.LISTVIEW_DATA_MORE && !user_loading) {
				user_loading = true;
				user_list.setTag(UIHelper.LISTVIEW_DATA_LOADING);
				user_footer_textview.setText("载入中...");
				user_footer_progressbar.setVisibility(View.VISIBLE);
				user_pageIndex++;
				loadNetData(user_pageIndex, fHandler, UIHelper.LISTVIEW_ACTION_SCROLL);
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position != 0) {
			if (view != footer_view && view != user_footer_view) {
				if (type == 0) {
					Intent intent = new Intent(context,
							PostDetailActivity.class);
					intent.putExtra("posId", posList.get(position - 1)
							.getPosId());
					intent.putExtra("userId", posList.get(position - 1)
							.getUserId());
					startActivity(intent);
				} else {
					Intent intent = new Intent(context,
							UserDetailActivity.class);
					intent.putExtra("userId", userList.get(position - 1).getUserId());
					intent.putExtra("userName", userList.get(position - 1).getUserName());
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Time of the last back press that showed the exit prompt; 0 means the first press always
	 * prompts.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				AppManager.getAppManager().AppExit(HomeActivity.this);

			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
