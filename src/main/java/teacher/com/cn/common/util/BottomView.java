/*
 * Builds and shows a full-width dialog that opens at the bottom of the screen, or the top, or the
 * middle. Each constructor inflates its own layout and wires one kind of picker: a checkable list,
 * a single wheel, a start–end year range, a salary range, or a year–month picker. The chosen label
 * goes into a caller-supplied TextView, and for coded choices its tag gets the matching code. Some
 * pickers first post the choice through HttpUtil.doPostWithSign and update the UserConfig or
 * CompanyConfig singleton on success. Callers construct, optionally call the setters, then call
 * show() or showAtMidOfScreen(); dismiss() closes the dialog.
 */
package teacher.com.cn.common.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import teacher.com.cn.R;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.picker.NumericWheelAdapter;
import teacher.com.cn.common.picker.OnWheelScrollListener;
import teacher.com.cn.common.picker.WheelView;
import teacher.com.cn.common.view.WheelViews;
import teacher.com.cn.user.entity.CompanyConfig;
import teacher.com.cn.user.entity.ItemEntity;
import teacher.com.cn.user.entity.UserConfig;

/**
 * 底部弹出窗口
 */
public class BottomView {
	private TextView date_txt;
	private View convertView;
	private Dialog mDialog ;
	/**
	 * isTop, canceledOnTouchOutside and animationStyle are read only when show() builds the
	 * window, so the setters must be called before show().
	 */
	private boolean isTop = false;
	private boolean canceledOnTouchOutside = true;
	/**
	 * Zero means no window animation is applied in show().
	 */
	private int animationStyle;
	/**
	 * Zero makes show() and showAtMidOfScreen() create the Dialog without a theme.
	 */
	private int theme;
	private Context context;
	private UserConfig user;
	private TextView textView;
	private CompanyConfig config;
	/**
	 * Name of the request parameter that saveUserData and saveData send the chosen code under.
	 */
	private String key = "";
	/**
	 * Row picked in the checkable-list dialog; -1 means no row was tapped, so save leaves the
	 * TextView as it was.
	 */
	private int index = -1;
	
	/**
	 * Each label array pairs by index with its _value array of server codes, so both arrays in a
	 * pair must stay the same length and order.
	 */
	public static String[] sex = {"男","女","保密"};
	public static String[] sex_value = {"1","2","3"};
	public static String[] degree = {"初中","高中","中技","中专","大专","本科","MBA","硕士","博士","其他"};
	public static String[] degree_value = {"10","20","25","30","40","50","55","60","70","90"};
	public static String[] pos_degree = {"不限","初中","高中","中技","中专","大专","本科","MBA","硕士","博士","其他"};
	public static String[] pos_degree_value = {"5","10","20","25","30","40","50","55","60","70","90"};
	public static String[] workYear = {"不限","应届生","1-3年","3-5年","5-8年","8-10年","10年以上"};
	public static String[] workYear_value = {"-2","1","2","3","4","5","6"};
	public static String[] statue = {"已离职，可以随时到岗","在职，暂时不考虑换工作","在职，考虑更好机会","在职，一个月内到岗"};
	public static String[] statue_value = {"1","2","3","4"};
	public static String[] wish_salary = {"不限","1k-3k","3k-5k","5k-8k","8k-10k","10k-15k","15k-20k","50k以上"};
	public static String[] wish_salary_value = {"0","1","2","3","4","5","6","7"};
	public static String[] workExp = {"应届生","1年","2年","3年","4年","5年","6年","7年","8年","9年","10年以上"};
	public static String[] workExp_value = {"-1","1","2","3","4","5","6","7","8","9","10"};
	/**
	 * This pair is the one IdToName searches.
	 */
	public static String[] work_exp = {"不限","应届生","1年以上","2年以上","3年以上","4年以上","5年以上","6年以上","7年以上","8年以上","9年以上","10年以上"};
	public static String[] work_exp_value = {"-2","-1","1","2","3","4","5","6","7","8","9","10"};
	public static String[] com_scale = {"少于15人","15-50人","50-150人","150-500人","500-2000人","2000人以上"};
	public static String[] com_scale_value = {"1","2","3","4","5","6"};
	public static String[] report_reasons =  {"广告","色情","违法/政治敏感问题","Boss身份造假","索取隐私","人身攻击","猎头骚扰","其他"};
	public static String[] report_reasons_value = {"1","2","3","4","5","6","7","8"};
	
 	/**
 	 * Uses the default theme with no animation; user and config stay null, so the server-saving
 	 * paths cannot be used from this instance.
 	 */
 	public BottomView(Context context) {
		this.context = context;
        theme = R.style.BottomViewTheme_Defalut;
	    convertView = View.inflate(context, R.layout.wechat_layout, null);
	}
	
