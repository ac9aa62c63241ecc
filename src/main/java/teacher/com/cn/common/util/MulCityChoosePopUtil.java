/*
 * Builds a full-screen region picker. loadData reads top-level cities and their sub-cities from
 * the local database into parallel group and child lists. showListPopupWindow inflates the given
 * layout, binds those lists to an ExpandableListView through MyExAdapter, and shows the window at
 * the screen's top-left. The chosen name and id are written to the text view given to
 * setContent_text, as its text and tag. In single-choice mode the adapter reports taps through the
 * handler; in multi-choice mode the confirm button reads the adapter's combined result.
 */
package teacher.com.cn.common.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import teacher.com.cn.R;
import teacher.com.cn.common.adapter.MyExAdapter;
import teacher.com.cn.common.db.DatabaseService;
import teacher.com.cn.user.entity.CityEntity;

/**
 * 选择自己想要的城市
 */
public class MulCityChoosePopUtil {

	private Context context;
	private PopupWindow popupWindow;
	/**
	 * Top-level cities as last read from the database; index i here matches group i in fatherList,
	 * childList and childListid.
	 */
	private ArrayList<CityEntity> dataList;
	/**
	 * The list is bound only when this is 2; any other value leaves the expandable list without an
	 * adapter.
	 */
	private int levelNumber = 1;// 默认一级城市一级父类
	/**
	 * Each pair holds the city id as its name and the city name as its value, so getValue() is the
	 * text shown.
	 */
	private List<BasicNameValuePair> fatherList = new ArrayList<BasicNameValuePair>();// 父节点列表
	private List<List<BasicNameValuePair>> childList = new ArrayList<List<BasicNameValuePair>>();// 子节点列表id，name
	/**
	 * Same entries as childList with the two halves swapped, so the handler reads the display name
	 * with getName() and the id with getValue().
	 */
	private List<List<BasicNameValuePair>> childListid = new ArrayList<List<BasicNameValuePair>>();// 子节点列表name，id
	private boolean isMulChoice;// 是否使用多选框
	/**
	 * When true, each group's first child is the parent city itself, which shifts the real
	 * sub-cities by one: with sub-cities A and B, child 0 is the parent, 1 is A and 2 is B.
	 */
	private boolean isHave;// 子集是否包括自身服从一级城市
	private MyExAdapter mAdapter;
	/**
	 * Receives the selected name as text and id as tag; it must be set before a single-choice tap,
	 * because the handler writes to it without a null check.
	 */
	private TextView content_text;

	public MulCityChoosePopUtil() {
	}

	/**
	 * isHave 子类别是否包含父类
	 */
	public MulCityChoosePopUtil(Context context, int levelNumber, boolean isMulChoice, boolean isHave) {
		this.context = context;
		this.levelNumber = levelNumber;
		this.isMulChoice = isMulChoice;
		this.isHave = isHave;
	}

	/**
	 * Only the context is kept; the adapter argument is not stored, and levelNumber stays at its
	 * default of 1.
	 */
	public MulCityChoosePopUtil(Context context, MyExAdapter mAdapter) {
		this();
		this.context = context;
	}

	/**
	 * Rebuilds the three lists in step, adding one fatherList entry plus one child list in each of
	 * childList and childListid per top-level city, so group indexes line up across all three.
	 */
	public void loadData() {
		// 重新加载前清空旧数据，避免重复
		fatherList.clear();
		childList.clear();
		childListid.clear();
		DatabaseService db = new DatabaseService(context);
		dataList = db.getInfoList();
		db.closeDatabase("teacher.db");
		for (int i = 0; i < dataList.size(); i++) {
			fatherList.add(new BasicNameValuePair(dataList.get(i).getCityId(), dataList.get(i).getCityName()));
			// Sub-cities are fetched by the parent's id through a fresh database service, which is
			// closed again before the next parent is read.
			DatabaseService db1 = new DatabaseService(context);
			ArrayList<CityEntity> dataList1 = db1.getInfoList2(dataList.get(i).getCityId());
			db1.closeDatabase("teacher.db");
			List<BasicNameValuePair> cList = new ArrayList<BasicNameValuePair>();
			List<BasicNameValuePair> cListid = new ArrayList<BasicNameValuePair>();
			if (isHave) {
				cList.add(new BasicNameValuePair(dataList.get(i).getCityId(), dataList.get(i).getCityName()));
				cListid.add(new BasicNameValuePair(dataList.get(i).getCityName(), dataList.get(i).getCityId()));
			}
			// A null result is treated like an empty one, leaving the group with only the parent
			// entry when isHave is set, or with no children.
			if (dataList1 != null) {
				for (int j = 0; j < dataList1.size(); j++) {
					cList.add(new BasicNameValuePair(dataList1.get(j).getCityId(), dataList1.get(j).getCityName()));
					cListid.add(new BasicNameValuePair(dataList1.get(j).getCityName(), dataList1.get(j).getCityId()));
				}
			}
			childList.add(cList);
			childListid.add(cListid);
		}

	}

