/*
 * Shows one burn-after-reading voice message and reports back when it is burned. The caller passes
 * the message item and its list position as extras; the screen shows the clip length, plays the
 * audio when its row is tapped, and returns the item and position as the result when the burn
 * button is pressed. Both playing and burning notify that the message was read. The back key is
 * swallowed, so the burn button is the only exit this screen provides.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.dataprovider.entity.Conversation;
import com.alrerex.mobile.dataprovider.xmpp.android.VICMessageUtil;
import com.alrerex.mobile.util.AlrerexCoreUiHelper;
import com.alrerex.mobile.util.ProximitySensorManager;
import com.alrerex.mobile.util.TimeRender;

public class ReadBurnVoiceActivity extends LxBaseActivity implements
		ProximitySensorManager.Listener  {

	/** 阅后即焚的语音图标 */
	private ImageView first_voice;
	/** 阅读即焚按钮 */
	private Button burn_voice_bt;
	/** 播放的图片 */
	private ImageView voice_Im;
	/** 播放语音按钮 */
	private LinearLayout voice_ll;
	/** 语音时长 */
	private TextView time;
    public ProximitySensorManager mProximitySensorManager;
	private Conversation.MsgItem item;
	/** list的position判断在哪条记录点击的按钮 */
	private int postion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.burn_voice);
		initView();
		initData();

	}

	private void initData() {
        // Created before any tap, so the play handler can hand it to the playback helper.
        mProximitySensorManager = new ProximitySensorManager(getApplicationContext(), this);
		item = new Conversation.MsgItem();
		Bundle extra = this.getIntent().getExtras();
		item = (Conversation.MsgItem) extra.get("item");
		// The key "positon" must match the caller's extra and the result key set on burn.
		postion = extra.getInt("positon");
		// The item's property holds the clip length as a numeric string; Long.valueOf throws
		// NumberFormatException if it is not numeric.
		long record_time = Long.valueOf(item.getProperty());
		time.setText(TimeRender.getTime(record_time));

	}

	private void initView() {
		first_voice = (ImageView) findViewById(R.id.first_voice);
		burn_voice_bt = (Button) findViewById(R.id.burn_voice_bt);
		voice_Im = (ImageView) findViewById(R.id.voice_Im);
		voice_ll = (LinearLayout) findViewById(R.id.voice_ll);
		time = (TextView) findViewById(R.id.time_voice);
		// 阅后即焚按钮事件
		burn_voice_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The result reuses the "item" and "positon" keys so the caller can find and
				// update the same row.
				Intent data = new Intent();
				data.putExtra("item", item);
				data.putExtra("positon", postion);
				setResult(RESULT_OK, data);
				finish();
				// 停止播放
				AlrerexCoreUiHelper.stopRecord();
				VICMessageUtil.notifyMsgRead(item.getPackageId(), item.userId);

			}
		});
		// 播放语音
		voice_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Swaps the static voice icon for the playing image, which is also handed to the
				// player.
				first_voice.setVisibility(View.GONE);
				voice_Im.setVisibility(View.VISIBLE);
                AlrerexCoreUiHelper.setSensorManager(mProximitySensorManager);//给播放设置距离传感器
				GlobalVar.canRecordPlay = true;
				String audioLoacalPathForPlay = VICMessageUtil
						.getAudioLoacalPathForPlay(item);

				mRecordInfo = new RecordInfo();

				mRecordInfo.currentfilePath = audioLoacalPathForPlay;
				mRecordInfo.mImageView = voice_Im;
				mRecordInfo.isFriend = true;
				mRecordInfo.currentPosition = postion;
				// Marking the item read here means a later burn result carries the flag.
				item.isRead = true;
				onPlay(audioLoacalPathForPlay, voice_Im, true, postion);
				VICMessageUtil.notifyMsgRead(item.getPackageId(), item.userId);

			}
		});

	}

    /**
     * 点击播放
     *
     */
    private void onPlay(String filePath, ImageView imageView, boolean isFirst,
                        int postion) {
        AlrerexCoreUiHelper.playRecord(getApplicationContext(), filePath,
                imageView, isFirst, postion);

    }

	/**
	 * No action here on proximity changes.
	 */
	@Override
	public void onNear() {
	}

	@Override
	public void onFar() {
	}

	RecordInfo mRecordInfo;

	class RecordInfo {
		String currentfilePath;
		ImageView mImageView;
		boolean isFriend;
		int currentPosition;
	}

	/**
	 * Consuming back forces the user through the burn button, so the result and read notice are
	 * always sent on that path.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
