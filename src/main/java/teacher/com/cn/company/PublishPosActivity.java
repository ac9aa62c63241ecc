/*
 * Shows the company's published job positions in a paged pull-to-refresh list, and offers a manage
 * mode where the user checks positions and deletes, publishes or hides them. Page loads run on a
 * background thread that posts a Message to the handler. In that Message, what carries the item
 * count (0 for none, -1 for failure), obj holds the entities or the error, and arg1 holds the list
 * action that decides whether rows are replaced or appended. pos_pageIndex, pos_curLvDataState and
 * pos_loading together gate scroll-triggered loading, so a scroll does not start another next-page
 * request while one is pending. Checked ids are sent comma-joined by the delete and status tasks,
 * which on success return to normal mode and reload page 1. When the last page arrives, the
 * accumulated list goes to CompanyConfig, and onCreate reuses it instead of fetching.
 */
package teacher.com.cn.company;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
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
import teacher.com.cn.WuerbaApplication;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.CommonUtils;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.view.PullToRefreshListView;
import teacher.com.cn.company.adapter.PublishPosAdapter;
import teacher.com.cn.user.entity.CompanyConfig;
import teacher.com.cn.user.entity.PostEntity;

/**
 * 已发布的职位一览列表
 * 
 */
public class PublishPosActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshListView.OnRefreshListener,
		AbsListView.OnScrollListener {

	private PullToRefreshListView listView;
	private TextView comm_top_bar_mid_text;
	private Button comm_top_bar_right_btn, comm_top_bar_left_btn;

	private TextView publish_btn;
	private View public_lay;
	private View hide_lay;
	private TextView hide_txt;
	private View delete_lay;
	private LinearLayout manage_lay;
	private View data_view, no_data_view;
	private LinearLayout publish_lay;
	private int type;// 0 正常模式， 1管理模式

	/**
	 * Values for type; the top-right button and setModel compare against them.
	 */
	private int MANAGE_TYPE = 1;
	private int NORMAL_TYPE = 0;
	/**
	 * Backing rows shared with the adapter and filled only by the handler. The row at list-view
	 * position n is list.get(n - 1) because of the pull-to-refresh header.
	 */
	private List<PostEntity> list = new ArrayList<PostEntity>();
	private PublishPosAdapter adapter;

	private CompanyConfig company;
	/**
	 * posIds of rows checked in manage mode. They are cleared by onRefresh, by the onResume reload
	 * and by each successful task, so old selections are not sent again.
	 */
	private List<String> ids = new ArrayList<String>();

	// 当前第几页
	private int pos_pageIndex = 1;

	// 加载的状态
	private int pos_curLvDataState;

	// 是否加载更多中.
	private boolean pos_loading;

	private Context mContext;

	// 加载更多视图
	private View footer_view;
	private TextView footer_textview;
	private ProgressBar footer_progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_position);
		company = CompanyConfig.getInstance();
		mContext = this;
		initView();

		// A null cache means no complete list has been stored yet, so page 1 is fetched. Otherwise
		// the cached list goes through the same handler path as a network result, with what set to
		// its size, so an empty cache shows the no-data view.
		if (company.getPostList() == null) {
			loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_REFRESH);
		} else {
			Message message = new Message();
			message.what = company.getPostList().size();
			message.obj = company.getPostList();
			message.arg1 = UIHelper.LISTVIEW_ACTION_INIT;
			handler.sendMessage(message);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the application-wide flag is set, the list reloads from page 1 and the flag is
		// cleared, so later resumes do not reload again.
		if (WuerbaApplication.getInstance().isUpdatePos()) {
			pos_pageIndex = 1;
			ids.clear();
			loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_INIT);
			WuerbaApplication.getInstance().setUpdatePos(false);
		}

	}

	private void initView() {
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_right_btn = (Button) findViewById(R.id.comm_top_bar_right_btn);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText(getString(R.string.have_publish_pos));
		comm_top_bar_right_btn.setVisibility(View.VISIBLE);
		comm_top_bar_right_btn.setText(getString(R.string.manage));
		publish_lay = (LinearLayout) findViewById(R.id.publish_lay);
		manage_lay = (LinearLayout) findViewById(R.id.manage_lay);
		data_view = findViewById(R.id.data_view);
		no_data_view = findViewById(R.id.no_data_view);
		publish_btn = (TextView) findViewById(R.id.publish_btn);
		delete_lay = findViewById(R.id.delete_lay);
		public_lay = findViewById(R.id.public_lay);
		hide_lay = findViewById(R.id.hide_lay);
		hide_txt = (TextView) findViewById(R.id.hide_txt);
		initListView();
		comm_top_bar_left_btn.setOnClickListener(this);
		comm_top_bar_right_btn.setOnClickListener(this);
		publish_lay.setOnClickListener(this);
		publish_btn.setOnClickListener(this);
		delete_lay.setOnClickListener(this);
		public_lay.setOnClickListener(this);
		hide_lay.setOnClickListener(this);
	}

	private void initListView() {
		footer_view = LayoutInflater.from(mContext).inflate(
				R.layout.listview_footer, null);
		footer_textview = (TextView) footer_view
				.findViewById(R.id.listview_foot_more);
		footer_progressbar = (ProgressBar) footer_view
				.findViewById(R.id.listview_foot_progress);
		// The footer is added before setAdapter, which older Android versions require for footers
		// to appear.
		listView.addFooterView(footer_view);
		listView.setOnRefreshListener(this);
		listView.setOnScrollListener(this);
		// 职位列表
		adapter = new PublishPosAdapter(list, mContext, type);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Footer clicks are ignored. Position 0 is the header, so position 3, for example,
				// opens list element 2.
				if (view == footer_view)
					return;
				// 点击就是头部的话，position == 0
				if (position != 0) {
					Intent intent = new Intent(mContext, PostEditActivity.class);
					intent.putExtra("posId", list.get(position - 1).getPosId());
					startActivity(intent);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish_lay:
		case R.id.publish_btn:
			startActivity(new Intent(mContext, UpdatePosActivity.class));
			break;
		case R.id.delete_lay:
			// Delete needs at least one checked id. Without a network connection nothing happens
			// and no message is shown.
			if (ids.size() == 0) {
				showToastMsg("请至少选择一个职位");
			} else {
				boolean isNet = AppManager.isNetworkConnected(mContext);
				if (isNet) {
					new deleteTask().execute();
				}
			}
			break;
		// Publish sends status "0" and hide sends "1" to updatePosTask; both need at least one
		// checked id.
		case R.id.public_lay:
			if (ids.size() == 0) {
				showToastMsg("请至少选择一个职位");
				return;
			}
			boolean isNet = AppManager.isNetworkConnected(mContext);
			if (isNet) {
				new updatePosTask().execute("0");
			}
			break;
		case R.id.hide_lay:
			if (ids.size() == 0) {
				showToastMsg("请至少选择一个职位");
				return;
			}
			isNet = AppManager.isNetworkConnected(mContext);
			if (isNet) {
				new updatePosTask().execute("1");
			}
			break;
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		case R.id.comm_top_bar_right_btn:
			// Manage mode only opens when there are rows. Each press flips type and rebuilds the
			// screen through setModel.
			if (list.size() > 0) {
				if (type == NORMAL_TYPE) {
					type = MANAGE_TYPE;
				} else {
					type = NORMAL_TYPE;
				}
				setModel(type);
			}
			break;
		}

	}

	/**
	 * Switches the bottom bar, title, right button text and row-click behaviour between modes,
	 * then redraws the rows through adapter.refresh. In manage mode, a row click toggles its
	 * checkbox and keeps ids and the entity's selected flag in step. In normal mode, a row click
	 * opens PostEditActivity for that posId.
	 */
	private void setModel(int type) {
		// 设置模式
		if (type == MANAGE_TYPE) {
			manage_lay.setVisibility(View.VISIBLE);
			publish_lay.setVisibility(View.GONE);
			comm_top_bar_mid_text.setText(getString(R.string.manage_pos));
			comm_top_bar_right_btn.setText(getString(R.string.cancel));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 由于listview是有一个header的,所以position要减一
					if (position != 0 && view != footer_view) {
						CheckBox checkBox = (CheckBox) view
								.findViewById(R.id.checkbox);
						checkBox.setChecked(!checkBox.isChecked());
						if (checkBox.isChecked()) {
							ids.add(list.get(position - 1).getPosId());
						} else {
							// remove with a String argument drops one id equal to this row's
							// posId, undoing the add above.
							ids.remove(list.get(position - 1).getPosId());
						}
						list.get(position - 1).setIsSelected(
								checkBox.isChecked());
					}

				}
			});
		} else {
			manage_lay.setVisibility(View.GONE);
			publish_lay.setVisibility(View.VISIBLE);
			comm_top_bar_mid_text
					.setText(getString(R.string.have_publish_pos));
			comm_top_bar_right_btn.setText(getString(R.string.manage));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 由于listview是有一个header的,所以position要减一
					if (position != 0 && view != footer_view) {
						Intent intent = new Intent(mContext,
								PostEditActivity.class);
						intent.putExtra("posId", list.get(position - 1)
								.getPosId());
						startActivity(intent);
					}

				}
			});

		}
		adapter.refresh(type, list);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		adapter.oldView = true;
		listView.onScrollStateChanged(view, scrollState);
		// An empty list never triggers scroll paging.
		if (list.size() == 0) {
			return;
		}
		// 判断是否滚到最后一行
		boolean scrollEnd = false;
		try {
			// The end is reached when the footer is the last visible row. If getPositionForView
			// throws, for example while the footer is not laid out, that counts as not at the end.
			if (view.getPositionForView(footer_view) == view
					.getLastVisiblePosition())
				scrollEnd = true;
		} catch (Exception e) {
			scrollEnd = false;
		}

		// The next page loads only if the last page was full (DATA_MORE) and no load is pending.
		// pos_loading is set here, before the thread starts, so repeated scroll events do not
		// request the same page twice. Example: after pages 1 and 2, pos_pageIndex becomes 3 and
		// arg1 SCROLL makes the handler append.
		if (scrollEnd && pos_curLvDataState == UIHelper.LISTVIEW_DATA_MORE && !pos_loading) {
			adapter.oldView = true;
			pos_loading = true;
			listView.setTag(UIHelper.LISTVIEW_DATA_LOADING);
			footer_textview.setText("载入中...");
			footer_progressbar.setVisibility(View.VISIBLE);
			pos_pageIndex++;
			loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_SCROLL);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This activity replaces the list view's scroll listener, so scroll events are forwarded
		// for the pull-to-refresh header to track.
		listView.onScroll(view, firstVisibleItem, visibleItemCount,
				totalItemCount);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts at page 1 and drops selections, since all rows will be
		// replaced.
		pos_pageIndex = 1;
		ids.clear();
		loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_REFRESH);
	}

	/**
	 * The handler is created on the main thread at field init, so messages from the loading thread
	 * are handled on the UI thread, where views and list may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what > 0) {
				data_view.setVisibility(View.VISIBLE);
				no_data_view.setVisibility(View.GONE);
				@SuppressWarnings("unchecked")
				List<PostEntity> temp = (List<PostEntity>) msg.obj;
				// INIT and REFRESH replace the rows; SCROLL appends the next page.
				switch (msg.arg1) {
				case UIHelper.LISTVIEW_ACTION_INIT:
				case UIHelper.LISTVIEW_ACTION_REFRESH:
					list.clear();
					list.addAll(temp);
					adapter.refresh(type, list);
					break;

				case UIHelper.LISTVIEW_ACTION_SCROLL:
					// 正在加载的时候
					list.addAll(temp);
					adapter.refresh(type, list);
					break;
				}

				// A page shorter than PAGE_SIZE is the last one, for example 4 items against a
				// page size of 10. The state then stops scroll loading, and the complete list is
				// stored in CompanyConfig for the next onCreate. A full page means more may
				// remain.
				if (temp.size() < UIHelper.PAGE_SIZE) {
					// 已经加载全部
					pos_curLvDataState = UIHelper.LISTVIEW_DATA_FULL;
					footer_textview.setText("已全部加载");
					// 更新在Company中
					company.setPostList(list);
				} else if (temp.size() == UIHelper.PAGE_SIZE) {
					// 还有数据未加载
					pos_curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
					footer_textview.setText("加载更多");
				}
			} else if (msg.what == -1) {// 网络不给力
				// Failure keeps DATA_MORE so scrolling retries. A failed scroll load steps
				// pos_pageIndex back, so a failed page 3 returns to 2 and the next scroll asks for
				// 3 again. The footer shows the server msg, the fail string or the exception text.
				pos_curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
				if (msg.arg1 == UIHelper.LISTVIEW_ACTION_SCROLL && pos_pageIndex > 1)
					pos_pageIndex--;
				footer_textview.setText(msg.obj.toString());
			} else if (msg.what == 0) {
				// 无数据的显示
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
			// Runs for every result: it stops the footer spinner, closes the pull-to-refresh
			// header for refresh loads, and allows the next scroll load.
			footer_progressbar.setVisibility(View.GONE);
			if (msg.arg1 == UIHelper.LISTVIEW_ACTION_REFRESH) {
				listView.onRefreshComplete("最近更新："
						+ new Date().toLocaleString());
				listView.setSelection(0);
			}
			pos_loading = false;
		}
	};

	/**
	 * Fetches one page of positions for the stored user and reports it to the handler with arg1
	 * set to listview_action. The request sends the field pos_pageIndex as pageNo. Without a
	 * network, it sets the footer text, ends a pending refresh and steps pos_pageIndex back by
	 * one, never below 1, so a refresh at page 1 stays at 1.
	 */
	private void loadPosNetData(final int index, final Handler handler,
			final int listview_action) {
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
			if (pos_pageIndex < 1)
				pos_pageIndex = 1;
			return;
		} else {
			// 网络请求
			new Thread() {
				@Override
				public void run() {
					pos_loading = true;
					// An obtained message starts with what 0 and obj null. If the server returns
					// code 0 with data "null", they stay that way and the handler takes its
					// no-data branch.
					Message message = handler.obtainMessage();

					try {
						String url = "http://api.jobs.example/position/getValidPositionListByUserId.do";
						List<NameValuePair> param = new ArrayList<NameValuePair>();
						param.add(new BasicNameValuePair("userId",
								SharedPreferencesKeeper.readInfomation(
										mContext, 2)));
						param.add(new BasicNameValuePair("pageNo",
								pos_pageIndex + ""));
						param.add(new BasicNameValuePair("pageSize", UIHelper.PAGE_SIZE + ""));
						String result = HttpUtil.doPost(url, param, mContext);

						// A result of "0" is treated as a failed request and reported with the
						// app_get_fail text.
						if (!"0".equals(result)) {
							JSONObject obj = new JSONObject(result);
							int code = obj.getInt("code");

							if (code == 0) {
								List<PostEntity> list = new ArrayList<PostEntity>();
								if (!obj.getString("data").equals("null")) {
									JSONArray array = obj.getJSONArray("data");
									// The item count of the page just parsed is stored in
									// CompanyConfig and is overwritten by each later page.
									company.setPos_size(array.length());
									if (array.length() > 0) {
										for (int i = 0; i < array.length(); i++) {
											JSONObject json = array
													.getJSONObject(i);
											PostEntity postEntity = new PostEntity();
											String postId = json
													.getString("posId");
											String postName = json
													.getString("postName");
											postEntity.setPosId(postId);
											postEntity.setPosName(postName);
											postEntity.setPostTypeId(json
													.getString("postTypeId"));
											postEntity.setLatestSalary(json
													.getString("latestSalary"));
											postEntity.setHighestSalary(json
													.getString("highestSalary"));
											postEntity.setWorkYear(CommonUtils.initWorkYearByPos(json.getString("workYear")));
											postEntity.setDegreeName(json
													.getString("degreeName"));
											postEntity.setCityName(json
													.getString("cityName"));
											postEntity.setPosStatus(json
													.getString("posStatus"));
											list.add(postEntity);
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
								message.obj = obj.getString("msg");
							}

						} else {
							message.what = -1;
							message.obj = getString(R.string.app_get_fail);
						}
					} catch (Exception e) {
						message.what = -1;
						message.obj = e;
					} finally {
						message.arg1 = listview_action;
						handler.sendMessage(message);
					}
				};
			}.start();
		}
	}

	/**
	 * 删除职位异步线程
	 */
	class deleteTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			showProgressDialog(mContext, "正在删除..");
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = "http://api.jobs.example/position/deletePosition.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// 用户id
			param.add(new BasicNameValuePair("userId",
					SharedPreferencesKeeper.readInfomation(mContext, 2)));
			// Joins ids as ",a,b", then drops the first comma to give "a,b". onClick ensures ids
			// is not empty.
			StringBuilder ss = new StringBuilder();
			for (int i = 0; i < ids.size(); i++) {
				ss.append(",").append(ids.get(i));
			}
			String posIds = ss.toString().replaceFirst(",", "");
			// 职位id
			param.add(new BasicNameValuePair("posIds", posIds));
			// 网络请求
			return HttpUtil.doPost(url, param, mContext);
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			// A "0" result gives no feedback beyond closing the dialog. On code "0", the list
			// restarts from page 1 in normal mode, "true" is written under preference key 17, and
			// selections are cleared. Any other code shows the server's msg.
			if (!"0".equals(result)) {
				try {
					JSONObject obj = new JSONObject(result);
					String code = obj.getString("code");
					if (code.equals("0")) {
						showToastMsg("删除职位成功");
						pos_pageIndex = 1;
						// 切换回正常模式
						type = NORMAL_TYPE;
						setModel(type);
						// 重新进行数据分页操作
						loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_REFRESH);
						SharedPreferencesKeeper.writeInfomation(mContext, 17,
								"true");
						ids.clear();
					} else {
						showToastMsg(obj.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 修改职位状态
	 */
	class updatePosTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			showProgressDialog(mContext, "操作中..");
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			if (!"0".equals(result)) {
				try {
					JSONObject obj = new JSONObject(result);
					String code = obj.getString("code");
					// The success path matches deleteTask: page 1, normal mode, reload, preference
					// key 17 set and ids cleared.
					if (code.equals("0")) {
						showToastMsg("修改职位状态成功");
						pos_pageIndex = 1;
						// 切换回正常模式
						type = NORMAL_TYPE;
						setModel(type);
						// 重新进行数据分页操作
						loadPosNetData(pos_pageIndex, handler, UIHelper.LISTVIEW_ACTION_REFRESH);
						SharedPreferencesKeeper.writeInfomation(mContext, 17,
								"true");
						ids.clear();
					} else {
						showToastMsg(obj.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// 修改职位状态
			String url = "http://api.jobs.example/position/updatePosStatus.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// 用户id
			param.add(new BasicNameValuePair("userId",
					SharedPreferencesKeeper.readInfomation(mContext, 2)));
			StringBuffer ss = new StringBuffer();
			for (int i = 0; i < ids.size(); i++) {
				ss.append(",").append(ids.get(i));
			}
			// Uses the same comma joining as deleteTask, for example "a,b" from two checked ids.
			String posIds = ss.toString().replaceFirst(",", "");

			// 职位id
			param.add(new BasicNameValuePair("posIds", posIds));

			// 职位状态:0上线 1 隐藏
			param.add(new BasicNameValuePair("posStatus", params[0]));
			// params[0] is the status chosen in onClick.
			return HttpUtil.doPost(url, param, mContext);
		}

	}

}
