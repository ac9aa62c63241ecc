/*
 * Posts the share id and share type, read from SharedPreferencesKeeper slots 2 and 28, to the
 * share-history endpoint off the main thread. It returns the raw response, which nothing reads
 * because onPostExecute is not overridden.
 */
package teacher.com.cn.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;

/**
 * 提交分享次数
 */
public class ShareCountTask extends AsyncTask<Void, Void, String>{

	private Context context;
	
	public ShareCountTask(Context context){
		this.context = context;
	}
	
	@Override
	protected String doInBackground(Void... arg0) {
		String url = "http://portal.example/share/saveShareHistory.do";
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("shareId",SharedPreferencesKeeper.readInfomation(context, 2)));
		list.add(new BasicNameValuePair("shareType",SharedPreferencesKeeper.readInfomation(context, 28)));
		return HttpUtil.doPost(url, list,context);
	}
}
