/*
 * Shows a single line of text with the city name held by the application singleton, in place of a
 * map.
 */
package teacher.com.cn.user.activity;

import android.os.Bundle;
import android.widget.TextView;

import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.WuerbaApplication;

/**
 * 地图页。地图不在此重建：只显示定位到的城市
 */
public class BaiduMapActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidumap);
		// The bmapView id refers to a TextView here; the cast fails if the layout puts another
		// kind of view under that id.
		TextView bmapView = (TextView) findViewById(R.id.bmapView);
		bmapView.setText("当前城市：" + WuerbaApplication.getInstance().getCityName());
	}

	/** 位置提醒的监听（启动页持有一个字段，未使用） */
	public static class NotifyLister {
	}
}
