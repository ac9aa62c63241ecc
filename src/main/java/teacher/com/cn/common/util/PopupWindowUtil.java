/*
 * Wraps a PopupWindow around one content view, either inflated from a layout id or passed in. It
 * can be shown below an anchor, where a release below a chosen child view closes it, or centered
 * over a parent. show() fills the view as an industry picker from the local database. With type 0
 * a tap only writes the pick into a text view; with any other type a changed pick is posted by
 * saveData and written back only when the server accepts it. Each show call creates a new window
 * in popupWindow, which dismiss() closes and clears.
 */
package teacher.com.cn.common.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import teacher.com.cn.R;
import teacher.com.cn.common.db.DatabaseService;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.user.adapter.CallingAdapter;
import teacher.com.cn.user.entity.CallingEntity;
import teacher.com.cn.user.entity.CompanyConfig;
import teacher.com.cn.user.entity.UserConfig;

public class PopupWindowUtil {
	private PopupWindow popupWindow;
	private Context context;
	private View contentView;
	/**
	 * Stays 0 unless setAnimation is called; since only -1 skips setAnimationStyle, the default
	 * applies style 0.
	 */
	private int animationStyle;
	/**
	 * 0 writes the pick locally only; 1 saves to the resume endpoint and updates UserConfig; any
	 * other value saves to the company endpoint, and 2 also updates CompanyConfig.
	 */
	private int type = 0;

	public PopupWindowUtil(Context context, View contentView) {

		this.context = context;
		this.contentView = contentView;
	}

	public PopupWindowUtil(Context context, int resId) {
		this.context = context;
		this.contentView = View.inflate(context, resId, null);
	}

	public PopupWindowUtil(Context context, int resId, int type) {
		this.contentView = View.inflate(context, resId, null);
		this.context = context;
		this.type = type;
	}

