/*
 * Shows a paged, pull-to-refresh list of job positions matched to the signed-in user, after first
 * loading that user's profile into the shared UserConfig singleton. LoadDataTask fetches the
 * profile, copies it into UserConfig and preferences, and then calls loadPosNetData. A worker
 * thread there posts a search built from those profile fields plus three filter values, and sends
 * the parsed page to handler. The handler replaces or extends posList according to the action in
 * arg1 and sets pos_curLvDataState, which onScrollStateChanged checks before asking for the next
 * page. Three drop-down filters (salary, experience, degree) each rewrite one request field and
 * reload from page 1.
 */
package teacher.com.cn.user.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import teacher.com.cn.HomeActivity;
import teacher.com.cn.R;
import teacher.com.cn.UIHelper;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.BottomView;
import teacher.com.cn.common.util.CommonUtils;
import teacher.com.cn.common.util.PopupWindowUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.ToastDialog;
import teacher.com.cn.common.view.PullToRefreshListView;
import teacher.com.cn.user.activity.MainActivity;
import teacher.com.cn.user.activity.PostDetailActivity;
import teacher.com.cn.user.activity.SearchEcossPostActivity;
import teacher.com.cn.user.adapter.CommPosAdapter;
import teacher.com.cn.user.entity.EduExpEntity;
import teacher.com.cn.user.entity.PostEntity;
import teacher.com.cn.user.entity.ProExpEntity;
import teacher.com.cn.user.entity.UserConfig;
import teacher.com.cn.user.entity.WorkExpEntity;

/**
 * Acts as its own click, refresh and scroll listener, so all three kinds of callback below go
 * through this one instance.
 */
