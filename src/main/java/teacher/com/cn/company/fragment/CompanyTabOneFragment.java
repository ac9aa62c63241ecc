/*
 * Lets a company user browse candidate resumes that match one of the positions they have
 * published, with salary, experience and degree filters. The position list comes from the shared
 * CompanyConfig cache or is fetched by PositionTask, and show() then picks the first position and
 * requests page one of resumes. Each resume request runs on a plain background thread and posts
 * one Message to the Handler: what carries the row count or -1, and arg1 carries the request kind
 * (init, refresh or scroll). The Handler updates posList, the footer text and the paging state.
 * The scroll listener, the loader and the Handler share pos_pageIndex, pos_loading and
 * pos_curLvDataState, and every filter or position choice resets the page to 1 and reloads.
 */
package teacher.com.cn.company.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import teacher.com.cn.BaseFragment;
import teacher.com.cn.R;
import teacher.com.cn.UIHelper;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.BottomView;
import teacher.com.cn.common.util.CommonUtils;
import teacher.com.cn.common.util.PopupWindowUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.ToastDialog;
import teacher.com.cn.common.view.PullToRefreshListView;
import teacher.com.cn.company.CompanyMainActivity;
import teacher.com.cn.company.SearchEcossResumeActivity;
import teacher.com.cn.company.UpdatePosActivity;
import teacher.com.cn.company.UserDetailActivity;
import teacher.com.cn.company.adapter.CommUserAdapter;
import teacher.com.cn.user.entity.CompanyConfig;
import teacher.com.cn.user.entity.PersonEntity;
import teacher.com.cn.user.entity.PostEntity;

/**
 * Acts as its own click, pull-to-refresh and scroll listener, so the header tabs, the filter tabs
 * and the resume list all route their events into the methods below.
 */
