/*
 * Shows the user's work-experience entries as a list of inflated rows inside a container and opens
 * the editor screen to change or add entries. The list lives in the shared UserConfig instance, so
 * setData sorts that list itself and then rebuilds every row from it. Because the sort reorders
 * the shared list in place, the index each row sends to the editor is the entry's position in that
 * reordered list. setData runs from initView and again from every onResume, so changes made in the
 * editor appear when this screen comes back.
 */
package teacher.com.cn.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.user.entity.UserConfig;
import teacher.com.cn.user.entity.WorkExpEntity;

/***
 * 工作经历列表
 *
 */
public class WorkExpActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout work_exp;
    private LinearLayout add_work_view;
    private Button comm_top_bar_left_btn;
    private TextView textview;
    private UserConfig user;
    private final int REQUEST_ADD = 0x63;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_work_exp);
        user = UserConfig.getInstance();
        initView();
    }

    /**
     * Binds the views and sets the title texts before setData runs, because setData fills the
     * work_exp container.
     */
    private void initView() {
        work_exp = (LinearLayout) findViewById(R.id.work_exp);
        add_work_view = (LinearLayout) findViewById(R.id.add_work_view);
        comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
        textview = (TextView) findViewById(R.id.textview);
        TextView comm = (TextView) findViewById(R.id.comm_top_bar_mid_text);
        comm.setText("工作经历");
        textview.setText("添加工作经历");

        setData();

        add_work_view.setOnClickListener(this);
        comm_top_bar_left_btn.setOnClickListener(this);
    }


    private void setData() {

        // Clears old rows first; without this, each onResume would add a second copy of every
        // entry.
        work_exp.removeAllViews();
        // sort by start year, newest first
        for (int i = 0; i < user.workExp.size() - 1; i++) {

            for (int j = i + 1; j < user.workExp.size(); j++) {

                // A pair is compared only when both start times are non-empty and not the text
                // "null"; otherwise the two entries keep their places.
                if (!"".equals(user.workExp.get(j).getStart_time()) && !"null".equals(user.workExp.get(j).getStart_time()) && !"".equals(user.workExp.get(i).getStart_time()) && !"null".equals(user.workExp.get(i).getStart_time())) {
                    // Only the first four characters, the year, are compared. For example,
                    // "2015-03" at i and "2018-09" at j give 2015 < 2018, so they swap and the
                    // 2018 entry moves up.
                    int arg1 = Integer.parseInt(user.workExp.get(i).getStart_time().substring(0, 4));
                    int arg2 = Integer.parseInt(user.workExp.get(j).getStart_time().substring(0, 4));
                    if (arg1 < arg2) {
                        WorkExpEntity tem = user.workExp.get(i);
                        user.workExp.set(i, user.workExp.get(j));
                        user.workExp.set(j, tem);
                    }
                }
            }

        }


        for (int i = 0; i < user.workExp.size(); i++) {

            final WorkExpEntity work = user.workExp.get(i);

            // Copies the loop index into a final local so the click listener below can use it.
            final int index = i;
            View v = View.inflate(mBaseContext, R.layout.exp_item, null);
            TextView name = (TextView) v.findViewById(R.id.name);
            TextView time = (TextView) v.findViewById(R.id.time);
            String start_time = "";
            String end_time = "";
            name.setText(work.getCompanyName());

            work.getStart_time();
            // Shortens each time to its year. For example, a start of "2015-03" shows as "2015",
            // and an end of "2018" stays as it is, so the row reads "2015-2018".
            if (work.getStart_time().length() > 4) {
                start_time = work.getStart_time().substring(0, 4);
            } else {
                start_time = work.getStart_time();
            }

            work.getEnd_time();
            if (work.getEnd_time().length() > 4) {
                end_time = work.getEnd_time().substring(0, 4);
            } else {
                end_time = work.getEnd_time();
            }


            time.setText(start_time + "-" + end_time);
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mBaseContext, EditOrCreateWorkExpActivity.class);
                    // Type "0" plus the list index opens the editor on an existing entry; the add
                    // button sends type "1" with no index.
                    intent.putExtra("type", "0");
                    intent.putExtra("index", index);
                    startActivityForResult(intent, 0);
                }
            });
            work_exp.addView(v);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.comm_top_bar_left_btn:
                finish();
                break;
            case R.id.add_work_view:
                intent = new Intent(mBaseContext, EditOrCreateWorkExpActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
                break;

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the rows from the shared list, picking up entries the editor created or
        // changed.
        setData();

    }
}
