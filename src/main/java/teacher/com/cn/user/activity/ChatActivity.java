/*
 * Text chat with one peer, whose account comes in the "userid" extra. The conversation's message
 * list is fetched once from the chat SDK and displayed by ChatAdapter. The screen re-reads that
 * list after sending and on resume. Rows are split by sender: messages from the peer use the left
 * layout, and all others use the right layout.
 */
package teacher.com.cn.user.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import java.util.List;

import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;

/**
 * 文字聊天。userid 是对方的环信账号；type 为 "fromPos" 时对方是招聘方（bossName），否则对方是求职者（personalName）
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_mid_text;
	private ListView chat_list;
	private EditText msg_edit;
	private Button send_btn;

	private String userid;
	/**
	 * Fetched once in initView; the adapter reads size and items from this same list on every
	 * redraw and never copies it.
	 */
	private List<EMMessage> messages;
	private ChatAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_ui);
		userid = getIntent().getStringExtra("userid");
		initView();
	}

	private void initView() {
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		chat_list = (ListView) findViewById(R.id.chat_list);
		msg_edit = (EditText) findViewById(R.id.msg_edit);
		send_btn = (Button) findViewById(R.id.send_btn);

		String name;
		if ("fromPos".equals(getIntent().getStringExtra("type"))) {
			name = getIntent().getStringExtra("bossName");
		} else {
			name = getIntent().getStringExtra("personalName");
		}
		// 从通知栏进入时只有对方账号
		comm_top_bar_mid_text.setText(TextUtils.isEmpty(name) ? userid : name);

		messages = EMChatManager.getInstance().getConversation(userid).getAllMessages();
		adapter = new ChatAdapter();
		chat_list.setAdapter(adapter);
		// Scrolls to the last row, which is the newest message.
		chat_list.setSelection(adapter.getCount() - 1);

		comm_top_bar_left_btn.setOnClickListener(this);
		send_btn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 离开期间收到的消息
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		case R.id.send_btn:
			sendText();
			break;
		}
	}

	private void sendText() {
		String text = msg_edit.getText().toString();
		// Whitespace-only input is rejected, but other text is sent untrimmed, so "  hi " goes out
		// with its spaces.
		if (text.trim().length() == 0) {
			showToastMsg("不能发送空内容");
			return;
		}
		// Builds a text message addressed to userid and passes it to the chat manager.
		EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage(text, userid));
		msg_edit.setText("");
		adapter.notifyDataSetChanged();
		chat_list.setSelection(adapter.getCount() - 1);
	}

	/** 对方发来的在左边，自己发的在右边 */
	class ChatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types make ListView recycle left and right rows separately. Without this,
			// getView could receive a left-bubble view for a right-side message, because the
			// layout is chosen only when convertView is null.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 means the peer sent the message; any other sender, including this user, gives
			// type 1.
			return userid.equals(messages.get(position).getFrom()) ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ChatActivity.this, getItemViewType(position) == 0
						? R.layout.chatting_item_msg_text_left : R.layout.chatting_item_msg_text_right, null);
			}
			TextView tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			tv_chatcontent.setText(messages.get(position).getText());
			return convertView;
		}
	}
}
