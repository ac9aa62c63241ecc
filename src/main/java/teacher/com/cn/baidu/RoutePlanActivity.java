/*
 * Shows the destination as the "city" extra and the "company_adress" extra joined by a space.
 */
package teacher.com.cn.baidu;

import android.os.Bundle;
import android.widget.TextView;

import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;

/**
 * 到公司的路线。地图不在此重建：只显示目的地（城市 + 公司地址）
 */
public class RoutePlanActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_routeplan);
		TextView end = (TextView) findViewById(R.id.end);
		// A missing extra is concatenated as the text "null".
		end.setText(getIntent().getStringExtra("city") + " " + getIntent().getStringExtra("company_adress"));
	}
}
