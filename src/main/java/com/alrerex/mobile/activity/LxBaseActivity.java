/*
 * Base activity that removes the window title, inflates a shared header layout and lets subclasses
 * configure its left button, right button and centre title through the setter helpers. It also
 * reports resume and pause to MobclickAgent analytics and runs one progress dialog through the
 * activity's managed-dialog calls. The header views are looked up in onCreate, so subclasses must
 * call super.onCreate before any header setter; otherwise the fields are still null.
 */
package com.alrerex.mobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.util.AlrerexUtil;
import com.umeng.analytics.MobclickAgent;

import roboguice.activity.RoboActivity;

public class LxBaseActivity extends RoboActivity implements OnClickListener {
	/**
	 * Replaced in onCreate with the runtime subclass's simple name, so each screen logs under its
	 * own class name.
	 */
	protected String TAG = "LxBaseActivity";
	protected ProgressDialog progressDialog;
	protected static final int DIALOG_DEFAULT = 1;

	private TextView tvLeftFunctionView;
	private TextView tvRightFunctionView;
	private TextView tvCenterTextView;

	/**
	 * Reset to false in onStop; nothing in this class sets it to true.
	 */
	protected boolean mBackgroundCreated = false;
	private View headView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before any content is set; subclasses call
		// setContentView after super.onCreate, which keeps that order.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		TAG = this.getClass().getSimpleName();
		// Inflated with a null parent, so it is not attached to any window; a subclass must add
		// getHeadView() to its own layout for these header controls to appear.
		headView = getLayoutInflater().inflate(R.layout.common_head_view, null);
		tvLeftFunctionView = (TextView) this.headView.findViewById(R.id.tv_head_left_button);
		tvRightFunctionView = (TextView) this.headView.findViewById(R.id.tv_head_right_button);
		tvCenterTextView = (TextView) this.headView.findViewById(R.id.tv_head_textView);
	}

	/**
	 * Default no-op handler; subclasses override it to handle their own clicks.
	 */
	@Override
	public void onClick(View v) {
	}

	public View getHeadView() {
		return headView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mBackgroundCreated = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public boolean isConnected() {
		return false;
	}

	/**
	 * GONE also removes the button's space from the layout, so the remaining header items shift
	 * into it.
	 */
	void setHeadFuctionVisible(boolean leftVisible,boolean rightVisible) {
		if (leftVisible) {
			tvLeftFunctionView.setVisibility(View.VISIBLE);
		} else {
			tvLeftFunctionView.setVisibility(View.GONE);
		}
		if (rightVisible) {
			tvRightFunctionView.setVisibility(View.VISIBLE);
		} else {
			tvRightFunctionView.setVisibility(View.GONE);
		}

	}

	/**
	 * A null title leaves the current header text unchanged.
	 */
	protected void setHeadTitle(String title) {
		if(title != null){
			this.tvCenterTextView.setText(title);
		}
		
	}

	/**
	 * The background is always replaced; the listener is replaced only when non-null, so passing
	 * null keeps any earlier listener.
	 */
	protected void setLeftFuctionForBg(int drawable, OnClickListener clickListener) {
		this.tvLeftFunctionView.setBackgroundResource(drawable);
		if (clickListener != null) {
			this.tvLeftFunctionView.setOnClickListener(clickListener);
		}
	}

	/**
	 * Unlike the resource-id overload, a null drawable leaves the current background in place.
	 */
	protected void setLeftFuctionForBg(Drawable drawable,OnClickListener clickListener){
		if(drawable != null){
			this.tvLeftFunctionView.setBackgroundDrawable(drawable); 
		}
		if(clickListener != null){
			this.tvLeftFunctionView.setOnClickListener(clickListener);
		}
	}
	protected void setLeftFuctionForText(String text,OnClickListener clickListener){
		if(text != null){
			this.tvLeftFunctionView.setText(text);
		}
		if(clickListener != null){
			this.tvLeftFunctionView.setOnClickListener(clickListener);
		}
		
	}

	protected void setRightFuctionForText(String text,OnClickListener clickListener){
		if(text != null){
			this.tvRightFunctionView.setText(text);
		}
		if(clickListener != null){
			this.tvRightFunctionView.setOnClickListener(clickListener);
		}
	}

	protected void setRightFuctionForBg(int resId, OnClickListener clickListener) {
		this.tvRightFunctionView.setBackgroundResource(resId);
		if (clickListener != null) {
			this.tvRightFunctionView.setOnClickListener(clickListener);
		}
	}

	protected void setRightFuctionForBg(Drawable drawable,OnClickListener clickListener){
		if(drawable != null){
			this.tvRightFunctionView.setBackgroundDrawable(drawable); 
		}
		if(clickListener != null){
			this.tvRightFunctionView.setOnClickListener(clickListener);
		}
	}
	/**
	 * Both SDK branches make the same call.
	 */
	protected void toast(int resId) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			AlrerexUtil.toastShow(this,resId);
		} else {
			AlrerexUtil.toastShow(this,resId);
		}
	}

	/**
	 * Below Ice Cream Sandwich the context-less overload is used; from it onward the activity is
	 * passed.
	 */
	public void toast(String info) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			AlrerexUtil.toastShow(info);
		} else {
			AlrerexUtil.toastShow(this,info);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Only DIALOG_DEFAULT produces a dialog, and any other id returns null. The activity keeps the
	 * created dialog, so progressDialog refers to the instance made on the first showDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
		switch (id) {
			case DIALOG_DEFAULT:
				progressDialog = new ProgressDialog(this);
				dialog = progressDialog ;
				break;
			default:
				break;
		}

		return dialog;
	}

	protected void showDefaultDialog(int res){
		try {
			// On the first call showDialog runs onCreateDialog, which assigns progressDialog
			// before setMessage runs. Any exception, including a bad string id, is silently
			// dropped.
			showDialog(DIALOG_DEFAULT);
			this.progressDialog.setMessage(getString(res));
		} catch (Exception e) {
		}
	}

	protected void dismissDefaultDialog(){
		try{
			// dismissDialog throws if this id was never shown; the catch turns that into a no-op.
			dismissDialog(DIALOG_DEFAULT);
		}catch(Exception e){
			
		}
	}

	public void alertOk(String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(str);
		// The OK button only closes the dialog.
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
