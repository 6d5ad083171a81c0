/*
 * Shows three notification preferences as checkboxes: receive notices, show message details and
 * do-not-disturb. initData reads each stored value from UserInfoUtil into its box and then
 * attaches listeners that write the new state back on every toggle. The details box shows and
 * saves the inverse of the stored flag. Listeners are attached after the initial setChecked calls,
 * so loading the screen writes nothing back.
 */
package com.alrerex.mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.util.UserInfoUtil;

import roboguice.inject.InjectView;

/**
 * 消息提醒
 */
public class SettingMessageActivity extends LxBaseActivity{
	
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTV;
	
	/**
	 * 是否显示消息详情
	 */
	@InjectView(R.id.checkBox)
	private CheckBox showMessageBox;
	
	/**
	 * 是否接受消息提醒
	 */
	@InjectView(R.id.switchCB)
	private CheckBox receiveMessageNoticeBox;
	
	/**
	 * 是否开启免打扰
	 */
	@InjectView(R.id.disturb_checkBox)
	private CheckBox disturbCheckBox;
	
	/**
	 * Back button in the header; initData swaps in the back icon and makes it finish the activity.
	 */
	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView leftIV;
	
	@InjectView(R.id.whisper_mainactivity_top_right_iv)
	private ImageView rightIV;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_message_layout);
		initData();
	}

	private void initData() {
		leftIV.setImageResource(R.drawable.lx_btn_back_normal);
		centerTV.setText(getString(R.string.message_setting));
		// The right header icon is not used on this screen.
		rightIV.setVisibility(View.GONE);
		
		boolean isShowNotification = UserInfoUtil.getReceiveMessageNotice(getApplicationContext());
		receiveMessageNoticeBox.setChecked(isShowNotification);
		
		
		// The stored value is true when message details should be shown; the box below shows its
		// inverse.
		boolean isShow = UserInfoUtil.isShowMessageDetail(getApplicationContext());
		/*是否显示消息详情的含义与这个控件的选中和未选中状态的含义是相反的，因此要取反*/
		showMessageBox.setChecked(!isShow);
		
		boolean noDistrub = UserInfoUtil.getNoDisturb(getApplicationContext());
		disturbCheckBox.setChecked(noDistrub);
		
		// Attached after setChecked, so only user changes from here on are saved.
		receiveMessageNoticeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				/*是否接收消息提醒*/
				UserInfoUtil.setReceiveMessageNotice(getApplicationContext(), isChecked);
			}
		});
		
		showMessageBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				/*是否显示消息详情的含义与这个控件的选中和未选中状态的含义是相反的，因此要取反*/
				UserInfoUtil.setShowMessage(getApplicationContext(), !isChecked);
			}
		});
		
		disturbCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				/*是否开启免打扰*/
				UserInfoUtil.setNoDisturb(getApplicationContext(), isChecked);
			}
		});
		
		leftIV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
