/*
 * Shows the current user's education entries from the UserConfig singleton, newest start year
 * first, as inflated rows in a container. setData first reorders user.eduExp in place and then
 * rebuilds the rows. The index each row passes to EditOrCreateEduExpActivity with type "0" is
 * therefore its position in the reordered list. The add row opens the same activity with type "1".
 * setData runs from initView and again in every onResume, so entries changed in the editor appear
 * when this screen returns to the front.
 */
package teacher.com.cn.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.user.entity.EduExpEntity;
import teacher.com.cn.user.entity.UserConfig;

public class EduExpActivity extends BaseActivity implements OnClickListener {

    private UserConfig user;
    private LinearLayout work_exp, add_work_view;
    private Button comm_top_bar_left_btn;
    private TextView textview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_work_exp);
        user = UserConfig.getInstance();
        initView();
    }

    private void initView() {
        work_exp = (LinearLayout) findViewById(R.id.work_exp);
        add_work_view = (LinearLayout) findViewById(R.id.add_work_view);
        comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
        textview = (TextView) findViewById(R.id.textview);

        TextView mid = (TextView) findViewById(R.id.comm_top_bar_mid_text);
        mid.setText("教育经历");
        textview.setText("添加教育经历");
        setData();

        add_work_view.setOnClickListener(this);
        comm_top_bar_left_btn.setOnClickListener(this);
    }

    private void setData() {
        // Clearing first keeps the double call on first start, from onCreate and then onResume,
        // from duplicating rows.
        work_exp.removeAllViews();
        // Exchange sort, descending by the year in the first four characters of start_time. For
        // 2010, 2015, 2012, pass i=0 swaps to 2015, 2010, 2012, and pass i=1 swaps to 2015, 2012,
        // 2010. Pairs where either start is "" or "null" are skipped, so such entries stay at
        // their index.
        for (int i = 0; i < user.eduExp.size() - 1; i++) {
            for (int j = i + 1; j < user.eduExp.size(); j++) {
                if ("".equals(user.eduExp.get(j).getStart_time())
                        || "null".equals(user.eduExp.get(j).getStart_time())
                        || "".equals(user.eduExp.get(i).getStart_time()) ||
                        "null".equals(user.eduExp.get(i).getStart_time())) {
                    continue;
                } else {
                    // Precondition: a start_time that is neither "" nor "null" begins with four
                    // digits, or substring or parseInt throws.
                    int arg1 = Integer.parseInt(user.eduExp.get(i).getStart_time().substring(0, 4));
                    int arg2 = Integer.parseInt(user.eduExp.get(j).getStart_time().substring(0, 4));
                    if (arg1 < arg2) {
                        EduExpEntity temp = user.eduExp.get(i);
                        user.eduExp.set(i, user.eduExp.get(j));
                        user.eduExp.set(j, temp);
                    }
                }
            }

        }
        for (int i = 0; i < user.eduExp.size(); i++) {
            EduExpEntity entity = user.eduExp.get(i);
            View item_view = View.inflate(mBaseContext, R.layout.exp_item, null);
            TextView name_text = (TextView) item_view.findViewById(R.id.name);
            TextView time_text = (TextView) item_view.findViewById(R.id.time);
            name_text.setText(entity.getSchoolName());
            String start_time;
            String end_time;
            // Times are cut to the year, so "2015-09-01" shows as "2015"; values of four
            // characters or fewer, "" included, are shown as they are.
            if (entity.getStart_time().length() > 4) {
                start_time = entity.getStart_time().substring(0, 4);
            } else {
                start_time = entity.getStart_time();
            }

            if (entity.getEnd_time().length() > 4) {
                end_time = entity.getEnd_time().substring(0, 4);
            } else {
                end_time = entity.getEnd_time();
            }
            time_text.setText(start_time + "-" + end_time);
            // Copied to a final local so each row's listener keeps its own position.
            final int index = i;
            item_view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mBaseContext, EditOrCreateEduExpActivity.class);
                    intent.putExtra("type", "0");
                    intent.putExtra("index", index);
                    startActivityForResult(intent, 2);
                }
            });
            work_exp.addView(item_view);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comm_top_bar_left_btn:
                finish();
                break;
            case R.id.add_work_view:
                Intent intent = new Intent(mBaseContext, EditOrCreateEduExpActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setData();
    }
}
