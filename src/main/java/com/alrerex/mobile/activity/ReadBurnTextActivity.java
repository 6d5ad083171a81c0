/*
 * Shows one text message that disappears after reading. The item and its position come from intent
 * extras, and a 20-second countdown appears in burn_time_tv. Tapping the burn button or letting
 * the timer run out both return RESULT_OK with the same "positon" and "item" extras and close the
 * screen. The back key is intercepted so it does not close it.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.entity.Conversation;

public class ReadBurnTextActivity extends LxBaseActivity {

	private TextView textView;
	private Button burnBT;
	/**
	 * Replaced in initView by the item from the intent extras.
	 */
	private Conversation.MsgItem item;
	private TextView burn_time_tv;
	private int position;
	private TimeCount time;
	private String chat;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.burn_chat_conent);
		initView();
		addListener();
		setCountDownStatus();
	}
	private void addListener() {
		burnBT.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent();
				// The key is spelled "positon" both here and in initView, and the caller must use
				// the same spelling.
				intent.putExtra("positon", position);
				intent.putExtra("item", item);
				setResult(RESULT_OK, intent);
				// Cancelling before finishing stops onFinish from firing later and calling
				// setResult and finish a second time.
				time.cancel();
				finish();
			}
		});
	}
	private void initView() {
		burn_time_tv = (TextView) findViewById(R.id.burn_time_tv);
		burnBT = (Button) findViewById(R.id.burn_text_BT);
		item = new Conversation.MsgItem();
		Bundle bundle = getIntent().getExtras();
		item = (Conversation.MsgItem) bundle.get("item");
		// Defaults to 0 when the extra is missing.
		position = bundle.getInt("positon");
		textView = (TextView) findViewById(R.id.chat_conent_tv);
		textView.setText(item.getContent());

	}
	private void setCountDownStatus() {
		// Creates and starts the timer only once per activity.
		if (time == null) {
			if (time == null) {
				// Twenty seconds, ticking once a second.
				time = new TimeCount(20000, 1000);
			}
			time.start();
		}
	}
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			Intent intent =new Intent();
			intent.putExtra("positon", position);
			intent.putExtra("item", item);
			setResult(RESULT_OK, intent);
			finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds after "00:". For example, 15400 ms gives "00:15" and 9000 ms
			// gives "00:9".
			burn_time_tv.setText("00:"+ String.valueOf(millisUntilFinished / 1000));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){//屏蔽返回键
		   
			// Returning false without calling super skips the superclass's default back handling,
			// so the key does not close the screen.
			return false;
		   
		 }
		return super.onKeyDown(keyCode, event);
	}

}
