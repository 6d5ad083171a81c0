/*
 * Base activity that builds a shared title bar with left, right and center text views. It reports
 * lifecycle callbacks to Umeng and Google Analytics and offers toast, progress-dialog and alert
 * helpers to subclasses. onCreate must run before any head setter, since it inflates the head view
 * and looks up its three text views. The head view is not attached here; subclasses fetch it with
 * getHeadView and place it in their own layout.
 */
package com.alrerex.mobile.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.alrerex.mobile.AlrerexApplication;
import com.alrerex.mobile.R;
import com.alrerex.mobile.util.AlrerexUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity的基类<br>
 * 封装"进度条","对话框"声明<br>
 * 以及Head视图的初始化与赋值<br>
 * 具体调用由子类发起
 */
public class LxBaseActivity extends Activity implements View.OnClickListener {

	/** Log标注 */
	protected String TAG = "LxBaseActivity";
	/** 背景是否已加载 */
	protected boolean mBackgroundCreated = false;

	/** 默认对话框 */
	protected ProgressDialog progressDialog;

	/** 默认对话框ID */
	protected static final int DIALOG_DEFAULT = 1;

	/**
	 * Filled in onCreate; every head setter dereferences these, so calling a setter earlier throws
	 * a NullPointerException.
	 */
	private TextView tvCenterTextView;
	private TextView tvLeftFunctionView;
	private TextView tvRightFunctionView;

	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	private View headView = null;

	

	/**
	 * 必须调用super.onCreate.<br>
	 * 初始化Head视图
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置TAG
		TAG = getClass().getSimpleName();
		// Makes the hardware volume keys adjust media volume while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		//初始化HeadView并初始化HeadView内的各个组件的引用
		headView = this.getLayoutInflater().inflate(R.layout.common_head_view, null);
		tvLeftFunctionView = (TextView) headView.findViewById(R.id.tv_head_left_button);
		tvRightFunctionView = (TextView) headView.findViewById(R.id.tv_head_right_button);
		tvCenterTextView = (TextView) headView.findViewById(R.id.tv_head_textView);
	}
	
	/**
	 * Null until onCreate has run.
	 */
	public View getHeadView() {
		
		return headView;
	}

	/**
	 * 必须调用super.onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Only the first resumed activity's base context is stored; later activities leave an
		// existing value alone.
		if (AlrerexApplication.mContext == null) {
			AlrerexApplication.mContext = getBaseContext();

		}
		MobclickAgent.onResume(this);
	}

	/**
	 * 必须调用super.onPause();
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Reset on each stop, so after a restart the flag reads false until a subclass sets it
		// again.
		mBackgroundCreated = false;
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so each visible period of the activity is reported
		// as one start and one stop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	/**
	 * Empty by default; subclasses override it to handle clicks on views that use this activity as
	 * their listener.
	 */
	@Override
	public void onClick(View v) {

	}

	/**
	 * 网络连接是否可用，当前始终返回false
	 * 
	 * @return
	 */
	public boolean isConnected() {
		return false;
	}

	
	/**
	 * 设置Head视图中左鍵，右键的可视性
	 * @param leftButton
	 * @param rightButton
	 */
    void setHeadFuctionVisible(boolean leftButton,boolean rightButton){
		// Uses GONE rather than INVISIBLE, so a hidden button gives up its space in the head
		// layout.
		if(leftButton){
			tvLeftFunctionView.setVisibility(View.VISIBLE);
			
		}else{
			tvLeftFunctionView.setVisibility(View.GONE);
		}
    	
		if(rightButton){
			tvRightFunctionView.setVisibility(View.VISIBLE);
		}else{
			tvRightFunctionView.setVisibility(View.GONE);
		}
    }
	
	/**
	 * 设置Head视图中间标题内容
	 * @param title 中间标题内容
	 */
	protected void setHeadTitle(String title) {
		if (title != null)
			tvCenterTextView.setText(title);
	}

	/**
	 * 为Head左按钮设置背景。
	 * @param res 用于背景的资源ID.
	 * @param clickListener 对应监听器
	 */
	protected void setLeftFuctionForBg(int res, View.OnClickListener clickListener) {
		// Unlike the Drawable overload, the resource is always applied; a null listener keeps any
		// listener already set.
		tvLeftFunctionView.setBackgroundResource(res);
		if (clickListener != null)
			tvLeftFunctionView.setOnClickListener(clickListener);
	}

