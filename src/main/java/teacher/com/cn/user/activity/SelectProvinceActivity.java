/*
 * Lets the user pick a region and returns it to the caller as a CityEntity in the "city" extra
 * with RESULT_OK. loadData reads top-level regions and their sub-areas from the local database
 * into pair lists, and onCreate turns the top-level ones into the main list shown next to the
 * fixed popular entries through CityAdapter. Tapping one of six fixed ids selects it at once; any
 * other entry opens a full-screen popup that lists that entry's sub-areas, and picking one there
 * selects it. When the "need_upload" extra is true, the choice is first posted to the server by
 * uploadCity and is only returned after the server reports success.
 */
package teacher.com.cn.user.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.common.db.DatabaseService;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.select.IndexableListView;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.ToastDialog;
import teacher.com.cn.user.adapter.CityAdapter;
import teacher.com.cn.user.entity.CityEntity;

public class SelectProvinceActivity extends BaseActivity {

	/**
	 * Fixed entries passed to CityAdapter as the hot list; being static and non-final, the same
	 * array is shared by every instance.
	 */
	public static CityEntity[] POPULAR_CITIES = { new CityEntity("北京", "0100"),
			new CityEntity("上海", "0200"),
			new CityEntity("广州", "030200"),
			new CityEntity("深圳", "031100"), };
	public static final int CITY_CHOOSE_REQUEST_CODE = 4097;
	public static final int CITY_CHOOSE_RESPONSE_CODE = 4096;
	/**
	 * Top-level entries for the main list, built in onCreate from fatherList after loadData has
	 * filled it.
	 */
	private ArrayList<CityEntity> mItems = new ArrayList<CityEntity>();
	private Button comm_top_bar_left_btn,comm_top_bar_right_btn;
	private TextView comm_top_bar_mid_text;
	private IndexableListView mListView;
	/**
	 * Set from the launching Intent; when true a selection is uploaded before it is returned.
	 */
	private boolean need_upload;
	/**
	 * Parameter names under which uploadCity posts the chosen id and name; both come from the
	 * caller's Intent.
	 */
	private String id_key,name_key;
	private ListView listView;
	/**
	 * Built on the first tap that needs sub-areas and reused afterwards, together with listView
	 * and mid_text.
	 */
	private PopupWindow popupWindow;
	private Context mContext;
	private TextView mid_text;
	private ArrayList<CityEntity> dataList;
    /**
     * One pair per top-level region, with the id in the name slot and the display name in the
     * value slot.
     */
    private List<BasicNameValuePair> fatherList = new ArrayList<BasicNameValuePair>();
    /**
     * childList and childListid hold one sub-area list per fatherList entry, at the same index;
     * childList stores (id, name) pairs and childListid stores (name, id).
     */
    private List<List<BasicNameValuePair>> childList = new ArrayList<List<BasicNameValuePair>>();
    private List<List<BasicNameValuePair>> childListid=new ArrayList<List<BasicNameValuePair>>();
    /**
     * When true, loadData puts each parent region at the head of its own child lists.
     */
    private boolean isHave;
    private String supId="";
    /**
     * Sub-areas currently shown in the popup, read both by PopAdapter and by the popup's click
     * listener.
     */
    private List<CityEntity> list = new ArrayList<CityEntity>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		mContext=this;
		need_upload=getIntent().getBooleanExtra("need_upload", false);
		id_key=getIntent().getStringExtra("id_key");
		name_key=getIntent().getStringExtra("name_key");
		// Must run before the loop below, which reads fatherList.
		loadData();
	    List<CityEntity> hotItems=new ArrayList<CityEntity>();
		for (CityEntity s : POPULAR_CITIES) {
			hotItems.add(s);
		}
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setVisibility(View.VISIBLE);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText(getResources().getString(R.string.choice_city));
		comm_top_bar_left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Pairs hold (id, name), so CityEntity(value, name) gets the name first and the id second;
		// for example the pair ("0100", "北京") becomes CityEntity("北京", "0100").
		for (int i = 0; i < fatherList.size(); i++) {
			mItems.add(new CityEntity(fatherList.get(i).getValue(),fatherList.get(i).getName()));
		}
		CityAdapter adapter = new CityAdapter(this,hotItems,mItems);
		mListView = (IndexableListView) findViewById(R.id.listview);
		mListView.setAdapter(adapter);
		mListView.setFastScrollEnabled(true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	         @Override
	          public  void  onItemClick( AdapterView <?> parent,  View view,  int  position,
	                      long  id) {
	        	 CityEntity ci=(CityEntity) mListView.getAdapter().getItem(position);
	        	   // These ids are picked directly; any other entry opens a popup listing its sub-areas
	        	   if("0100".equals(ci.getCityId())||"0500".equals(ci.getCityId())||
	        			   "0200".equals(ci.getCityId())||"0600".equals(ci.getCityId())||
	        			   "031100".equals(ci.getCityId())||"030200".equals(ci.getCityId())){
	        		   // When an upload is needed, the result is set only by the Handler in
	        		   // uploadCity after the server accepts it.
	        		   if (need_upload) {
	        			   uploadCity(ci);
		               }else{
				            Intent data = new Intent();
					        data.putExtra("city", ci);
					        setResult(RESULT_OK, data);
					        finish();
		               }
	        	   }else{
	        		   // Later taps skip this block and only rebind the popup's title and list.
	        		   if (popupWindow==null) {
	        			    //获得WindowManager对象
	        			    WindowManager wm = (WindowManager) SelectProvinceActivity.this.mContext.getSystemService(Context.WINDOW_SERVICE);
	        			    //获得Display对象
	        			    Display display = wm.getDefaultDisplay();
	        			    //声明视图对象
	        			    View contentView;
	        				contentView = View.inflate(mContext, R.layout.pop_listview, null);
	        				// The popup covers the whole default display and is focusable, so it
	        				// takes key and touch input while shown.
	        				popupWindow = new PopupWindow(contentView, display.getWidth(), display.getHeight(), true);
	        				// A background drawable is set so that the PopupWindow can be
	        				// dismissed by touching outside it or pressing back.
	        				popupWindow.setBackgroundDrawable(new BitmapDrawable());
	        				popupWindow.setAnimationStyle(R.style.popwin_anim_style);
	        				// 控件初始化
	        				listView = (ListView) contentView.findViewById(R.id.listview);
	        				mid_text = (TextView) contentView.findViewById(R.id.comm_top_bar_mid_text);
	        				LinearLayout lay=(LinearLayout)contentView.findViewById(R.id.miss);
	        				lay.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									popupWindow.dismiss();
								}
							});
	        				contentView.findViewById(R.id.comm_top_bar_left_btn).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									popupWindow.dismiss();
								}
							});
	        				
	        			}
	        		   // This is the same entry as ci; its id is used as the parent key for the
	        		   // sub-area query.
	        		   CityEntity ct=(CityEntity) mListView.getAdapter().getItem(position);
	        		   supId=ct.getCityId();
	        		   mid_text.setText(ct.getCityName());
	        		   if (supId!=null) {
	     					// Empties the list the previous PopAdapter was bound to before list is
	     					// replaced by the query result.
	     					list.clear();
		     		    	DatabaseService db1=new DatabaseService(mContext);
		     				list=db1.getInfoList2(supId);
		     				// With no sub-areas the activity finishes without setting a result, so
		     				// the caller gets the default RESULT_CANCELED.
		     				if (list.size()>0) {
		     					// A new adapter is set on each tap because PopAdapter reads the
		     					// list field that was just reassigned.
		     					listView.setAdapter(new PopAdapter());
		     					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		     						@Override
		     						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		     							if (need_upload) {
		     								uploadCity(list.get(position));
		     							} else {
			     							 Intent data = new Intent();
				     					     data.putExtra("city", list.get(position));
				     					     setResult(RESULT_OK, data);
				     					     finish();
		     							}
		     						}
		     					});
		     					popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		     				}else {
		     					finish();
							}
	        		   }
	        	   }
	     
		      }
		    });
		
	}
	
	/**
	 * For every top-level row it runs a second query for that row's sub-areas, opening a fresh
	 * DatabaseService and closing "teacher.db" after each query, and appends one child list per
	 * parent so indexes stay aligned with fatherList.
	 */
	private void loadData() {

		DatabaseService db = new DatabaseService(mContext);
		dataList = db.getInfoList();
		db.closeDatabase("teacher.db");
		for (int i = 0; i < dataList.size(); i++) {
			fatherList.add(new BasicNameValuePair(dataList.get(i).getCityId(), dataList.get(i).getCityName()));
			DatabaseService db1 = new DatabaseService(mContext);
			ArrayList<CityEntity> dataList1 = db1.getInfoList2(dataList.get(i).getCityId());
			db1.closeDatabase("teacher.db");
			List<BasicNameValuePair> cList1 = new ArrayList<BasicNameValuePair>();
			List<BasicNameValuePair> cListid1=new ArrayList<BasicNameValuePair>();
			if (isHave) {
				cList1.add(new BasicNameValuePair(dataList.get(i).getCityId(), dataList.get(i).getCityName()));
				cListid1.add(new BasicNameValuePair(dataList.get(i).getCityName(), dataList.get(i).getCityId()));
			}
			// A null sub-area result still adds an empty child list, which keeps childList aligned
			// with fatherList.
			if (dataList1 != null) {
				for (int j = 0; j < dataList1.size(); j++) {
					cList1.add(new BasicNameValuePair(dataList1.get(j).getCityId(), dataList1.get(j).getCityName()));
					cListid1.add(new BasicNameValuePair(dataList1.get(j).getCityName(), dataList1.get(j).getCityId()));
				}
			}
			childList.add(cList1);
			childListid.add(cListid1);
		}

	}
	/**
	 * Reads the activity's list field directly, so it shows whatever list holds at the moment it
	 * is asked.
	 */
	class PopAdapter extends BaseAdapter {

		 class ViewHolder{
		 TextView list_left_text;
	     }  
		
		public PopAdapter() {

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
			ViewHolder viewHolder;
            // Recycled rows reuse the TextView cached in the tag instead of inflating and looking
            // it up again.
            if (convertView == null) {  
                viewHolder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.list_item_name_layout, null);
                viewHolder.list_left_text = (TextView) convertView.findViewById(R.id.list_left_text);  
                convertView.setTag(viewHolder);  
            } else {  
                viewHolder = (ViewHolder) convertView.getTag();  
            }  
            viewHolder.list_left_text.setText(list.get(position).getCityName());
			return convertView;
		}
	}
	
	/**
	 * Creates the Handler on the calling thread, the UI thread when called from a click listener,
	 * then posts on a worker thread and sends back a code: 0 success, -1 request failure, -2
	 * unparsable reply, -3 server refused.
	 */
	private void uploadCity(final CityEntity city){
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					ToastDialog.showToast(mContext, "修改成功");
					Intent data = new Intent();
				    // Only a successful upload returns the city to the caller; failures show a
				    // toast and keep the screen open.
				    data.putExtra("city", city);
				    setResult(RESULT_OK, data);
				    finish();
					break;
				case -1:
					ToastDialog.showToast(mContext, getString(R.string.app_get_fail));
					break;
				case -2:
					ToastDialog.showToast(mContext, getString(R.string.xml_parser_failed));
					break;
				case -3:
					ToastDialog.showToast(mContext, "修改失败");
					break;

				default:
					break;
				}
			}
		};

		new Thread(){
			public void run() {
				super.run();
				try {
					String url = "http://boss.example/resume/updateMyResume.do";
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					// The user id is read from SharedPreferencesKeeper with index 2.
					param.add(new BasicNameValuePair("userId",SharedPreferencesKeeper.readInfomation(mContext, 2)));
					param.add(new BasicNameValuePair(id_key, city.getCityId()));
					param.add(new BasicNameValuePair(name_key, city.getCityName()));
					String result = HttpUtil.doPostWithSign(url, param, mContext);
					// HttpUtil returns the string "0" when the request fails; any other reply is
					// parsed as JSON with a numeric "code" where 0 means accepted.
					if (!"0".equals(result)) {
						JSONObject object=new JSONObject(result);
						if (object.getInt("code")==0) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(-3);
						}
					} else {
						handler.sendEmptyMessage(-1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-2);
				}

			};
		}.start();
	}
}