	/**
	 * 
	 * @Title: closePopupWindow
	 * @Description: 关闭城市选择列表
	 */
	public void closePopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			// Cleared here and also in the dismiss listener, so the next showListPopupWindow
			// builds a new window.
			popupWindow = null;

		}
	}

	/**
	 * 
	 * @Title: showListPopupWindow
	 * @Description: 展示全国城市可伸缩的列表
	 * @param view
	 * @param layoutid
	 */
	public void showListPopupWindow(View view, int layoutid) {
		// Data is reloaded on every call, even when a window is already open and no new one is
		// built.
		loadData();

		if (popupWindow == null) {

			View contentview = LayoutInflater.from(context).inflate(layoutid, null);

			// 头部
			comm_top_bar_left_btn = (Button) contentview.findViewById(R.id.comm_top_bar_left_btn);
			comm_top_bar_right_btn = (Button) contentview.findViewById(R.id.comm_top_bar_right_btn);
			comm_top_bar_mid_text = (TextView) contentview.findViewById(R.id.comm_top_bar_mid_text);
			comm_top_bar_mid_text.setText("地区选择");

			// Single choice: only the back button is wired, and the adapter posts taps to the
			// handler, which fills the text view and closes the window.
			if (levelNumber == 2 && !isMulChoice) {

				// 一级子类无复选框
				comm_top_bar_left_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						closePopupWindow();
					}
				});
				mAdapter = new MyExAdapter(context, fatherList, childList, isMulChoice);
				mAdapter.setHandler(handler);
				ExpandableListView popupwindow_expandablelistview = (ExpandableListView) contentview.findViewById(R.id.popupwindow_expandablelistview);
				popupwindow_expandablelistview.setAdapter(mAdapter);
				popupwindow_expandablelistview.setGroupIndicator(null);

			} else if (levelNumber == 2 && isMulChoice) {

				// Multiple choice: the confirm button is shown and, like back, is routed through
				// myOnclickListener; no handler is given to the adapter here.
				comm_top_bar_right_btn.setVisibility(View.VISIBLE);
				comm_top_bar_right_btn.setText("确定");

				// 二级子类有复选框
				comm_top_bar_left_btn.setOnClickListener(myOnclickListener);
				comm_top_bar_right_btn.setOnClickListener(myOnclickListener);
				mAdapter = new MyExAdapter(context, fatherList, childList, isMulChoice);
				ExpandableListView popupwindow_expandablelistview = (ExpandableListView) contentview.findViewById(R.id.popupwindow_expandablelistview);
				popupwindow_expandablelistview.setAdapter(mAdapter);
				popupwindow_expandablelistview.setGroupIndicator(null);

			}

			DisplayMetrics play = context.getResources().getDisplayMetrics();
			// The window is sized to the full display width and height in pixels.
			popupWindow = new PopupWindow(contentview, play.widthPixels, play.heightPixels);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Keeps popupWindow null after any dismissal, including ones not made through
					// closePopupWindow.
					popupWindow = null;
				}
			});
			popupWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP, 0, 0);

		}

	}

	private Button comm_top_bar_right_btn;// 确定
	private Button comm_top_bar_left_btn;// 返回
	private TextView comm_top_bar_mid_text;// 标题

	private OnClickListener myOnclickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Confirm copies the adapter's combined names and ids into content_text when one is
			// set, then closes; with no adapter it does nothing.
			if (v.getId() == R.id.comm_top_bar_right_btn) {

				if (mAdapter != null) {
					if (content_text != null) {
						content_text.setText(mAdapter.getChooseResult());
						content_text.setTag(mAdapter.getChooseId());
					}

					// 退出
					closePopupWindow();
				}

			} else if (v.getId() == R.id.comm_top_bar_left_btn) {
				closePopupWindow();
			}

		}
	};

	public TextView getContent_text() {
		return content_text;
	}

	public void setContent_text(TextView content_text) {
		this.content_text = content_text;
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// what 8 carries an int[] of {group, child} from a child tap; with isHave true, {0, 0}
			// selects the first parent city itself.
			if (msg.what == 8) {

				int[] indexarray = (int[]) msg.obj;

				content_text.setText(childListid.get(indexarray[0]).get(indexarray[1]).getName());
				content_text.setTag(childListid.get(indexarray[0]).get(indexarray[1]).getValue());

				closePopupWindow();

			} else if (msg.what == 9) {

				// what 9 carries a boxed group index from a parent tap; fatherList pairs are (id,
				// name), so getValue() is the name and getName() the id.
				int index = (Integer) msg.obj;

				content_text.setText(fatherList.get(index).getValue());
				content_text.setTag(fatherList.get(index).getName());

				closePopupWindow();

			}

		}
	};

}