	/**
	 * 为Head左按钮设置背景
	 * @param res 用于背景的资源对象
	 * @param clickListener 对应监听器
	 */
	@SuppressWarnings("deprecation")
	protected void setLeftFuctionForBg(Drawable res, View.OnClickListener clickListener) {
		
		if (res != null)
			tvLeftFunctionView.setBackgroundDrawable(res);
		if (clickListener != null)
			tvLeftFunctionView.setOnClickListener(clickListener);
	}

	/**
	 * 为Head左按钮设置文字。
	 * @param text 用于按钮的文字内容字符串
	 * @param clickListener 对应监听器
	 */
	protected void setLeftFuctionForText(String text, View.OnClickListener clickListener) {
		
		if (text != null)
			tvLeftFunctionView.setText(text);
		
		if (clickListener != null)
			tvLeftFunctionView.setOnClickListener(clickListener);
	}

	/**
	 * 为Head右按钮设置背景。
	 * @param res 用于背景的资源ID.
	 * @param clickListener 对应监听器
	 */
	protected void setRightFuctionForBg(int res, View.OnClickListener clickListener) {
		tvRightFunctionView.setBackgroundResource(res);
		if (clickListener != null)
			tvRightFunctionView.setOnClickListener(clickListener);
	}

	/**
	 * 为Head右按钮设置文字。
	 * @param text 用于按钮的文字内容字符串
	 * @param clickListener 对应监听器
	 */
	protected void setRightFuctionForText(String text, View.OnClickListener clickListener) {
		
		if (text != null)
			tvRightFunctionView.setText(text);
		
		if (clickListener != null)
			tvRightFunctionView.setOnClickListener(clickListener);
	}


	/**
	 * 为Head右按钮设置背景
	 * @param res 用于背景的资源对象
	 * @param clickListener 对应监听器
	 */
	@SuppressWarnings("deprecation")
	protected void setRightFuctionForBg(Drawable res, View.OnClickListener clickListener) {
		
		if (res != null)
			tvRightFunctionView.setBackgroundDrawable(res);
		if (clickListener != null)
			tvRightFunctionView.setOnClickListener(clickListener);
	}
 
	
	/**
	 * 显示Toast
	 * @param resId 显示的信息在string.xml中对应的资源Id
	 */
	protected void toast(int resId) {
		
		// Both branches pass this activity to toastShow; the version check only changes how the
		// reference is written.
		if (Build.VERSION.SDK_INT<14) {
			AlrerexUtil.toastShow(LxBaseActivity.this, resId);
		} else {
			AlrerexUtil.toastShow(this, resId);
		}
	}

	/**
	 * 根据版本号使用不同方式显示Toast
	 * @param msg 显示的信息字符串
	 */
	protected void toast(String msg) {
		
		// Below API 14 the toast is shown without passing this activity.
		if (Build.VERSION.SDK_INT < 14) {
			AlrerexUtil.toastShow(msg);
		} else {
			AlrerexUtil.toastShow(this, msg);
		}
	}

	/**
	 * 声明对话框<br>
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		// Only DIALOG_DEFAULT is built here, and building it stores the dialog in progressDialog
		// for showDefaultDialog to update; any other id gets null.
		switch (id) {

		case DIALOG_DEFAULT:
			progressDialog = new ProgressDialog(this);
			return progressDialog;
		}

		return null;
	}

	/*******************************************************************************
	 * 以下两个方法， 显示和关闭默认进度对话框
	 *******************************************************************************/
	protected void showDefaultDialog(int message) {

		try {
			// showDialog calls onCreateDialog the first time, which sets progressDialog, so the
			// message can only be set after this call; later calls reuse the same dialog.
			showDialog(DIALOG_DEFAULT);
			// message is a string resource id; any exception raised here is caught below and
			// dropped.
			progressDialog.setMessage(getString(message));
		} catch (Exception e) {
		}
	}

	protected void dismissDefaultDialog() {

		try {
			// Dismissing before the dialog was ever shown throws, and the empty catch absorbs
			// that, so this can be called at any time.
			dismissDialog(DIALOG_DEFAULT);
		} catch (Exception e) {
		}
	}

	
	
	/**
	 * 显示只有确定按钮的提示对话框
	 */
	public void alertOk(String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(LxBaseActivity.this);
		builder.setMessage(content);
		// The OK handler is empty; the dialog closes itself when the button is pressed.
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	
	}

	
}