	/**
	 * Inflates the caller's layout with a bottom-to-top animation; the caller wires the content
	 * through getView().
	 */
	public BottomView(Context context, int theme, int id) {
		this.theme = theme;
		this.context = context;
	    this.convertView = View.inflate(context, id, null);
	    animationStyle = R.style.BottomToTopAnim;
	    user = UserConfig.getInstance();
	}
	
	public BottomView(Context context, int theme, View view) {
		this.theme = theme;
		this.context = context;
	    convertView = view;
	    user = UserConfig.getInstance();
	}
	
	/**
	 * Sets key and config, which showAtBottom and saveData need in order to save a company field.
	 */
	public BottomView(Context context, int theme, TextView textView, String key) {
		this.theme = theme;
		this.context = context;
		this.textView = textView;
		this.key = key;
	    convertView = View.inflate(context, R.layout.wheel_listview_1, null);
	    config = CompanyConfig.getInstance();
	}
	
	// 日期控件
	private int n_year;
	private int n_month;
	/**
	 * Day is always positioned on the first row, because nothing here changes mDay.
	 */
	private int mDay = 1;
	private WheelView year;
	private WheelView month;
	private WheelView day;

	/**
	 * Year–month picker built from WheelViews; the result is written to date_txts as "year-month"
	 * with an unpadded month.
	 */
	public BottomView(Context context, TextView date_txts,boolean isEnd) {
		theme = R.style.BottomViewTheme_Defalut;
		this.context = context;
		this.date_txt = date_txts;
	    convertView = View.inflate(context, R.layout.date_view, null);
	    animationStyle = R.style.BottomToTopAnim;
	  //这里加上至今的点击效果
	    TextView now_date = (TextView) convertView.findViewById(R.id.now_date_view);
       // With isEnd set, an extra button writes the literal "至今" instead of a date and closes the
       // dialog.
       if(isEnd){
      	 now_date.setVisibility(View.VISIBLE);
	       now_date.setOnClickListener(new View.OnClickListener() {
	   	@Override
	   	public void onClick(View v) {
	   		date_txt.setText("至今");  
	   		dismiss();
	   	}
	       }); 
       }else
      	 now_date.setVisibility(View.GONE);
       // The initial wheel position comes from the current text: "至今" gives a fixed year and
       // month, a hyphenated value is parsed, and anything else gives today.
       String date = date_txts.getText().toString();
       if(date.equals("至今")){
      	 n_month = 5;
      	 n_year = 2015;
      	 now_date.setBackgroundColor(context.getResources().getColor(R.color.gray)); 
      	 
       } else if (date.contains("-")) {
      	// For example "2012-07" gives n_year 2012 and n_month 7; a part that is not numeric throws
      	// NumberFormatException.
      	String[] ss = date.split("-");
      	n_month = Integer.parseInt(ss[1]);
      	n_year = Integer.parseInt(ss[0]);
      	 now_date.setBackgroundColor(context.getResources().getColor(R.color.white));
         } else {
     		Calendar c = Calendar.getInstance();
     		n_month = c.get(Calendar.MONTH) + 1;
     		n_year = c.get(Calendar.YEAR);
     	}
       
		// Must run after n_year and n_month are set, because it positions the wheels from them.
		getDataPick();
		
		submitView = (TextView) convertView.findViewById(R.id.save);			
		submitView.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				 // Uses the fields, which change only when a scroll finishes, so wheels that were
				 // never scrolled save their initial values.
				 date_txt.setText(n_year + "-" + n_month);  
				dismiss();
			}
		});
		
	}
	
	/**
	 * Checkable list: ss holds the labels and ss1 the codes, read by the same index. is_height
	 * only chooses between two list layouts.
	 */
	public BottomView(Context context, int theme, String[] ss, String[] ss1, String title, String id, TextView textView, Boolean is_height) {
		this.theme = theme;
		this.context = context;
		this.textView = textView;
		user = UserConfig.getInstance();
		if(is_height){
			 convertView = View.inflate(context, R.layout.dialog_listview_1, null);
		}else
			 convertView = View.inflate(context, R.layout.dialog_listview, null);
		
		((TextView)convertView.findViewById(R.id.dialog_title_text)).setText(title);
		ArrayList<Item> list = new ArrayList<Item>();
		for(int i = 0 ; i < ss.length; i++) {
			// Each row pairs a label with its code, which becomes the TextView tag on save.
			list.add(new Item(ss[i],ss1[i])); // edu_background_id;
		}
		final ListAdapter adapter = new ListAdapter(context, list);
		
		convertView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		convertView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save only writes when a row was tapped; otherwise it just closes.
				if(index != -1) {
					textView.setText(list.get(index).item);
					if(ss1 != null){
						textView.setTag(list.get(index).itemId); // 给edu_background_id
					}
				}
				dismiss();
			}
		});
		ListView listView = (ListView) convertView.findViewById(R.id.dialog_content_listview);
		listView.setAdapter(adapter);
		// The preset id is compared with the labels, not the codes. A match only moves the
		// checkmark: index stays -1, so saving without tapping changes nothing.
		if(!id.equals("")) {
			for(int i = 0; i < list.size() ; i++) {
				if(id.equals(list.get(i).item)) {
					adapter.setIndex(i);
					adapter.notifyDataSetChanged();
				}
			} 
		}
		// A tap updates both the field that save reads and the adapter index that draws the
		// checkmark.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					index = position;
					adapter.setIndex(index);
					adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Start–end year range picker. The end wheel offers "至今" followed by the years from the
	 * current year down to the chosen start year.
	 */
	public BottomView(Context context, String start,String end,TextView textView) {
		this.theme = R.style.BottomViewTheme_Defalut;
		this.context = context;
		this.textView = textView;
		 convertView = View.inflate(context, R.layout.wheel_listview, null);
		((TextView)convertView.findViewById(R.id.dialog_title_text)).setText("选择起止时间");
		
		convertView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dismiss();
			}
		});
		
		ArrayList<ItemEntity> start_list = new ArrayList<ItemEntity>();
		ArrayList<ItemEntity> end_list = new ArrayList<ItemEntity>();
		// Current year taken in the GMT+8 zone.
		Time time = new Time("GMT+8"); 
		time.setToNow();
		int year = time.year;
		// Start years run from the current year down to 1995, newest first; for current year Y
		// that gives Y − 1994 rows.
		for(int i = year;i >1994 ; i--){
			start_list.add(new ItemEntity(i+"",i+""));
		}
		// When no row matches the given text, both wheels default to row 0: the newest start year
		// and "至今".
		int s_num = 0;
		int e_num = 0;
		for(int i = 0 ;i < start_list.size(); i++){
			if(start.equals(start_list.get(i).getName())){
				s_num = i;
				break;
			}
		
		}
		
		// The end list stops at the start year, so an end before the start cannot be picked; an
		// empty start leaves only "至今" and the current year.
		int n = year;
		if(!"".equals(start))
			n = Integer.parseInt(start);
		end_list.add(new ItemEntity("至今", "至今"));
		for(int i = year; i >=n;i--){
			end_list.add(new ItemEntity(i+"", i+""));
		}
		
		
		
		for(int i = 0 ;i < end_list.size(); i++){
			if(end.equals(end_list.get(i).getName())){
				e_num = i;
				break;
			}
		
		}
		final WheelViews low_txt = (WheelViews) convertView.findViewById(R.id.low_txt);
		low_txt.setData(start_list);
		low_txt.setDefault(s_num);
		// Seeds the shared index so that re-selecting the same start row does not rebuild the end
		// list.
		mCurrLowIndex = s_num;
		final WheelViews high_txt = (WheelViews) convertView.findViewById(R.id.high_txt);
		high_txt.setData(end_list);
		high_txt.setDefault(e_num);
		
		convertView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Saves text such as "2010-至今" or "2010-2014".
				textView.setText(low_txt.getSelectedText()+"-"+high_txt.getSelectedText());
				dismiss();
			}
		});
		
		low_txt.setOnSelectListener(new WheelViews.OnSelectListener() {
			
			@Override
			public void selecting(int id, String text) {
				
			}
			
			@Override
			public void endSelect(int id, String text) {
				if (text.equals("") || text == null)
					return;
				// Ignores an endSelect on the row that is already current, so the end choice is
				// kept.
				if (mCurrLowIndex == id)
					return;
				mCurrLowIndex = id;
				String selectLow = start_list.get(id).getName();
				if(selectLow == null ||selectLow.equals(""))
					return;
				// Rebuilds the end list for the new start year and resets the end wheel to "至今".
				int end = Integer.parseInt(selectLow);
				end_list.clear();
				end_list.add(new ItemEntity("至今", "至今"));
				for(int i = year; i >=end;i--){
					ItemEntity entity = new ItemEntity();
					entity.setId(i+"");
					entity.setName(i+"");
					end_list.add(entity);
				}
				high_txt.setData(end_list);
				high_txt.setDefault(0);
			}
		});
	}
	
	/**
	 * Salary range picker in thousands. The low wheel offers 1K–50K, and the high wheel offers
	 * values above the low one, up to double it.
	 */
	public BottomView(Context context, String title, String low,String high, TextView textView) {
		this.theme = R.style.BottomViewTheme_Defalut;
		this.context = context;
		this.textView = textView;
		 convertView = View.inflate(context, R.layout.wheel_listview, null);
		((TextView)convertView.findViewById(R.id.dialog_title_text)).setText(title);
		
		ArrayList<ItemEntity> low_list = new ArrayList<ItemEntity>();
		ArrayList<ItemEntity> high_list = new ArrayList<ItemEntity>();
		// Codes are "1" to "50" and labels add "K", so index i stands for (i+1)K.
		for(int i = 1;i < 51;i++){
			ItemEntity entity = new ItemEntity();
			entity.setId(i+"");
			entity.setName(i+"K");
			low_list.add(entity);
		}
		convertView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dismiss();
			}
		});
		
		// low is matched against the code, without the K; with no match the low wheel starts at
		// 1K.
		int low_index = 0;
		int high_index = 0;
		for(int i = 0 ;i < low_list.size(); i++){
			if(low.equals(low_list.get(i).getId())){
				low_index = i;
				break;
			}
		}
		// For low index i the high list runs from (i+2)K to 2(i+1)K; with low 5K (index 4) that is
		// 6K–10K, and with 1K it is only 2K.
		int start = low_index+1+1;
		int hight_size = (low_index+1)*2;
		for(int i = start; i <= hight_size;i++){
			ItemEntity entity = new ItemEntity();
			entity.setId(i+"");
			entity.setName(i+"K");
			high_list.add(entity);
		}
		
		// high is likewise matched against the codes; with no match the first, smallest option is
		// used.
		for(int i = 0 ;i < high_list.size(); i++){
			if(high.equals(high_list.get(i).getId())){
				high_index = i;
				break;
			}
		}
		final WheelViews low_txt = (WheelViews) convertView.findViewById(R.id.low_txt);
		low_txt.setData(low_list);
		low_txt.setDefault(low_index);
		mCurrLowIndex = low_index;
		final WheelViews high_txt = (WheelViews) convertView.findViewById(R.id.high_txt);
		high_txt.setData(high_list);
		high_txt.setDefault(high_index);
		
		convertView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Saves labels such as "5K-8K" with no tag.
				textView.setText(low_txt.getSelectedText()+"-"+high_txt.getSelectedText());
				dismiss();
			}
		});
		
		low_txt.setOnSelectListener(new WheelViews.OnSelectListener() {
			
			@Override
			public void selecting(int id, String text) {
				
			}
			
			@Override
			public void endSelect(int id, String text) {
				if (text.equals("") || text == null)
					return;
				if (mCurrLowIndex == id)
					return;
				mCurrLowIndex = id;
				String selectLow = low_txt.getSelectedText();
				if(selectLow == null ||selectLow.equals(""))
					return;
				high_list.clear();
				// Same formula as the initial build, applied to the newly selected low index; the
				// high wheel is reset to its smallest value.
				int start = mCurrLowIndex+1+1;
				int end = (mCurrLowIndex+1)*2;
				for(int i = start; i <= end;i++){
					ItemEntity entity = new ItemEntity();
					entity.setId(i+"");
					entity.setName(i+"K");
					high_list.add(entity);
				}
				high_txt.setData(high_list);
				high_txt.setDefault(0);
			}
		});
	}
	
	/**
	 * One list row: the shown label and the code used as the tag.
	 */
	class Item{
		String item;
		String itemId;
		public Item(String item,String itemId){
			super();
			this.item = item;
			this.itemId = itemId;
		}
	}
	
	/**
	 * Adapter for the checkable list; index marks the row drawn with a checkmark, and -1 marks
	 * none.
	 */
	class ListAdapter extends BaseAdapter{

		private ArrayList<Item> list;
		private Context context;
		private int index = -1;
		
		public ListAdapter(Context context, ArrayList<Item> list) {
			this.context = context;
			this.list = list;
		}

		public int getIndex() {
			return index;
		}
		public void setIndex(int index) {
			this.index = index;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when there is no recycled view, and caches its TextView in the
			// tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.alertdialog_choice_item, null);
				holder = new ViewHolder();
				holder.item = (TextView)convertView.findViewById(R.id.moreaction_dialog_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			Item item = list.get(position);
			holder.item.setText(item.item);
			// The drawable must be cleared on rows that are not selected, because recycled views
			// would keep an old checkmark.
			if(position == getIndex()) {
				setDrawableRight(holder.item, R.drawable.selected_img);
			} else 
				holder.item.setCompoundDrawables(null, null, null, null);
			return convertView;
		}
		class ViewHolder{
			TextView item;
		}
	}
	
	//修改用户当前状态等信息
	public BottomView(Context context, String[] ss, String[] ss1, String title, String item, TextView textView, String key, int type) {
		// Picker for one user field that posts the change to the server through saveUserData
		// before updating the TextView.
		this.theme = R.style.BottomViewTheme_Defalut;
		this.context = context;
		this.textView = textView;
		// Chooses which UserConfig fields saveUserData fills on success: 0 current state, 1 sex, 2
		// years of work, 3 wished salary.
		this.type = type;
		user = UserConfig.getInstance();
		
		this.key = key;
		 convertView = View.inflate(context, R.layout.wheel_listview_1, null);
		((TextView)convertView.findViewById(R.id.dialog_title_text)).setText(title);
		
		ArrayList<ItemEntity> list = new ArrayList<ItemEntity>();
		for(int i = 0 ; i < ss.length; i++) {
			ItemEntity entity = new ItemEntity();
			entity.setId(ss1[i]);
			entity.setName(ss[i]);
			list.add(entity);
		}
		
		convertView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		
		// Starts on the last label equal to item, or on row 0 when none matches.
		int n = 0 ;
		for(int i = 0; i < ss.length;i++){
			if(item.equals(ss[i])){
				n= i;
			}
		}
		final WheelViews view = (WheelViews) convertView.findViewById(R.id.dialog_content_listview);
		view.setData(list);
		view.setDefault(n);
		convertView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// An unchanged choice only rewrites the TextView and closes, with no request; a
				// new choice closes only after the server accepts it.
				if(item.equals(view.getSelectedText())){
					textView.setText(view.getSelectedText());
					textView.setTag(view.getSelectedId());
					dismiss();
				}else
				  saveUserData(view.getSelectedText(), view.getSelectedId());

				
			}
		});
	}
	/**
	 * Set only by the user-field constructor; it stays 0 otherwise.
	 */
	private int type ;
	//修改当前学历
	public BottomView(Context context, String[] ss, String[] ss1, String item, TextView textView) {
		// Education picker: a changed choice is posted by saveDataTask, which sends both the label
		// and the code.
		this.theme = R.style.BottomViewTheme_Defalut;
		this.context = context;
		this.textView = textView;
		user = UserConfig.getInstance();
		
		 convertView = View.inflate(context, R.layout.wheel_listview_1, null);
		((TextView)convertView.findViewById(R.id.dialog_title_text)).setText("修改学历");
		
		ArrayList<ItemEntity> list = new ArrayList<ItemEntity>();
		for(int i = 0 ; i < ss.length; i++) {
			ItemEntity entity = new ItemEntity();
			entity.setId(ss1[i]);
			entity.setName(ss[i]);
			list.add(entity);
		}
		
		convertView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		
		int n = 0 ;
		for(int i = 0; i < ss.length;i++){
			if(item.equals(ss[i])){
				n= i;
			}
		}
		final WheelViews view = (WheelViews) convertView.findViewById(R.id.dialog_content_listview);
		view.setData(list);
		view.setDefault(n);
		convertView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(item.equals(view.getSelectedText())){
					textView.setText(view.getSelectedText());
					textView.setTag(view.getSelectedId());
					dismiss();
				}else
				  new saveDataTask().execute(view.getSelectedText(), view.getSelectedId());
			}
		});
	}
	
	/**
	 * Takes the label as params[0] and the code as params[1], and returns "0" on success or "1"
	 * otherwise.
	 */
	class saveDataTask extends AsyncTask<String, Void, String>{
		private String  key = "";
		private String  value = "";
		@Override
		protected String doInBackground(String... params) {
			key = params[0];
			value = params[1];
			String url = "http://boss.example/resume/updateMyResume.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper.readInfomation(context, 2)));
			param.add(new BasicNameValuePair("degreeName", key));
			param.add(new BasicNameValuePair("userDegreeId", value));
			String result = HttpUtil.doPostWithSign(url, param, context);
			// Starts as failure; only a response whose "code" is "0" turns it into success.
			String ss = "1";
			
			// A raw "0" from HttpUtil is treated as failure without parsing; malformed JSON is
			// logged and also ends as failure.
			if(!result.equals("0"))
			try {
				JSONObject obj = new JSONObject(result);
				if(obj.getString("code").equals("0")){
					ss = "0";
					// The user fields are written on the background thread, before onPostExecute
					// updates the view.
					user.edu_background = key;
					user.edu_background_id= value;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			 return ss;
		}
		
		@Override
		protected void onPostExecute(String result) {
		   // Runs on the UI thread; on success it copies the sent label and code to the TextView
		   // and closes.
		   if(result.equals("0")){
			   ToastDialog.showToast(context, "修改成功");
				textView.setText(key);
				textView.setTag(value);
				dismiss();
		   }else{
			   ToastDialog.showToast(context, "修改失败");
		   }
		}
	}
	
	/**
	 * Maps a work_exp_value code to its work_exp label, for example "-1" to the second label; an
	 * unknown code gives "". A null id throws.
	 */
	public static String IdToName(String id){
		String name = "";
		for(int i = 0; i < work_exp.length ; i++){
			if(id.equals(work_exp_value[i])){
				name = work_exp[i];
				break;
			}
		}
		return name;
	}
	
	//举报原因界面
	public BottomView(Context context, String[] ss, String[] ss1) {
		// Report-reason wheel with no preset row; save only closes the dialog and writes nothing
		// to any view.
		this.theme = R.style.BottomViewTheme_Defalut;
		this.context = context;
		 convertView = View.inflate(context, R.layout.wheel_listview_1, null);
		((TextView)convertView.findViewById(R.id.dialog_title_text)).setText("举报原因");
		
		ArrayList<ItemEntity> list = new ArrayList<ItemEntity>();
		for(int i = 0 ; i < ss.length; i++) {
			ItemEntity entity = new ItemEntity();
			entity.setId(ss1[i]);
			entity.setName(ss[i]);
			list.add(entity);
		}
		
		convertView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		final WheelViews view = (WheelViews) convertView.findViewById(R.id.dialog_content_listview);
		view.setData(list);
		
		convertView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dismiss();
			}
		});
	}
	
	//修改用户信息
	public BottomView(Context context, String[] ss, String[] ss1, String title,String item,TextView textView) {
		// Local-only picker: save writes the label, and the code as tag when ss1 is given, with no
		// request.
		this.theme = R.style.BottomViewTheme_Defalut;
		this.context = context;
		this.textView = textView;
		 convertView = View.inflate(context, R.layout.wheel_listview_1, null);
		((TextView)convertView.findViewById(R.id.dialog_title_text)).setText(title);
		ArrayList<ItemEntity> list = new ArrayList<ItemEntity>();
		int n = 0 ;
		for(int i = 0 ; i < ss.length; i++) {
			ItemEntity entity = new ItemEntity();
			entity.setId(ss1[i]);
			entity.setName(ss[i]);
			list.add(entity);
			// The last label equal to item becomes the default row; with no match it is row 0.
			if(item.equals(ss[i])){
				n= i;
			}
		}
		
		
		convertView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		final WheelViews view = (WheelViews) convertView.findViewById(R.id.dialog_content_listview);
		view.setData(list);
		view.setDefault(n);
		convertView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				textView.setText(view.getSelectedText());
				if(ss1 != null){
					textView.setTag(view.getSelectedId());
				}
				dismiss();
			}
		});
	}
	
	/**
	 * Last selected low-wheel index, shared by the year-range and salary-range listeners to skip
	 * repeat selections.
	 */
	private int mCurrLowIndex = 0;
	/**
	 * Listener for the year and month wheels of the year–month picker; it does nothing until a
	 * scroll finishes.
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Adds the wheel's first year, 1950, set in getDataPick; month index 0–11 maps to
			// 1–12.
			n_year = year.getCurrentItem() + 1950;
			n_month = month.getCurrentItem() + 1;
		}
	};
	private TextView submitView;
	private DatePicker datePicker;
	
	/**
	 * Year–month picker built on the platform DatePicker from the given layout; unlike the wheel
	 * version, it pads the month to two digits.
	 */
	public BottomView(Context context, int id, TextView date_txt, boolean isEnd) {
		this.theme = R.style.BottomViewTheme_Defalut;
		this.context = context;
	    convertView = View.inflate(context, id, null);
	    animationStyle = R.style.BottomToTopAnim;
	   
	    TextView now_date = (TextView) convertView.findViewById(R.id.now_date);
        if(isEnd){
       	 now_date.setVisibility(View.VISIBLE);
	        now_date.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		date_txt.setText("至今");  
	    		dismiss();
	    	}
	        }); 
        }else
       	 now_date.setVisibility(View.GONE);
     
	    
	    // Only year and month are read from the DatePicker; the day is ignored.
	    datePicker = (DatePicker) convertView.findViewById(R.id.datePicker);
		submitView = (TextView) convertView.findViewById(R.id.save);			
		submitView.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				
				String year = String.valueOf(datePicker.getYear());
				// getMonth is zero-based: 2 becomes "03", giving for example "2014-03".
				String month = (datePicker.getMonth() + 1 < 10)?"0"+(datePicker.getMonth()+1):(datePicker.getMonth()+1)+"";
				date_txt.setText(year+"-"+month);  
				dismiss();
			}
		});
	}
	
	/**
	 * 显示窗口
	 */
	public void show() {
		// Each call builds a new Dialog, so settings are taken fresh from the fields every time.
		if(theme == 0) {
			mDialog = new Dialog(context);
		} else {
			mDialog = new Dialog(context, theme);
		}
		mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		// The title feature must be requested before setContentView, because Android rejects
		// requestFeature after content is added.
		mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(convertView);
			
		Window wm = mDialog.getWindow();
		WindowManager m = wm.getWindowManager();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		m.getDefaultDisplay().getMetrics(displayMetrics);
		WindowManager.LayoutParams p = wm.getAttributes();
		
		// 设置宽度  
		p.width = displayMetrics.widthPixels;
		// 设置窗口显示在顶部或底部
		if(isTop) {
			p.gravity = Gravity.TOP;
		} else {
			p.gravity = Gravity.BOTTOM;
		}
		// 设置动画
		if(animationStyle != 0) {
			wm.setWindowAnimations(animationStyle);
		}
		
		// The edited attributes must be written back to the window, or the width and gravity
		// changes would not take effect.
		wm.setAttributes(p);
		mDialog.show();
	}
	
	/**
	 * 显示在屏幕中间
	 */
	public void showAtMidOfScreen() {
		if(theme == 0) {
			mDialog = new Dialog(context);
		} else {
			mDialog = new Dialog(context, theme);
		}
		// Always closes on an outside touch, whatever setCanceledOnTouchOutside set.
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(convertView);
		
		Window wm = mDialog.getWindow();
		WindowManager m = wm.getWindowManager();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		m.getDefaultDisplay().getMetrics(displayMetrics);
		WindowManager.LayoutParams p = wm.getAttributes();
		
		// 设置宽度  
		p.width = displayMetrics.widthPixels - 60;
		// 设置窗口显示在屏幕中间
		p.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
		// Always uses the middle animation and ignores animationStyle.
		wm.setWindowAnimations(R.style.MidAnimation);
		
		wm.setAttributes(p);
		mDialog.show();
	}
	
	/**
	 * 设置窗口右侧显示小图片
	 * @param item
	 * @param id
	 */
	public void setDrawableRight(TextView item, int id) {
		// setCompoundDrawables does not size the drawable, so bounds are set to its minimum size,
		// or it would not appear.
		Drawable leftDrawable = context.getResources().getDrawable(id);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
				leftDrawable.getMinimumHeight());
		item.setCompoundDrawables(null, null, leftDrawable, null);
	}
	
	/**
	 * 设置窗口显示在顶部或底部
	 * @param isTop
	 */
	public void setTop(boolean isTop) {
		this.isTop = isTop;
	}
	
	/**
	 * 设置弹出窗口样式
	 * @param animationStyle
	 */
	public void setAnimation(int animationStyle) {
		this.animationStyle = animationStyle;
	}
	
	/**
	 * 点击外部窗口消失
	 * @param canceledOnTouchOutside
	 */
	public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
		this.canceledOnTouchOutside = canceledOnTouchOutside;
	}
	
	/**
	 * 获取弹出框的View
	 * @return
	 */
	public View getView() {
        return convertView;
    }
	
	/**
	 * 弹出窗口消失
	 */
	public void dismiss() {
		// Clearing the field makes later calls do nothing until show() creates a new dialog.
		if(mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
	
	
	
	
	
	/**
	 * Sets up the wheels: years from 1950 to the current year, and months 01–12 shown with two
	 * digits. The day wheel gets no adapter here.
	 */
	private View getDataPick() {
		Calendar c = Calendar.getInstance();
		int norYear = c.get(Calendar.YEAR);
		int curDate = mDay;

		year = (WheelView) convertView.findViewById(R.id.year);
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(1950, norYear);
		year.setAdapter(numericWheelAdapter1);
		year.setLabel("年");
		year.setCyclic(true);
		year.addScrollingListener(scrollListener);

		month = (WheelView) convertView.findViewById(R.id.month);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(1, 12, "%02d");
		month.setAdapter(numericWheelAdapter2);
		month.setLabel("月");
		month.setCyclic(true);
		month.addScrollingListener(scrollListener);

		day = (WheelView) convertView.findViewById(R.id.day);
		day.setLabel("日");
		day.setCyclic(true);
		// Positions the wheels from the seeded fields; for example n_year 2010 is index 60 and
		// n_month 7 is index 6.
		year.setCurrentItem(n_year - 1950);
		month.setCurrentItem(n_month - 1);
		day.setCurrentItem(curDate - 1);
		return convertView;
	}
	
	/**
	 * Posts key=id on a worker thread and reports back through a Handler created on the calling
	 * thread, so handleMessage updates the UI there.
	 */
	private void saveUserData(final String name,final String id){
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if(type == 0){
						user.current_state = name;
						user.current_state_id = id;
						
					}else if(type == 1){
						user.sex = name;
						// The sex code must be numeric, because it is parsed to an int here.
						user.sexId = Integer.parseInt(id);
						}
					else if(type == 2){
						user.year_of_work = name;
						user.year_of_work_id = id;
					}else if(type == 3){
						// For salary only the code is stored, not the label.
						user.wish_salary = id;
					}
					// The TextView is updated and the dialog closed only after the server accepts
					// the change; a failure leaves it open with a toast.
					textView.setText(name);
					textView.setTag(id);
					dismiss();
					ToastDialog.showToast(context, "修改成功");
					break;
				case -1:
					ToastDialog.showToast(context, context.getString(R.string.app_get_fail));
					break;
				case -3:
					ToastDialog.showToast(context, "修改失败");
					break;
				}
			}
		};
		new Thread(){
			public void run() {
				try{
					String url = "http://boss.example/resume/updateMyResume.do";
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper.readInfomation(context, 2)));
					param.add(new BasicNameValuePair(key, id));
					
					String result = HttpUtil.doPostWithSign(url, param, context);
					// An empty response and a non-zero code are both reported as -1.
					if(!"".equals(result)) {
						JSONObject json = new JSONObject(result);
						int code = json.getInt("code");
						if(code == 0){
							handler.sendEmptyMessage(0);
						}else {
							handler.sendEmptyMessage(-1);
						}
					} else {
						handler.sendEmptyMessage(-1);
					}
				} catch(org.json.JSONException e){
					e.printStackTrace();
					handler.sendEmptyMessage(-2);
				}
			};
			
		}.start();
	}
	
	
		/**
		 * Reuses this instance's inflated layout, which must contain the title, close, save and
		 * wheel views, then calls show() itself. The save path needs key and config set.
		 */
		public void showAtBottom(String[] ss, String[] ss1, String title,String item) {
		
			((TextView)convertView.findViewById(R.id.dialog_title_text)).setText(title);
			ArrayList<ItemEntity> list = new ArrayList<ItemEntity>();
			int n = 0 ;
			for(int i = 0 ; i < ss.length; i++) {
				// Each entry is built from the code and the label at the same index.
				ItemEntity entity = new ItemEntity(ss1[i],ss[i]);
				list.add(entity);
				if(item.equals(ss[i])){
					n= i;
				}
			}
			
			convertView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			
			final WheelViews view = (WheelViews) convertView.findViewById(R.id.dialog_content_listview);
			view.setData(list);
			view.setDefault(n);
			convertView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// An unchanged choice just closes; a new one is sent by saveData.
					if(item.equals(view.getSelectedText())){
						dismiss();
					}else
					  saveData(view.getSelectedText(),view.getSelectedId());
				}
			});
			show();
		}
		
		/**
		 * Sends the chosen code under key; on success it stores the label and code as the company
		 * size in CompanyConfig.
		 */
		private void saveData(final String value, final String id) {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					String url = "http://boss.example/company/updateMyCompany.do";
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper.readInfomation(context, 2)));
					param.add(new BasicNameValuePair(key, id));
					String result = HttpUtil.doPostWithSign(url, param, context);
					return result;
				}
				
				@Override
				protected void onPostExecute(String result) {
					// A raw "0" from HttpUtil shows the busy message; otherwise a response with a
					// non-zero code shows the server's "msg".
					if(!"0".equals(result)) {
						try {
							JSONObject obj = new JSONObject(result);
							if(obj.getString("code").equals("0")) {
								config.setCom_size(value);
								config.setCom_size_id(id);
								ToastDialog.showToast(context, "保存成功");
								textView.setText(value);
								textView.setTag(id);
							    dismiss();
							} else {
								ToastDialog.showToast(context, obj.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						ToastDialog.showToast(context, "系统繁忙，稍后再试");
					}
				}
			}.execute();
		}
}