	/**
	 * 显示在指定控件的下方，指定内容控件比指定空间大时，背景颜色显示部分由参数ids 设置
	 * 
	 * @param vw
	 *            指定参考控件
	 * @param ids
	 *            popupwindow 父view
	 */
	public void showAsDropDown(View vw, final int ids) {
		// The window fills its parent; the area below the view with id ids acts as a backdrop that
		// closes it.
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (animationStyle != -1) {
			popupWindow.setAnimationStyle(animationStyle);
		}
		// Consumes every touch on the content view and closes on release when the touch Y lies
		// below the getBottom() of the view with id ids: with that bottom at 400 px, a release at
		// 550 closes and one at 300 does not.
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View showView = contentView.findViewById(ids);
				int viewx = showView.getBottom();
				int clickx = (int) event.getY();

				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (clickx > viewx) {
						dismiss();
					}
				}
				return true;
			}

		});
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(vw, 0, 0);

	}

	/**
	 * 显示在指定控件的下方，指定内容控件比指定空间大时，背景颜色显示部分由参数ids 设置
	 * 
	 * @param vw
	 *            指定参考控件
	 * @param ids
	 *            popupwindow 父view
	 */
	public void showAsDropDown1(View vw, final int ids) {
		// Same as showAsDropDown except the window is placed 2 px lower under the anchor.
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (animationStyle != -1) {
			popupWindow.setAnimationStyle(animationStyle);
		}
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View showView = contentView.findViewById(ids);
				int viewx = showView.getBottom();
				int clickx = (int) event.getY();

				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (clickx > viewx) {
						dismiss();
					}
				}
				return true;
			}

		});
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(vw, 0, 2);

	}

	/**
	 * 显示行业选择列表
	 * 
	 * @param textView
	 *            文字显示控件
	 *@param midText
	 *            头部标题
	 */
	public void show(final TextView textView, String midText) {
		// The content view must contain views with ids listview, comm_top_bar_mid_text and
		// comm_top_bar_left_btn.
		ListView listView = (ListView) contentView.findViewById(R.id.listview);
		final TextView comm_top_bar_mid_text = (TextView) contentView.findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText(midText);
		Button comm_top_bar_left_btn = (Button) contentView.findViewById(R.id.comm_top_bar_left_btn);
		// Rows are read from the database once per call, and list positions index this list
		// directly.
		final ArrayList<CallingEntity> list = new DatabaseService(context).getCallingList();
		comm_top_bar_left_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (type == 0) {
					textView.setText(list.get(position).getPName());
					textView.setTag(list.get(position).getId());
					dismiss();
				} else {
					String value = list.get(position).getPName();
					String value_id = list.get(position).getId();
					// For types other than 0 the text view must already carry a tag, since its
					// string form is compared with the picked id; picking the current value just
					// closes.
					if(!value_id.equals(textView.getTag().toString())){
						// The text view is updated only after a successful save; a failed save
						// leaves the old value on screen while the popup stays open.
						saveData(textView, value, value_id, value);
					}else{
						dismiss();
					}
				}
			}
		});
		listView.setAdapter(new CallingAdapter(context, list));
		showAtLocation(textView);

	}

	/**
	 * value and callingName get the same string from show(); value is shown and stored in the
	 * config singleton, while callingName is what is posted.
	 */
	private void saveData(final TextView textView, final String value, final String id, final String callingName) {
		AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String url;
				if (type == 1) {

					url = "http://api.example/resume/updateMyResume.do";
				} else {
					url = "http://api.example/company/updateMyCompany.do";
				}
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				// The user id is read through SharedPreferencesKeeper with key 2 and posted along
				// with the industry id and name.
				param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper.readInfomation(context, 2)));
				param.add(new BasicNameValuePair("calling", id));
				param.add(new BasicNameValuePair("callingName", callingName));
				// Runs off the main thread; the returned string is handed to onPostExecute.
				String result = HttpUtil.doPostWithSign(url, param, context);
				return result;
			}
			

			@Override
			protected void onPostExecute(String result) {
				// The string "0" from the HTTP helper is treated as a failed request and shown as
				// a busy message; anything else must be a JSON object with a code field.
				if (!"0".equals(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						// Code "0" means success: the config singleton for the type is updated
						// before the text view, then the window closes; any other code shows the
						// server's msg and leaves the window open.
						if (obj.getString("code").equals("0")) {
							switch (type) {
							case 1:
								UserConfig.getInstance().calling = value;
								UserConfig.getInstance().callingId = id;
								break;
							case 2:
								CompanyConfig.getInstance().setCallings(value);
								CompanyConfig.getInstance().setCallings_id(id);
								break;
							default:
								break;
							}
							textView.setText(value);
							textView.setTag(id);
							ToastDialog.showToast(context, "修改成功");
							dismiss();

						} else {
							ToastDialog.showToast(context, obj.getString("msg"));
						}
					} catch (JSONException e) {
						// A body that is not valid JSON, or that lacks code or msg, only prints
						// the stack trace; no toast appears and the window stays open.
						e.printStackTrace();
					}

				} else {
					ToastDialog.showToast(context, "系统繁忙，稍后再试");

				}
			}

		};
		asyncTask.execute();
	}

	/**
	 * 显示在控件的中间
	 * 
	 * @param parent
	 *            指定参考控件
	 */
	public void showAtLocation(View parent) {
		// Centered over parent at full size; unlike the drop-down variants, no touch listener is
		// added here.
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (animationStyle != -1) {
			popupWindow.setAnimationStyle(animationStyle);
		}

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

	}

	public void setAnimation(int animationStyle) {
		this.animationStyle = animationStyle;
	}

	public View getView() {
		return this.contentView;
	}

	/**
	 * 隐藏菜单
	 */
	public void dismiss() {
		// Does nothing when no window is held; clearing the field makes isShowing return false
		// afterwards.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}

	}

	public boolean isShowing() {
		return popupWindow != null && popupWindow.isShowing();
	}
}