public class UserTabOneFragment extends Fragment implements View.OnClickListener,
PullToRefreshListView.OnRefreshListener, AbsListView.OnScrollListener {

	/**
	 * Set in onAttach and used as the Context for network checks, preferences, HTTP calls and
	 * inflation.
	 */
	private MainActivity activity;
	private LayoutInflater mInflater;
	private PopupWindowUtil popupWindowUtil;
	/**
	 * Profile singleton that LoadDataTask fills and the search request reads, so the search needs
	 * it loaded first.
	 */
	private UserConfig user;

	/**
	 * Footer appended to the list that shows paging status text and a spinner; when it becomes the
	 * last visible row, onScrollStateChanged treats the list as scrolled to the end.
	 */
	private View footer_view;
	private TextView footer_textview;
	private ProgressBar footer_progressbar;

	private TextView btn_add_resume, pos_comm_txt;
	private View data_view, pos_name_view,have_no_data;
	private TextView salary_text, experience_text, degree_text,have_no_data_txt;

	/**
	 * Paging state from UIHelper; only LISTVIEW_DATA_MORE lets a scroll to the footer fetch
	 * another page.
	 */
	private int pos_curLvDataState;
	/**
	 * 1-based page sent as pageNo. It is reset to 1 for a refresh or a filter change, raised
	 * before a scroll load, and stepped back when that load fails.
	 */
	private int pos_pageIndex = 1;
	/**
	 * True while a request is in flight, so repeated scroll events don't start overlapping page
	 * loads. It is cleared at the end of handleMessage or on the offline path.
	 */
	private boolean pos_loading = false;
	private PullToRefreshListView pos_comm_list;
	/**
	 * Backing list shared with posAdapter; the handler changes it and then notifies the adapter.
	 */
	private List<PostEntity> posList = new ArrayList<PostEntity>();

	private CommPosAdapter posAdapter;

	// 期望薪酬 工作经验 学历的当前选项
	private int salary_current_item = 0;
	private int exp_current_item = 0;
	private int degree_current_item = 0;

	/**
	 * Option lists for the three filter popups, built in loadData from BottomView's paired label
	 * and value arrays.
	 */
	private ArrayList<DegreeItem> salaryArray = new ArrayList<DegreeItem>();
	private ArrayList<DegreeItem> expArray = new ArrayList<DegreeItem>();
	private ArrayList<DegreeItem> degreeArray = new ArrayList<DegreeItem>();

	/**
	 * Filter values sent with every search; they keep these defaults until the user picks an
	 * option, then take that item's degreeId.
	 */
	private String expectSalary="0";
	private String userWorkYear="-2";
	private String userDegreeId="5";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means that attaching this fragment to any activity other than MainActivity
		// throws ClassCastException.
		this.activity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		user = UserConfig.getInstance();
		View view = mInflater.inflate(R.layout.user_tab_one_ui, null);
		// Views are bound before loadData because the profile task, when it completes, touches
		// data_view, pos_comm_txt and the list.
		initViews(view);

		loadData();
		return view;
	}

	/**
	 * Pairs index i of each label array with index i of its value array, so every value array
	 * needs at least as many entries as its label array. It then starts the profile fetch only
	 * when a network is present, and that fetch in turn starts the first position search.
	 */
	private void loadData() {
		for (int i = 0; i < BottomView.wish_salary.length; i++) {
			DegreeItem item = new DegreeItem();
			item.degreeId = BottomView.wish_salary_value[i];
			item.degreeName = BottomView.wish_salary[i];
			salaryArray.add(item);
		}
		for (int i = 0; i < BottomView.workYear.length; i++) {
			DegreeItem item = new DegreeItem();
			item.degreeId = BottomView.workYear_value[i];
			item.degreeName = BottomView.workYear[i];
			expArray.add(item);
		}
		for (int i = 0; i < BottomView.pos_degree.length; i++) {
			DegreeItem item = new DegreeItem();
			item.degreeId = BottomView.pos_degree_value[i];
			item.degreeName = BottomView.pos_degree[i];
			degreeArray.add(item);
		}
		if (AppManager.isNetworkConnected(activity)) {
			new LoadDataTask().execute();
		}
	}

	/**
	 * Binds the header, filter and empty-state views and makes this fragment their click listener;
	 * onClick tells them apart by view id.
	 */
	private void initViews(View view) {
		view.findViewById(R.id.search_btn).setOnClickListener(this);
		pos_comm_txt = (TextView) view.findViewById(R.id.pos_comm_txt);
		pos_comm_list = (PullToRefreshListView) view
				.findViewById(R.id.pos_comm_list);
		btn_add_resume = (TextView) view.findViewById(R.id.btn_add_resume);
		btn_add_resume.setOnClickListener(this);
		data_view = view.findViewById(R.id.data_view);
		salary_text = (TextView) view.findViewById(R.id.salary_text);
		experience_text = (TextView) view.findViewById(R.id.experience_text);
		degree_text = (TextView) view.findViewById(R.id.degree_text);
		pos_name_view = view.findViewById(R.id.pos_name_view);
		have_no_data=view.findViewById(R.id.have_no_data);
		have_no_data_txt = (TextView) view.findViewById(R.id.have_no_data_txt);
		salary_text.setOnClickListener(this);
		experience_text.setOnClickListener(this);
		degree_text.setOnClickListener(this);
		have_no_data.setOnClickListener(this);

		initPullToRefreshListView();
	}

	/**
	 * 初始化PullToRefreshListView加载更多的Footer
	 */
	public void initPullToRefreshListView() {

		footer_view = LayoutInflater.from(activity).inflate(
				R.layout.listview_footer, null);
		footer_textview = (TextView) footer_view
				.findViewById(R.id.listview_foot_more);
		footer_progressbar = (ProgressBar) footer_view
				.findViewById(R.id.listview_foot_progress);

		// The footer goes in before setAdapter; on older Android versions, calling addFooterView
		// after setAdapter throws.
		pos_comm_list.addFooterView(footer_view);
		pos_comm_list.setOnRefreshListener(this);
		pos_comm_list.setOnScrollListener(this);
		pos_comm_list.setOnItemClickListener(itemClickListener);

		// The adapter wraps posList itself, so later changes to posList appear once
		// notifyDataSetChanged is called.
		posAdapter = new CommPosAdapter(posList, activity);
		pos_comm_list.setAdapter(posAdapter);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Forwarded so the pull-to-refresh list can keep its header state; paging is handled only
		// in onScrollStateChanged.
		pos_comm_list.onScroll(view, firstVisibleItem, visibleItemCount,
				totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The list is told first, so its pull state updates even when this method returns early on
		// an empty list.
		pos_comm_list.onScrollStateChanged(view, scrollState);
		if (posList.size() == 0)
			return;

		// Reaching the end means the footer row's position equals the last visible position; any
		// exception from the lookup counts as not at the end.
		boolean scrollEnd = false;
		try {
			if (view.getPositionForView(footer_view) == view
					.getLastVisiblePosition()) {
				scrollEnd = true;
			}
		} catch (Exception e) {

		}
		// Loads the next page only when the last result was a full page, no load is running and
		// the footer is visible. For example, at page 2 with state MORE, pos_pageIndex becomes 3
		// and page 3 is requested with the SCROLL action, which appends.
		if (scrollEnd && pos_curLvDataState == UIHelper.LISTVIEW_DATA_MORE && !pos_loading) {
			pos_loading = true;
			pos_comm_list.setTag(UIHelper.LISTVIEW_DATA_LOADING);
			footer_textview.setText("载入中...");
			footer_progressbar.setVisibility(View.VISIBLE);
			pos_pageIndex++;
			loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_SCROLL);
		}
	}

	@Override
	public void onRefresh() {
		// Pull-down always restarts at page 1; the REFRESH action makes the handler replace
		// posList and close the refresh header.
		pos_pageIndex = 1;
		loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_REFRESH);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A stored flag equal to "true" triggers a profile reload, and with it a new search. The
		// flag is then written back as "false", so the reload happens once each time the flag is
		// set.
		if(SharedPreferencesKeeper.readInfomation(activity, 17).equals("true")){
			new LoadDataTask().execute();
			SharedPreferencesKeeper.writeInfomation(activity, 17, "false");
		}
	}

	/**
	 * Offline, it reports on the footer and returns without sending a request. Online, it runs the
	 * search on a background thread and delivers one Message to the given handler: what holds the
	 * row count, or -1 with an error text or exception in obj, and arg1 holds the action.
	 */
	public void loadPosNetData(final int index, final Handler handler,
			final int listview_action) {
		if (!AppManager.isNetworkConnected(activity)) {
			// The state goes back to MORE so a later scroll can retry. The page index is stepped
			// back because the scroll path raises it before calling: a failed scroll to page 3
			// leaves it at 2, while page 1 stays at 1 because of the clamp.
			pos_curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
			footer_textview.setText("网络无连接");
			pos_loading = false;
			if (listview_action == UIHelper.LISTVIEW_ACTION_REFRESH) {
				pos_comm_list.onRefreshComplete("最近更新："
						+ (new Date()).toLocaleString());// 下拉刷新 恢复默认状态
				pos_comm_list.setSelection(0);
			}
			pos_pageIndex--;
			if (pos_pageIndex < 1)
				pos_pageIndex = 1;
			return;
		} else {

			// The HTTP call runs off the UI thread; its result reaches the UI only through the
			// handler message.
			new Thread() {
				@Override
				public void run() {
					
					pos_loading = true;
					Message message = handler.obtainMessage();
					try {
						String url = "http://boss.jobsite.example/search/searchPositionByAuto.do";
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						// Primary position and city come from the profile loaded by LoadDataTask;
						// salary, work year and degree come from the filter fields.
						params.add(new BasicNameValuePair("postTypeId",user.wish_position_id));
						params.add(new BasicNameValuePair("cityId",user.work_city_id));
						params.add(new BasicNameValuePair("latestSalary",expectSalary));
						params.add(new BasicNameValuePair("workYear",userWorkYear));
						params.add(new BasicNameValuePair("degreeId",userDegreeId));
						// The second city and the extra job intentions are sent only when they
						// hold a real value. LoadDataTask stores empty strings for absent
						// intentions, and the literal text "null" is skipped as well.
						if(!"".equals(user.work_city2_id)&&!"null".equals(user.work_city2_id))
							params.add(new BasicNameValuePair("secondExpectCityId",user.work_city2_id));
						if(!"".equals(user.wish_position2_id)&&!"null".equals(user.wish_position2_id))
							params.add(new BasicNameValuePair("secondJobIntentionId",user.wish_position2_id));
						if(!"".equals(user.wish_position3_id)&&!"null".equals(user.wish_position3_id))
							params.add(new BasicNameValuePair("thirdJobIntentionId",user.wish_position3_id));

						// userId is read from preferences, and the page number is taken from the
						// field pos_pageIndex.
						params.add(new BasicNameValuePair("userId",SharedPreferencesKeeper.readInfomation(activity, 2)));
						params.add(new BasicNameValuePair("pageNo", new StringBuilder(String.valueOf(pos_pageIndex)).toString()));
						params.add(new BasicNameValuePair("pageSize", UIHelper.PAGE_SIZE + ""));

						String result = HttpUtil.doPost(url, params, activity);

						List<PostEntity> temp = new ArrayList<PostEntity>();
						// A reply of "0" from HttpUtil is reported with the generic HTTP error
						// string. Any other reply must be JSON, where code 0 means success and any
						// other code puts the server's msg text in the message.
						if (!result.equals("0")) {
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.getInt("code");
							if (code == 0) {
								JSONArray array = jsonObject.getJSONArray("data");
								// An empty data array still produces what = 0 with an empty list,
								// which the handler reads as no rows.
								if(array.length()>0){
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										PostEntity entity = new PostEntity();
										entity.setPosId(obj.getString("posId"));
										entity.setPosName(obj.getString("postName"));
										entity.setHighestSalary(obj.getString("highestSalary"));
										entity.setLatestSalary(obj.getString("latestSalary"));
										entity.setCityName(obj.getString("cityName"));
										// workYear is turned into display text by CommonUtils
										// instead of being stored raw.
										entity.setWorkYear(CommonUtils.initWorkYearByPos(obj.getString("workYear")));
										entity.setDegreeName(obj.getString("degreeName"));
										entity.setPublisherName(obj.getString("userName"));
	
										// The publisher photo becomes an absolute URL only when
										// the server sent a real path; otherwise it stays unset.
										if (!"".equals(obj.getString("userPhoto")) && !"null".equals(obj.getString("userPhoto")))
											entity.setPublisherPhoto("http://img.jobsite.example/"+ obj.getString("userPhoto"));
										entity.setPublisherPost(obj.getString("companyUserPosition"));
	
										entity.setAllPosts(obj.getInt("posCounts"));
										entity.setUserId(obj.getString("userId"));
										entity.setCompanyName(obj.getString("companyShortName"));
										entity.setBossStatus(obj.getInt("bossStatus"));
										entity.setDateDiffVal(obj.getString("dateDiffVal"));
	
										temp.add(entity);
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
							message.obj = getString(R.string.http_exception_error);
						}
					} catch (Exception e) {
						message.what = -1;
						message.obj = e;
					} finally {
						// The action is attached in finally, so every outcome, errors included,
						// tells the handler whether to replace, append or finish a refresh.
						message.arg1 = listview_action;
						handler.sendMessage(message);
					}
				}
			}.start();
		}
	}

	/**
	 * Built with the no-argument Handler constructor, it is bound to the looper of the thread that
	 * creates the fragment, so list and footer updates run there and not on the worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what > 0) {
				have_no_data.setVisibility(View.GONE);
				@SuppressWarnings("unchecked")
				List<PostEntity> temp = (List<PostEntity>) msg.obj;
				// INIT and REFRESH replace the list with the new first page, while SCROLL appends
				// the next page.
				switch (msg.arg1) {
				case UIHelper.LISTVIEW_ACTION_INIT:
					posList.clear();// 先清空原有数据
					posList.addAll(temp);
					posAdapter.notifyDataSetChanged();
					break;
				case UIHelper.LISTVIEW_ACTION_REFRESH:
					posList.clear();// 先清空原有数据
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
				// A short page means no more data, and a full page means more may exist. If
				// PAGE_SIZE is 20, a page of 20 rows sets MORE and "load more", and a page of 7
				// rows sets FULL and "all loaded". A count above PAGE_SIZE leaves the state as it
				// was.
				if (temp.size() < UIHelper.PAGE_SIZE) {
					pos_curLvDataState = UIHelper.LISTVIEW_DATA_FULL;
					footer_textview.setText("已全部加载");
				} else if (temp.size() == UIHelper.PAGE_SIZE) {
					pos_curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
					footer_textview.setText("加载更多");
				}
			} else if (msg.what == -1) {// 有异常--在Footer显示错误消息
				// On error the state goes back to MORE so scrolling can retry, and a failed scroll
				// load steps the page back so the retry asks for the same page.
				pos_curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
				if (msg.arg1 == UIHelper.LISTVIEW_ACTION_SCROLL && pos_pageIndex > 1)
					pos_pageIndex--;
				footer_textview.setText(msg.obj.toString());
			} else if (msg.what == 0) {// 查询到0条数据
				// Zero rows on page 1 means the filters match nothing, so the list is emptied and
				// the tappable empty view appears. Zero rows on a later page only marks the end.
				if (pos_pageIndex == 1) {
					posList.clear();// 先清空原有数据
					posAdapter.notifyDataSetChanged();
					pos_curLvDataState = UIHelper.LISTVIEW_DATA_EMPTY;
					footer_textview.setText("");
					have_no_data.setVisibility(View.VISIBLE);
					have_no_data_txt.setText("暂无匹配的职位哦");
				} else {
					pos_curLvDataState = UIHelper.LISTVIEW_DATA_FULL;
					footer_textview.setText("已全部加载");
				}
			}
			// Runs for every outcome: the spinner is hidden, a refresh closes the pull header, and
			// the loading guard is released.
			footer_progressbar.setVisibility(View.GONE);
			if (msg.arg1 == UIHelper.LISTVIEW_ACTION_REFRESH) {
				pos_comm_list.onRefreshComplete("最近更新："
						+ (new Date()).toLocaleString());// 下拉刷新 恢复默认状态
				pos_comm_list.setSelection(0);
			}
			pos_loading = false;
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 and the footer are ignored, and other positions are shifted down by one
			// into posList; for example, tapping position 3 opens posList.get(2) with its posId,
			// userId and posName.
			if (position == 0 || view == footer_view)
				return;

			Intent intent = new Intent(activity, PostDetailActivity.class);
			intent.putExtra("posId", posList.get(position - 1).getPosId());
			intent.putExtra("userId", posList.get(position - 1).getUserId());
			intent.putExtra("posName", posList.get(position - 1).getPosName());
			startActivity(intent);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			Intent search = new Intent(activity, SearchEcossPostActivity.class);
			startActivity(search);
			break;
		case R.id.salary_text:
			// Each filter tab follows the same steps: reset all three tabs, highlight this one
			// with an up arrow, open a new popup over its option list, then pre-select the
			// remembered position.
			clear();
			setDrowableRight(salary_text, R.drawable.tab_top_img_up);
			salary_text.setTextColor(getResources().getColor(R.color.text_blue1));// 设置选择的item
																					// 字体颜色
			popupWindowUtil = new PopupWindowUtil(activity,R.layout.bottom_view_post_kind);
			popupWindowUtil.setAnimation(R.style.popupAnimation);
			ListView salaryListview = (ListView) popupWindowUtil.getView().findViewById(R.id.lv_list);
			final DegreeAdapter salaryAdapter = new DegreeAdapter(salaryArray);
			salaryListview.setAdapter(salaryAdapter);
			salaryListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Picking an option stores its position for the next popup, puts its label on
					// the tab and copies its degreeId into the request field. It then reloads from
					// page 1 with INIT, so the list is replaced.
					salary_current_item = position;
					salary_text.setText(salaryArray.get(position).degreeName);
					salaryAdapter.setSelectItem(position);
					salaryAdapter.notifyDataSetInvalidated();
					expectSalary = salaryArray.get(position).degreeId;
					popupWindowUtil.dismiss();
					
					setDrowableRight(salary_text,R.drawable.tab_top_img_up_selct);
					pos_pageIndex = 1;
					loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_INIT);
				}
			});
			popupWindowUtil.showAsDropDown(pos_name_view, R.id.lv_list);
			// The saved selection is applied after the popup is shown, so a reopened popup
			// highlights the last choice.
			salaryAdapter.setSelectItem(salary_current_item);
			salaryAdapter.notifyDataSetInvalidated();
			break;
		case R.id.experience_text:
			clear();
			setDrowableRight(experience_text, R.drawable.tab_top_img_up);
			experience_text.setTextColor(getResources().getColor(
					R.color.text_blue1));// 设置选择的item 字体颜色
			popupWindowUtil = new PopupWindowUtil(activity,
					R.layout.bottom_view_post_kind);
			popupWindowUtil.setAnimation(R.style.popupAnimation);
			ListView expListview = (ListView) popupWindowUtil.getView()
					.findViewById(R.id.lv_list);
			final DegreeAdapter expAdapter = new DegreeAdapter(expArray);
			expListview.setAdapter(expAdapter);
			expListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					exp_current_item = position;
					experience_text.setText(expArray.get(position).degreeName);
					expAdapter.setSelectItem(position);
					expAdapter.notifyDataSetInvalidated();
					userWorkYear = expArray.get(position).degreeId;
					popupWindowUtil.dismiss();
					
					setDrowableRight(experience_text,R.drawable.tab_top_img_up_selct);
					pos_pageIndex = 1;
					loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_INIT);
				}
			});
			popupWindowUtil.showAsDropDown(pos_name_view, R.id.lv_list);
			expAdapter.setSelectItem(exp_current_item);
			expAdapter.notifyDataSetInvalidated();
			break;
		case R.id.degree_text:
			clear();
			setDrowableRight(degree_text, R.drawable.tab_top_img_up);
			degree_text.setTextColor(getResources().getColor(R.color.text_blue1));// 设置选择的item
																					// 字体颜色
			popupWindowUtil = new PopupWindowUtil(activity,R.layout.bottom_view_post_kind);
			popupWindowUtil.setAnimation(R.style.popupAnimation);
			ListView degreeListview = (ListView) popupWindowUtil.getView().findViewById(R.id.lv_list);
			final DegreeAdapter degreeAdapter = new DegreeAdapter(degreeArray);
			degreeListview.setAdapter(degreeAdapter);
			degreeListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					degree_current_item = position;
					degree_text.setText(degreeArray.get(position).degreeName);
					degreeAdapter.setSelectItem(position);
					degreeAdapter.notifyDataSetInvalidated();
					userDegreeId = degreeArray.get(position).degreeId;
					popupWindowUtil.dismiss();
					
					setDrowableRight(degree_text, R.drawable.tab_top_img_up_selct);
					pos_pageIndex = 1;
					loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_INIT);
				}
			});
			popupWindowUtil.showAsDropDown(pos_name_view, R.id.lv_list);
			degreeAdapter.setSelectItem(degree_current_item);
			degreeAdapter.notifyDataSetInvalidated();
			break;
		
		case R.id.have_no_data:
			// Tapping the empty-state view repeats the search from page 1 with the current
			// filters.
			pos_pageIndex = 1;
			loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_INIT);
			break;
			
		default:
			break;
		}
	}

	/**
	 * Returns all three filter tabs to black text with a down arrow, so that only the tab
	 * highlighted afterwards stands out.
	 */
	private void clear() {
		salary_text.setTextColor(getResources().getColor(R.color.text_black));
		experience_text.setTextColor(getResources().getColor(R.color.text_black));
		degree_text.setTextColor(getResources().getColor(R.color.text_black));

		setDrowableRight(degree_text, R.drawable.tab_top_img_down);
		setDrowableRight(salary_text, R.drawable.tab_top_img_down);
		setDrowableRight(experience_text, R.drawable.tab_top_img_down);
	}

	private void setDrowableRight(TextView textView, int resid) {
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
		// its minimum size first. Only the right-hand slot is filled; the other three are cleared.
		Drawable topDrawable = getResources().getDrawable(resid);
		topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),topDrawable.getMinimumHeight());
		textView.setCompoundDrawables(null, null, topDrawable, null);
	}

	/**
	 * Adapter for the popup option lists that highlights the row at selectItem. getItem and
	 * getItemId carry no data, so the click handlers index the backing list by position directly.
	 */
	class DegreeAdapter extends BaseAdapter {
		private ArrayList<DegreeItem> list;
		/**
		 * -1 means no row is highlighted until setSelectItem is called.
		 */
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
			// Rows are recycled: a new row is inflated and its Holder cached in the tag only when
			// no view is offered for reuse.
			if (convertView == null) {
				convertView = View.inflate(activity, R.layout.pop_list_item,
						null);
				holder = new Holder();
				holder.kind = (TextView) convertView
						.findViewById(R.id.left_kind_text);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.kind.setText(list.get(position).degreeName);
			// The background is set in both branches because a recycled row may still carry the
			// highlight from another position.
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
			TextView kind, num;
		}
	}

	/**
	 * One option, shared by all three filters: degreeName is the label shown, and degreeId is the
	 * value sent with the search.
	 */
	class DegreeItem {
		String degreeId;
		String degreeName;
	}

	/**
	 * Fetches the user's profile in the background. Then, on the UI thread, it copies the profile
	 * into UserConfig and preferences and, on a successful reply, starts the first position search
	 * with the newly loaded profile.
	 */
	class LoadDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String url = "http://boss.jobsite.example/resume/getUserBaseInfo.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper
					.readInfomation(activity, 2)));
			String result = HttpUtil.doPost(url, param, activity);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A reply of "0" shows a busy toast and hides the footer. A JSON reply is used only
			// when code is "0" and data is not the text "null".
			if (!"0".equals(result)) {
				try {
					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					if ("0".equals(code)&& !object.getString("data").equals("null")) {
						JSONObject json = object.getJSONObject("data");

						JSONObject obj = json.getJSONObject("myUsers");

						int status = obj.getInt("status");// 2：账号冻结
						// For a frozen account, a toast is shown, a stored preference is
						// overwritten with "-1", HomeActivity is opened and the host activity is
						// finished.
						if (status == 2) {
							ToastDialog.showToast(activity,"对不起，您的账号已被冻结！");
							SharedPreferencesKeeper.writeInfomation(activity, 3, "-1");
							startActivity(new Intent(activity, HomeActivity.class));
							activity.finish();
						}
						// org.json's getString returns the text "null" for a JSON null, which is
						// why values are compared with "null" throughout.
						if (!obj.getString("userPhoto").equals("")&& !obj.getString("userPhoto").equals("null")) {
							String userPhoto = "http://img.jobsite.example/"+ obj.getString("userPhoto");
							SharedPreferencesKeeper.writeInfomation(activity,13, userPhoto);
							user.headPic = userPhoto;
						}
						if (obj.getString("wechat").equals("null")) {
							user.weixin = "";
						} else {
							user.weixin = obj.getString("wechat");
							SharedPreferencesKeeper.writeInfomation(activity,19, obj.getString("wechat"));
						}

						SharedPreferencesKeeper.writeInfomation(activity,18, obj.getString("mobile"));
						user.name = obj.getString("userName");
						SharedPreferencesKeeper.writeInfomation(activity,10, obj.getString("userName"));
						user.sexId = json.getInt("userSexId");
						// Sex ids 1 and 2 map to the male and female labels; any other id shows
						// the undisclosed label.
						if (json.getInt("userSexId") == 1) {
							user.sex = "男";
						} else if (json.getInt("userSexId") == 2) {
							user.sex = "女";
						} else {
							user.sex = "保密";
						}
						
						user.year_of_work = CommonUtils.initWorkYearByUser(json.getString("userWorkYear"));
						user.year_of_work_id = json.getString("userWorkYear");

						if(!"null".equals(json.getString("degreeName"))&&!"".equals(json.getString("degreeName"))){
							user.edu_background_id = json.getString("userDegreeId");
							user.edu_background = json.getString("degreeName");
						}
						
						// These fields feed loadPosNetData. Absent second and third intentions
						// become empty strings, so the search leaves them out.
						user.wish_position_id = json.getString("jobIntentionId");
						user.wish_position = json.getString("jobIntentionTypeName");
						
						if(!"null".equals(json.getString("secondJobIntentionName"))){
							user.wish_position2_id = json.getString("secondJobIntentionId");
							user.wish_position2 = json.getString("secondJobIntentionName");
						}else{
							user.wish_position2_id = "";
							user.wish_position2 = "";
						}
						if(!"null".equals(json.getString("thirdJobIntentionName"))){
							user.wish_position3_id = json.getString("thirdJobIntentionId");
							user.wish_position3 = json.getString("thirdJobIntentionName");
						}else{
							user.wish_position3_id = "";
							user.wish_position3 = "";
						}
						
						user.callingId = json.getString("calling");
						user.calling = json.getString("callingName");
						user.hideOrOpen = json.getInt("hideOrOpen");
						
						// When a city name is null, the earlier city id and name in UserConfig are
						// kept.
						if (!json.getString("cityName").equals("null")) {
							user.work_city_id = json.getString("expectCityId");
							user.work_city = json.getString("cityName");
						}
						if (!json.getString("secondCityName").equals("null")) {
							user.work_city2_id = json.getString("secondExpectCityId");
							user.work_city2 = json.getString("secondCityName");
						}
						user.wish_salary = json.getString("expectSalary");
						user.current_state_id = json.getString("workStatusId");
						// Work status ids 1 to 4 each pick a string resource; any other id leaves
						// current_state unchanged.
						switch (json.getInt("workStatusId")) {
						case 1:
							user.current_state = activity.getString(R.string.always_ready);
							break;
						case 2:
							user.current_state = activity.getString(R.string.no_consider_change);
							break;
						case 3:
							user.current_state = activity.getString(R.string.consider_changer);
							break;
						case 4:
							user.current_state = activity.getString(R.string.ready_for_month);
							break;
						}

						user.highLightDes = json.getString("highLightDes");
						if ("null".equals(json.getString("selfLable"))) {
							user.tag = "";
						} else {
							user.tag = json.getString("selfLable");
						}

						// Each experience list is cleared before it is refilled, so repeated loads
						// don't duplicate entries. Fields whose value is "null" are left unset on
						// the entity.
						user.eduExp.clear();
						EduExpEntity entity;
						JSONObject eduJson;
						JSONArray eduArr = json.getJSONArray("myEducationList");
						for (int i = 0; i < eduArr.length(); i++) {
							eduJson = eduArr.getJSONObject(i);
							entity = new EduExpEntity();
							entity.setId(eduJson.getString("id"));
							if (!"null".equals(eduJson.getString("schoolName")))
								entity.setSchoolName(eduJson.getString("schoolName"));
							if (!"null".equals(eduJson.getString("subjectName")))
								entity.setSubjectName(eduJson.getString("subjectName"));
							if (!"null".equals(eduJson.getString("degreeId")))
								entity.setDegreeId(eduJson.getString("degreeId"));
							if (!"null".equals(eduJson.getString("degreeName")))
								entity.setDegreeName(eduJson.getString("degreeName"));
							if (!"null".equals(eduJson.getString("startTime")))
								entity.setStart_time(eduJson.getString("startTime"));
							if (!"null".equals(eduJson.getString("endTime")))
								entity.setEnd_time(eduJson.getString("endTime"));
							user.eduExp.add(entity);
						}
						user.workExp.clear();
						WorkExpEntity workEntity;
						JSONObject workJson;
						JSONArray workArr = json.getJSONArray("myWorkExpList");
						for (int i = 0; i < workArr.length(); i++) {
							workJson = workArr.getJSONObject(i);
							workEntity = new WorkExpEntity();
							if (!"null".equals(workJson.getString("companyName")))
								workEntity.setCompanyName(workJson.getString("companyName"));
							if (!"null".equals(workJson.getString("id")))
								workEntity.setWorkExpId(workJson.getString("id"));
							if (!"null".equals(workJson.getString("postId")))
								workEntity.setPosTypeId(workJson.getString("postId"));
							if (!"null".equals(workJson.getString("posIdName")))
								workEntity.setPosTypeName(workJson.getString("posIdName"));
							if (!"null".equals(workJson.getString("postName")))
								workEntity.setPostName(workJson.getString("postName"));
							if (!"null".equals(workJson.getString("deptName")))
								workEntity.setDepartment(workJson.getString("deptName"));
							if (!"null".equals(workJson.getString("startTime")))
								workEntity.setStart_time(workJson.getString("startTime"));
							if (!"null".equals(workJson.getString("endTime")))
								workEntity.setEnd_time(workJson.getString("endTime"));
							if (!"null".equals(workJson.getString("workDes")))
								workEntity.setWorkDes(workJson.getString("workDes"));
							if (!"null".equals(workJson.getString("isHiden"))) {
								workEntity.setIsHiden(workJson.getString("isHiden"));
							}
							user.workExp.add(workEntity);
						}

						user.proExp.clear();
						ProExpEntity entity2;
						JSONObject entity2Json;
						JSONArray proArr = json.getJSONArray("myProjectList");
						for (int i = 0; i < proArr.length(); i++) {
							entity2Json = proArr.getJSONObject(i);
							entity2 = new ProExpEntity();
							if (!"null".equals(entity2Json.getString("id")))
								entity2.setProjectExpId(entity2Json.getString("id"));
							if (!"null".equals(entity2Json.getString("dutyDes")))
								entity2.setDutyDes(entity2Json.getString("dutyDes"));
							if (!"null".equals(entity2Json.getString("projectDes")))
								entity2.setProjectDes(entity2Json.getString("projectDes"));
							if (!"null".equals(entity2Json.getString("projectName")))
								entity2.setProjectName(entity2Json.getString("projectName"));
							// Unlike the other fields, project start and end times fall back to
							// empty strings instead of staying unset.
							if (!"null".equals(entity2Json.getString("startTime")))
								entity2.setStartTime(entity2Json.getString("startTime"));
							else
								entity2.setStartTime("");
							if (!"null".equals(entity2Json.getString("endTime")))
								entity2.setEndTime(entity2Json.getString("endTime"));
							else
								entity2.setEndTime("");
							user.proExp.add(entity2);
						}
						// Only after the profile is stored does the list area appear and the first
						// search run with the INIT action.
						data_view.setVisibility(View.VISIBLE);
						pos_comm_txt.setText("职位推荐");
						loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_INIT);
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToastDialog.showToast(activity, "系统繁忙，稍后再试");
				footer_view.setVisibility(View.GONE);
			}
		}
	}
}
