/*
 * Extends the user package's TrendsListAdapter of the same name, passing the list and activity
 * straight to it and adding nothing.
 */
package teacher.com.cn.company.adapter;

import android.app.Activity;

import java.util.List;

import teacher.com.cn.user.entity.TrendEntity;

/**
 * 动态消息列表：求职者对我的职位感兴趣、查看了职位或刚刚加入（行与求职者的动态消息相同）
 */
public class TrendsListAdapter extends teacher.com.cn.user.adapter.TrendsListAdapter {

	public TrendsListAdapter(List<TrendEntity> list, Activity activity) {
		super(list, activity);
	}
}
