/*
 * Shows a small dimmed screen with two actions, block or unblock and delete friend, and returns
 * the choice to the activity that started it. onCreate reads the dialog type, row position and an
 * optional BlackListModel from the starting intent, then sets the label according to the type. A
 * tap on either action builds a result intent carrying the position (and, for the contact type,
 * the model), adds an ACTION code and finishes with RESULT_OK.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.storage.db.model.BlackListModel;

import roboguice.inject.InjectView;

public class ShieldListDialog extends LxBaseActivity {
	/**
	 * Dialog types the caller sends under DIALOG_TYPE. The type selects the label and decides
	 * which extras and action code go back.
	 */
	public static final int DIALOG_TYPE_SHIELD_LIST = 12;
	public static final int DIALOG_TYPE_CONTACT = 11;
	public static final int ACTION_DO_SHIELD = 14;
	public static final String DIALOG_TYPE = "dialog_type";
	private String LOG_TAG = this.getClass().getSimpleName();
	@InjectView(R.id.cancel_orAdd_shield_tv)
	private TextView ShieldOrCancelShieldTv;
	@InjectView(R.id.del_friend_tv)
	private TextView delFriendTv;
	private int dialogType; // 弹出窗口类型
	private BlackListModel mBlackListModel;
	/** Intent传递的意图动作 */
	protected static final String ACTION = "action";
	/** 解除屏蔽 */
	protected static final int ACTION_CANCEL_SHIELD = 1;
	/** 删除联系人 */
	protected static final int ACTION_DEL_FRIEND = 2;
	/** 传递需要解除屏蔽Item的位置 */
	private int cancelShieldPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shield_dialog);
		initData();
		setupListeners();
	}

	private void initData() {
		mBlackListModel = (BlackListModel) getIntent().getSerializableExtra(
				ShieldListActivity.FRIENDVO_TAG);
		dialogType = getIntent().getIntExtra(DIALOG_TYPE, -1);
		cancelShieldPosition = getIntent().getIntExtra(ShieldListActivity.CANCEL_SHIELD_POSITION,
				-1);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// With FLAG_DIM_BEHIND set, the window behind this one is dimmed by half.
		lp.dimAmount = 0.5f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setupViewsByType(dialogType);
	}

	private void setupViewsByType(int dialogType) {
		switch (dialogType) {
		case DIALOG_TYPE_CONTACT: // 标志是从好友列表通讯录弹出
			// 从通信录进入的联系人必定不会是屏蔽状态，所以TextView都为添加屏蔽，均更改TextView文字
			ShieldOrCancelShieldTv.setText(getString(R.string.ban_friend));
			break;
		case DIALOG_TYPE_SHIELD_LIST: // 标志是从屏蔽列表弹出
			// 都更改为取消屏蔽操作
			break;
		default:
			break;
		}

	}

	/**
	 * 为对话框中的控件设置监听器
	 */
	private void setupListeners() {
		ShieldOrCancelShieldTv.setOnClickListener(mListener);
		delFriendTv.setOnClickListener(mListener);
	}



	View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The result intent is built first, so both actions carry the same extras. A tap on
			// any other view finishes without setting a result, so the caller receives
			// RESULT_CANCELED.
			Intent mIntent = buildIntentByType(dialogType);
			switch (v.getId()) {
			case R.id.cancel_orAdd_shield_tv:
				setListenerByType(mIntent, dialogType);
				setResult(RESULT_OK, mIntent);
				break;
			case R.id.del_friend_tv:
				mIntent.putExtra(ACTION, ACTION_DEL_FRIEND);
				setResult(RESULT_OK, mIntent);
				break;
				
			default:
				break;
			}
			finish();
		}

	};

	private Intent buildIntentByType(int dialogType) {
		// The contact type sends back both the model and the position from the starting intent.
		// The shield-list type sends back only the position, so for example row 2 comes back as 2.
		Intent mIntent = new Intent(this, getIntent().getClass());
		switch (dialogType) {
		case DIALOG_TYPE_CONTACT:
			mIntent.putExtra(ShieldListActivity.FRIENDVO_TAG, mBlackListModel);
			mIntent.putExtra(ShieldListActivity.CANCEL_SHIELD_POSITION,
					getIntent().getIntExtra(ShieldListActivity.CANCEL_SHIELD_POSITION, -1));
			break;
		case DIALOG_TYPE_SHIELD_LIST:
			mIntent.putExtra(ShieldListActivity.CANCEL_SHIELD_POSITION, cancelShieldPosition);
			break;

		default:
			break;
		}
		return mIntent;
	}

	protected void setListenerByType(Intent mIntent, int dialogType) {
		// The contact type returns ACTION_DO_SHIELD (14). Every other type, including -1 when none
		// was passed, returns ACTION_CANCEL_SHIELD (1).
		if (dialogType == DIALOG_TYPE_CONTACT) {
			mIntent.putExtra(ACTION, ACTION_DO_SHIELD);
		} else
		{
			mIntent.putExtra(ACTION, ACTION_CANCEL_SHIELD);
		}
	}

}