public class CompanyTabOneFragment extends BaseFragment implements
		View.OnClickListener, PullToRefreshListView.OnRefreshListener,
		AbsListView.OnScrollListener {
	private CompanyMainActivity activity;
	private CommUserAdapter posAdapter;
	private ImageView mid_img;
	private TextView mid_text;
	private ImageView search_btn;
	private View footer_view;
	private PullToRefreshListView user_comm_list;
	private TextView footer_textview;
	private ProgressBar footer_progressbar;
	/**
	 * Paging state written by the loader and the Handler; onScrollStateChanged only requests
	 * another page while this equals LISTVIEW_DATA_MORE.
	 */
	private int pos_curLvDataState;
	/**
	 * One-based page number sent as pageNo; a scroll load increments it first, and a failed or
	 * offline load steps it back.
	 */
	private int pos_pageIndex = 1;
	/**
	 * Set before each background request and cleared at the end of handleMessage, so scroll events
	 * cannot start a second request while one is running.
	 */
	private boolean pos_loading = false;// 是否加载网络
	private PopupWindowUtil popupWindowUtil;
	private LayoutInflater mInflater;
	/**
	 * Backing list handed to CommUserAdapter; it is only changed inside handleMessage, which runs
	 * on the main thread.
	 */
	private List<PersonEntity> posList = new ArrayList<PersonEntity>();
	private View no_data_view;
	private View data_view;
	private LinearLayout pos_name_view;
	private TextView salary_text;
	private TextView experience_text;
	private TextView degree_text;
	private PopAdapter popAdapter;
	/**
	 * Remembered popup selections, one per popup; each is re-applied with setSelectItem whenever
	 * its popup is reopened so the last choice stays highlighted.
	 */
	private int salary_current_item = 0;
	private int exp_current_item = 0;
	private int degree_current_item = 0;
	private int pop_current_item = 0;
	private CompanyConfig config;
	/**
	 * Filled in initData from BottomView's parallel name and value arrays; each popup adapter
	 * reads one of these lists directly.
	 */
	private ArrayList<DegreeItem> salaryArray = new ArrayList<DegreeItem>();
	private ArrayList<DegreeItem> expArray = new ArrayList<DegreeItem>();
	private ArrayList<DegreeItem> degreeArray = new ArrayList<DegreeItem>();
	/**
	 * Filter values sent with every resume search; a popup choice replaces one of them with that
	 * item's degreeId.
	 */
	private String expectSalary = "0";
	private String userWorkYear = "-2";
	private String userDegreeId = "5";
	/**
	 * These three come from the currently selected published position, set in show() or in the
	 * position popup.
	 */
	private String jobIntentionId = "";
	private String posId = "";
	private String expectCityId = "";
	/**
	 * Shown only when a page-one request returns zero rows, and hidden again as soon as any rows
	 * arrive.
	 */
	private View have_no_data;
	private TextView publish_btn;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast ties this fragment to CompanyMainActivity; attaching it to any other activity
		// throws ClassCastException.
		this.activity = (CompanyMainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		// config must be set before initViews, because initViews leads to initData, which reads
		// the published position list from it.
		config = CompanyConfig.getInstance();
		View layout = mInflater.inflate(R.layout.company_tab_one_ui, null);
		initViews(layout);
		return layout;
	}

	/**
	 * Binds the views and click listeners first and calls initPullToRefreshListView last, because
	 * that call can reach show(), which writes to mid_text, search_btn and the data views.
	 */
	private void initViews(View view) {
		search_btn = (ImageView) view.findViewById(R.id.search_btn);
		search_btn.setOnClickListener(this);
		mid_text = (TextView) view.findViewById(R.id.mid_text);
		view.findViewById(R.id.mid_view).setOnClickListener(this);
		user_comm_list = (PullToRefreshListView) view
				.findViewById(R.id.user_comm_list);
		mid_img = (ImageView) view.findViewById(R.id.mid_img);
		no_data_view = view.findViewById(R.id.no_data_view);
		data_view = view.findViewById(R.id.data_view);
		publish_btn = (TextView) view.findViewById(R.id.publish_btn);
		publish_btn.setOnClickListener(this);
		pos_name_view = (LinearLayout) view.findViewById(R.id.pos_name_view);
		salary_text = (TextView) view.findViewById(R.id.salary_text);
		experience_text = (TextView) view.findViewById(R.id.experience_text);
		degree_text = (TextView) view.findViewById(R.id.degree_text);
		have_no_data = view.findViewById(R.id.have_no_data);
		salary_text.setOnClickListener(this);
		experience_text.setOnClickListener(this);
		degree_text.setOnClickListener(this);
		initPullToRefreshListView();
	}

	public void initPullToRefreshListView() {
		footer_view = LayoutInflater.from(activity).inflate(
				R.layout.listview_footer, null);
		footer_textview = (TextView) footer_view
				.findViewById(R.id.listview_foot_more);
		footer_progressbar = (ProgressBar) footer_view
				.findViewById(R.id.listview_foot_progress);
		// The footer is added before setAdapter, which ListView requires on older platforms; the
		// same footer_view object is later compared in the scroll and item-click handlers.
		user_comm_list.addFooterView(footer_view);
		user_comm_list.setOnRefreshListener(this);
		user_comm_list.setOnScrollListener(this);
		user_comm_list.setOnItemClickListener(itemClickListener);
		posAdapter = new CommUserAdapter(posList, activity, 1);
		user_comm_list.setAdapter(posAdapter);
		initData();
	}

	private void initData() {
		// A null cached list means positions were never fetched, so PositionTask loads them;
		// otherwise show() uses the cache at once and skips the network.
		if (config.getPublishPostList() == null) {
			new PositionTask().execute();
		} else {
			show();
		}
		// The name and value arrays are paired by index: name i is shown and value i becomes the
		// degreeId sent as the filter.
		for (int i = 0; i < BottomView.wish_salary.length; i++) {
			DegreeItem degreeItem = new DegreeItem();
			degreeItem.degreeId = BottomView.wish_salary_value[i];
			degreeItem.degreeName = BottomView.wish_salary[i];
			salaryArray.add(degreeItem);
		}
		for (int i = 0; i < BottomView.workYear.length; i++) {
			DegreeItem degreeItem = new DegreeItem();
			degreeItem.degreeId = BottomView.workYear_value[i];
			degreeItem.degreeName = BottomView.workYear[i];
			expArray.add(degreeItem);
		}
		for (int i = 0; i < BottomView.pos_degree.length; i++) {
			DegreeItem degreeItem = new DegreeItem();
			degreeItem.degreeId = BottomView.pos_degree_value[i];
			degreeItem.degreeName = BottomView.pos_degree[i];
			degreeArray.add(degreeItem);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 17: flag set when the published positions have changed
		if (SharedPreferencesKeeper
				.readInfomation(activity, 17).equals("true")) {
			new PositionTask().execute();
			SharedPreferencesKeeper
					.writeInfomation(activity, 17, "false");
		}
	};

	private void show() {
		// Hides the dialog that PositionTask may have opened; show() is also reached straight from
		// initData.
		hideProgressDialog();
		// An empty position list switches to the no-data layout and hides the search and picker
		// icons; no resume request is made in that case.
		if (config.getPublishPostList().size() == 0) {
			mid_text.setText("发现");
			search_btn.setVisibility(View.GONE);
			no_data_view.setVisibility(View.VISIBLE);
			data_view.setVisibility(View.GONE);
			mid_img.setVisibility(View.GONE);
		} else {
			// The first published position is the default selection: its name fills the title, and
			// its type, id and city become the search parameters.
			mid_text.setText(config.getPublishPostList().get(0).getPosName());
			jobIntentionId = config.getPublishPostList().get(0).getPostTypeId();
			no_data_view.setVisibility(View.GONE);
			data_view.setVisibility(View.VISIBLE);
			mid_img.setVisibility(View.VISIBLE);
			search_btn.setVisibility(View.VISIBLE);
			posId = config.getPublishPostList().get(0).getPosId();
			expectCityId = config.getPublishPostList().get(0).getCityId();
			// The page number passed here is the current field value; on first display that is
			// still its initial value of 1.
			loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_INIT);
		}
	}

	private void clear() {
		// Resets all three filter tabs to black text with a down arrow, so that only the tab about
		// to open its popup is highlighted.
		salary_text.setTextColor(getResources()
				.getColor(R.color.text_black));
		experience_text.setTextColor(getResources().getColor(
				R.color.text_black));
		degree_text
				.setTextColor(getResources().getColor(R.color.text_black));
		setDrowableRight(degree_text, R.drawable.tab_top_img_down);
		setDrowableRight(salary_text, R.drawable.tab_top_img_down);
		setDrowableRight(experience_text, R.drawable.tab_top_img_down);
	}

	private void setDrowableRight(TextView textView, int resid) {
		Drawable topDrawable = getResources().getDrawable(resid);
		// setCompoundDrawables only draws a drawable whose bounds are set, so the bounds are taken
		// from its minimum size first.
		topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),
				topDrawable.getMinimumHeight());
		textView.setCompoundDrawables(null, null, topDrawable, null);
	}

	/**
	 * Fetches the positions published by the user stored under preference key 2, caches them in
	 * CompanyConfig and then calls show().
	 */
	class PositionTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			showProgressDialog(activity, "加载中..");
		}

		@Override
		protected String doInBackground(Void... params) {
			String subUrl = "http://api.example/position/getPositionsByUserId.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId",
					SharedPreferencesKeeper.readInfomation(activity, 2)));
			return HttpUtil.doPost(subUrl, param, activity);
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			// A result of "0" from HttpUtil.doPost is treated as a failed request here and in the
			// resume loader; in that case the empty layout is shown with a failure toast.
			if (!"0".equals(result)) {
				try {
					JSONObject object = new JSONObject(result);
					// A non-zero code, or a JSONException, leaves the cache and the views
					// untouched apart from the dismissed dialog.
					if (object.getInt("code") == 0) {
						ArrayList<PostEntity> list = new ArrayList<PostEntity>();
						// org.json's getString returns the text "null" for a JSON null; in that
						// case an empty list is cached and show() displays the no-position layout.
						if (!object.getString("data").equals("null")) {
							JSONArray postList = object.getJSONArray("data");
							if (postList.length() > 0) {
								// The position count is stored only when the array is non-empty,
								// so an empty reply keeps any earlier count.
								config.setPos_size(postList.length());
							}
							for (int i = 0; i < postList.length(); i++) {
								JSONObject json = postList.getJSONObject(i);
								String postId = json.getString("posId");
								String postName = json.getString("postName");
								PostEntity entity = new PostEntity();
								entity.setPosId(postId);
								entity.setPosName(postName);
								entity.setPostTypeId(json
										.getString("postTypeId"));
								entity.setLatestSalary(json
										.getString("latestSalary"));
								entity.setHighestSalary(json
										.getString("highestSalary"));
								entity.setWorkYear(json.getString("workYear"));
								entity.setDegreeName(json
										.getString("degreeName"));
								entity.setCityName(json.getString("cityName"));
								entity.setPosStatus(json.getString("posStatus"));
								entity.setCityId(json.getString("cityId"));
								list.add(entity);
							}
						}
						// Once cached, later initData calls read this list instead of the network,
						// until onResume sees the change flag.
						config.setPublishPostList(list);
						show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// getString needs the fragment to be attached, so the toast is skipped when it is
				// detached, while the views below are still updated.
				if (isAdded())
					ToastDialog.showToast(activity,
							getString(R.string.app_get_fail));
				mid_text.setText("发现");
				search_btn.setVisibility(View.GONE);
				no_data_view.setVisibility(View.VISIBLE);
				data_view.setVisibility(View.GONE);
				mid_img.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * listview数据加载
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Forwarded so the pull-to-refresh list can track its header state while scrolling.
		user_comm_list.onScroll(view, firstVisibleItem, visibleItemCount,
				totalItemCount);
	}

	/*
	 * 加载更多操作
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Forwarded first for the same reason; the rest decides whether to fetch the next page.
		user_comm_list.onScrollStateChanged(view, scrollState);
		// With no rows only the footer is on screen, so without this check the footer would count
		// as reached and start paging.
		if (posList.size() == 0)
			return;
		boolean loadMore = false;
		try {
			// Load-more fires when the footer is the last visible row; any exception leaves
			// loadMore false. For example, after a full page 1 the state is MORE, so reaching the
			// footer requests page 2 as a scroll action.
			loadMore = view.getPositionForView(footer_view) == view
					.getLastVisiblePosition();
		} catch (Exception ex) {
		}
		if (loadMore && pos_curLvDataState == UIHelper.LISTVIEW_DATA_MORE && !pos_loading) {
			pos_loading = true;
			user_comm_list.setTag(UIHelper.LISTVIEW_DATA_LOADING);
			footer_textview.setText("载入中...");
			footer_progressbar.setVisibility(View.VISIBLE);
			pos_pageIndex++;
			loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_SCROLL);
		}
	}

	/**
	 * 下拉刷新监听
	 */
	@Override
	public void onRefresh() {
		// Refresh always restarts at page 1, and the REFRESH action makes the Handler replace the
		// list and close the pull header.
		pos_pageIndex = 1;
		loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_REFRESH);
	}

	/**
	 * 获取网络数据
	 */
	private void loadPosNetData(final int p, final Handler handler,
			final int requestCode) {

		// The offline path sends no message, so it restores the paging state itself. It sets MORE
		// so a later scroll can retry and undoes the page increment, clamped at 1: offline page 2
		// goes back to 1, and page 1 stays at 1.
		if (!AppManager.isNetworkConnected(activity)) {
			pos_curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
			footer_textview.setText("网络无连接");
			pos_loading = false;
			if (requestCode == UIHelper.LISTVIEW_ACTION_REFRESH) {
				user_comm_list.onRefreshComplete("最近更新："
						+ new Date().toLocaleString());
				user_comm_list.setSelection(0);
			}
			pos_pageIndex--;
			if (pos_pageIndex < 1) {
				pos_pageIndex = 1;
			}
		} else {
			// pos_loading is set from this worker thread; the Handler clears it again on the main
			// thread.
			new Thread() {
				@Override
				public void run() {
					pos_loading = true;
					Message message = handler.obtainMessage();
					try {
						String subUrl = "http://api.example/search/searchResume.do";
						List<NameValuePair> param = new ArrayList<NameValuePair>();
						param.add(new BasicNameValuePair("jobIntentionId",
								jobIntentionId));
						param.add(new BasicNameValuePair("expectSalary",
								expectSalary));
						param.add(new BasicNameValuePair("expectCityId",
								expectCityId));
						param.add(new BasicNameValuePair("userWorkYear",
								userWorkYear));
						param.add(new BasicNameValuePair("userDegreeId",
								userDegreeId));
						param.add(new BasicNameValuePair("companyName", config
								.getCom_full_name()));
						param.add(new BasicNameValuePair("companyShortName",
								config.getCom_simple_name()));
						param.add(new BasicNameValuePair("userId",
								SharedPreferencesKeeper.readInfomation(activity, 2)));
						// pageNo is read from the pos_pageIndex field when the thread runs, not
						// from the parameter p.
						param.add(new BasicNameValuePair("pageNo", pos_pageIndex
								+ ""));
						param.add(new BasicNameValuePair("pageSize", UIHelper.PAGE_SIZE + ""));
						String result = HttpUtil.doPost(subUrl, param, activity);
						ArrayList<PersonEntity> temp = new ArrayList<PersonEntity>();
						if (!result.equals("0")) {
							JSONObject obj = new JSONObject(result);
							if (obj.getInt("code") == 0) {
								JSONArray array = obj.getJSONArray("data");
								if (array.length() > 0) {
									for (int i = 0; i < array.length(); i++) {
										JSONObject jsonObject = array
												.getJSONObject(i);
										PersonEntity entity = new PersonEntity();
										entity.setUserId(jsonObject
												.getString("userId"));
										// userSexId "1" and "2" map to the two sex labels; any
										// other value gets the third label.
										if (jsonObject.getString("userSexId")
												.equals("1")) {
											entity.setSex("男");
										} else if (jsonObject.getString(
												"userSexId").equals("2")) {
											entity.setSex("女");
										} else {
											entity.setSex("保密");
										}
										entity.setSalary(jsonObject
												.getString("expectSalary"));
										entity.setUserName(jsonObject
												.getString("userName"));
										entity.setDegree(jsonObject
												.getString("degreeName"));
										// The stored photo path is relative, so the image host is
										// put in front of it.
										entity.setUserPhoto("http://img.example/"
														+ jsonObject.getString("userPhoto"));
										entity.setUserWantJob(jsonObject
												.getString("jobIntentionName"));
										entity.setCityName(jsonObject
												.getString("cityName"));
										entity.setWork_year(CommonUtils
												.initWorkYearByUser(jsonObject
														.getString("userWorkYear")));
										entity.setSelf_desc(jsonObject
												.getString("highLightDes"));
										temp.add(entity);
									}
									// Both branches give the same result: what equals the row
									// count, so an empty data array yields what 0, which the
									// Handler treats as an empty list or the end of the data.
									message.what = temp.size();
									message.obj = temp;
								} else {
									message.what = temp.size();
									message.obj = temp;
								}
							} else {
								// A non-zero server code becomes what -1, with the server's msg
								// text shown later in the footer.
								message.what = -1;
								message.obj = obj.getString("msg");
							}
						} else {
							message.what = -1;
							message.obj = getString(R.string.http_exception_error);
						}
					} catch (Exception e) {
						// The exception itself is sent; the Handler shows its toString() in the
						// footer.
						message.what = -1;
						message.obj = e;
					} finally {
						// Set in finally so every request that reaches the try posts exactly one
						// message tagged with its action, which lets the Handler always reset
						// pos_loading.
						message.arg1 = requestCode;
						handler.sendMessage(message);
					}
				};
			}.start();
		}
	}

	/**
	 * listview数据加载UI更新
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgressDialog();
			// What is greater than 0 means rows arrived: INIT and REFRESH replace the list and
			// SCROLL appends to it. A short page ends paging; for example, with a page size of 10,
			// 7 rows mark the list full and 10 rows keep MORE. A page larger than the page size
			// leaves the state unchanged.
			if (msg.what > 0) {
				have_no_data.setVisibility(View.GONE);
				@SuppressWarnings("unchecked")
				List<PersonEntity> temp = (List<PersonEntity>) msg.obj;
				switch (msg.arg1) {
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
				default:
					break;
				}
				if (temp.size() < UIHelper.PAGE_SIZE) {
					pos_curLvDataState = UIHelper.LISTVIEW_DATA_FULL;
					footer_textview.setText("已全部加载");
				} else if (temp.size() == UIHelper.PAGE_SIZE) {
					pos_curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
					footer_textview.setText("加载更多");
				}
			} else if (msg.what == -1) {
				// After a failure the state is set back to MORE so scrolling can retry, and only a
				// scroll action steps the page back, because only the scroll path had incremented
				// it.
				pos_curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
				if (msg.arg1 == UIHelper.LISTVIEW_ACTION_SCROLL) {
					pos_pageIndex--;
				}
				footer_textview.setText(msg.obj.toString());
			} else if (msg.what == 0) {
				// Zero rows on page 1 clears the list and shows the empty view; zero rows on a
				// later page just means everything has been loaded.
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
			// These steps run for every message: the footer spinner is hidden, a refresh closes
			// the pull header, and the loading guard is released.
			footer_progressbar.setVisibility(View.GONE);
			if (msg.arg1 == UIHelper.LISTVIEW_ACTION_REFRESH) {
				user_comm_list.onRefreshComplete("最近更新："
						+ new Date().toLocaleString());
				user_comm_list.setSelection(0);
			}
			pos_loading = false;
		}
	};
	/**
	 * listview条目点击监听
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			// Position 0 is the pull-to-refresh header, so list position p maps to posList index p
			// - 1; for example, the first resume is at position 1 and index 0.
			if (position == 0)// 刷新占一个位置
				return;
			if (view == footer_view) {
				return;
			}
			Intent intent = new Intent(activity, UserDetailActivity.class);
			intent.putExtra("userId", posList.get(position - 1).getUserId());
			intent.putExtra("userName", posList.get(position - 1).getUserName());
			// posId is the currently selected published position, so the detail screen knows which
			// position the candidate is being viewed for.
			intent.putExtra("posId", posId);
			startActivity(intent);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish_btn:
			startActivity(new Intent(activity, UpdatePosActivity.class));
			break;
		case R.id.salary_text:
			// Each filter case highlights its tab and opens a new popup over its fixed option
			// list; choosing an item stores that item's id, resets to page 1 and reloads as INIT,
			// so the list is replaced rather than appended.
			clear();
			setDrowableRight(salary_text, R.drawable.tab_top_img_up);
			salary_text
					.setTextColor(getResources().getColor(R.color.text_blue1));
			popupWindowUtil = new PopupWindowUtil(activity,
					R.layout.bottom_view_post_kind);
			popupWindowUtil.setAnimation(R.style.popupAnimation);
			ListView salaryListview = (ListView) popupWindowUtil.getView()
					.findViewById(R.id.lv_list);
			final DegreeAdapter salaryAdapter = new DegreeAdapter(salaryArray);
			salaryListview.setAdapter(salaryAdapter);
			salaryListview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							salary_current_item = position;
							salary_text
									.setText(salaryArray.get(position).degreeName);
							salaryAdapter.setSelectItem(position);
							// Invalidating rebuilds the rows so that getView applies the new
							// highlight at once.
							salaryAdapter.notifyDataSetInvalidated();
							expectSalary = salaryArray.get(position).degreeId;
							popupWindowUtil.dismiss();
							setDrowableRight(salary_text,
									R.drawable.tab_top_img_up_selct);
							// Resetting the page makes the empty-result branch of the Handler
							// treat a zero-row reply as no matches.
							pos_pageIndex = 1;
							loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_INIT);
						}
					});
			popupWindowUtil.showAsDropDown(pos_name_view,
					R.id.lv_list);
			// Re-applies the remembered selection after the popup opens, so the previous choice is
			// highlighted.
			salaryAdapter.setSelectItem(salary_current_item);
			salaryAdapter.notifyDataSetInvalidated();
			break;
		case R.id.experience_text:
			clear();
			setDrowableRight(experience_text,
					R.drawable.tab_top_img_up);
			experience_text.setTextColor(getResources().getColor(
					R.color.text_blue1));
			popupWindowUtil = new PopupWindowUtil(activity,
					R.layout.bottom_view_post_kind);
			popupWindowUtil.setAnimation(R.style.popupAnimation);
			ListView expListview = (ListView) popupWindowUtil
					.getView().findViewById(R.id.lv_list);
			final DegreeAdapter expAdapter = new DegreeAdapter(
					expArray);
			expListview.setAdapter(expAdapter);
			expListview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							exp_current_item = position;
							experience_text
									.setText(expArray.get(position).degreeName);
							expAdapter.setSelectItem(position);
							expAdapter.notifyDataSetInvalidated();
							userWorkYear = expArray.get(position).degreeId;
							popupWindowUtil.dismiss();
							setDrowableRight(experience_text,
									R.drawable.tab_top_img_up_selct);
							pos_pageIndex = 1;
							loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_INIT);
						}
					});
			popupWindowUtil.showAsDropDown(pos_name_view,
					R.id.lv_list);
			expAdapter.setSelectItem(exp_current_item);
			expAdapter.notifyDataSetInvalidated();
			break;
		case R.id.degree_text:
			clear();
			setDrowableRight(degree_text, R.drawable.tab_top_img_up);
			degree_text
					.setTextColor(getResources().getColor(R.color.text_blue1));
			popupWindowUtil = new PopupWindowUtil(activity,
					R.layout.bottom_view_post_kind);
			popupWindowUtil.setAnimation(R.style.popupAnimation);
			ListView degreeListview = (ListView) popupWindowUtil.getView()
					.findViewById(R.id.lv_list);
			final DegreeAdapter degreeAdapter = new DegreeAdapter(degreeArray);
			degreeListview.setAdapter(degreeAdapter);
			degreeListview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							degree_current_item = position;
							degree_text
									.setText(degreeArray.get(position).degreeName);
							degreeAdapter.setSelectItem(position);
							degreeAdapter.notifyDataSetInvalidated();
							userDegreeId = degreeArray.get(position).degreeId;
							popupWindowUtil.dismiss();
							setDrowableRight(degree_text,
									R.drawable.tab_top_img_up_selct);
							pos_pageIndex = 1;
							loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_INIT);
						}
					});
			popupWindowUtil.showAsDropDown(pos_name_view,
					R.id.lv_list);
			degreeAdapter.setSelectItem(degree_current_item);
			degreeAdapter.notifyDataSetInvalidated();
			break;
		case R.id.mid_view:
			// Nothing happens while the position list has not been loaded yet; an empty list only
			// shows a hint to publish a position first.
			if (config.getPublishPostList() != null)
				if (config.getPublishPostList().size() == 0) {
					ToastDialog.showToast(activity, "请先发布职位");
				} else {
					// The arrow flips up while the picker is open and is set back down only in the
					// item-click handler below.
					mid_img.setImageResource(R.drawable.tab_top_pull_up);
					popupWindowUtil = new PopupWindowUtil(activity,
							R.layout.tab_pop);
					popupWindowUtil.setAnimation(R.style.popupAnimation);
					popAdapter = new PopAdapter();
					ListView pop_listview = (ListView) popupWindowUtil
							.getView().findViewById(R.id.pop_listview);
					pop_listview.setAdapter(popAdapter);
					pop_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							pop_current_item = position;
							mid_text.setText(config.getPublishPostList()
									.get(position).getPosName());
							popAdapter.setSelectItem(position);
							popAdapter.notifyDataSetInvalidated();
							// Choosing a position swaps all three search parameters that come from
							// it, and the previous filters stay as they were.
							posId = config.getPublishPostList().get(position)
									.getPosId();
							expectCityId = config.getPublishPostList()
									.get(position).getCityId();
							jobIntentionId = config.getPublishPostList()
									.get(position).getPostTypeId();
							popupWindowUtil.dismiss();
							mid_img.setImageResource(R.drawable.tab_top_pull_down);
							pos_pageIndex = 1;
							loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_INIT);
						}
					});
					popupWindowUtil.showAsDropDown(mid_text,
							R.id.pop_listview);
					popAdapter.setSelectItem(pop_current_item);
					popAdapter.notifyDataSetInvalidated();
				}
			break;
		case R.id.search_btn:
			startActivity(new Intent(activity, SearchEcossResumeActivity.class));
			break;
		}
	}

	/**
	 * Reads config.getPublishPostList() on every call, so the picker always reflects the cached
	 * positions; a selectItem of -1 highlights no row.
	 */
	class PopAdapter extends BaseAdapter {

		private int selectItem = -1;

		@Override
		public int getCount() {
			return config.getPublishPostList().size();
		}

		@Override
		public Object getItem(int position) {
			return config.getPublishPostList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = View.inflate(activity,
						R.layout.pop_list_item, null);
				holder = new Holder();
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.kind = (TextView) convertView
						.findViewById(R.id.left_kind_text);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.kind
					.setText(config.getPublishPostList().get(position)
							.getPosName());
			// Both branches set visibility and colour because recycled rows keep the state of
			// their previous position.
			if (position == selectItem) {
				holder.img.setVisibility(View.VISIBLE);
			} else {
				holder.img.setVisibility(View.GONE);
			}
			if (position == selectItem) {
				holder.kind.setTextColor(getResources().getColor(
						R.color.top_bg));
			} else {
				holder.kind.setTextColor(getResources().getColor(
						R.color.text_black));
			}
			return convertView;
		}

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}

		class Holder {
			TextView kind;
			ImageView img;
		}
	}

	class PopItem {
		String popId;
		String popName;
	}

	/**
	 * Wraps one of the three filter lists. getItem and getItemId return placeholders, so callers
	 * index the list by position instead, as the click handlers do.
	 */
	class DegreeAdapter extends BaseAdapter {

		private ArrayList<DegreeItem> list;
		private int selectItem = -1;

		public DegreeAdapter(ArrayList<DegreeItem> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = View.inflate(activity,
						R.layout.pop_list_item, null);
				holder = new Holder();
				holder.kind = (TextView) convertView
						.findViewById(R.id.left_kind_text);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.kind.setText(list.get(position).degreeName);
			// The background is reset to transparent on non-selected rows, because a recycled row
			// may still carry the pressed colour from before.
			if (position == selectItem) {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.item_bg_press));
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}

			return convertView;
		}

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}

		class Holder {
			TextView kind;
			TextView num;
		}
	}

	/**
	 * Pairs the value sent to the server (degreeId) with the label shown in the popup and on the
	 * tab (degreeName); all three filters reuse this type.
	 */
	class DegreeItem {
		String degreeId;
		String degreeName;
	}
}
