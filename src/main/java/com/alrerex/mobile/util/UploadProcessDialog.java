/*
 * A centered upload progress dialog. Builder.create inflates the progress layout, saves its bar
 * and text view in the static fields for setIsHaveProgress, and builds the dialog at the default
 * 220 × 180 size. updateProcess turns bytes sent into a percentage and posts it as message 100 to
 * the handler. The handler finds the same views by id in this dialog and updates the bar and
 * caption. setIsHaveProgress needs create to have run first, or the static fields are still null.
 */
package com.alrerex.mobile.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;

public class UploadProcessDialog extends Dialog{

	private static int default_width = 220; //默认宽度
	private static int default_height = 180;//默认高度
	/**
	 * Set by Builder.create and shared by all instances, so setIsHaveProgress always acts on the
	 * views of the most recently created dialog.
	 */
	public static ProgressBar pbHasProgress;
	public static TextView tvProgressContent;

	public UploadProcessDialog(Context context, View layout, int style) {
		this(context, default_width, default_height, layout, style);
	}

	public UploadProcessDialog(Context context) {
		super(context);
	}

	/**
	 * width and height are in dp and are multiplied by the screen density, so 220 at density 2.0
	 * becomes 440 px.
	 */
	public UploadProcessDialog(Context context, int width, int height, View layout, int style) {
		super(context, style);
		setContentView(layout);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		float density = getDensity(context);
		params.width = (int) (width * density);
		params.height = (int) (height * density);
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
		window.setBackgroundDrawableResource(R.drawable.progress_bg);
	}

	private float getDensity(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics dm=resources.getDisplayMetrics();
		return dm.density;
	}

	/**
	 * Built with the no-argument constructor, the handler runs on the looper of the thread that
	 * creates the dialog. updateProcess can therefore be called from a worker thread while the
	 * view updates still happen on that thread. The caption is the given text followed by the
	 * sending string.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(msg.what == 100){
				int realProgress = msg.arg1;
				String context = (String)msg.obj;
				((ProgressBar) UploadProcessDialog.this.findViewById(R.id.pbHasProgress)).setProgress(realProgress);
				((TextView) UploadProcessDialog.this.findViewById(R.id.tvProgressContent)).setText(context + Application.getContext().getResources().getString(R.string.sending));
			}
		}
	};

	public void updateProcess(long loadedTime, long fileLength, String context)
	{
		// Example: 512 of 2048 bytes gives 0.25 and progress 25. A fileLength of zero makes the
		// float division infinite or NaN rather than throwing.
		float point = (float)loadedTime / fileLength;
		int realProgress = (int) (100*point);

		Message message = new Message();
		message.what = 100;
		message.obj = context;
		message.arg1 = realProgress;
		handler.sendMessage(message);
	}

	public static class Builder {
		private Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(View v) {

			return this;
		}

		@SuppressWarnings("deprecation")
		public UploadProcessDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.process_dialog_layout, null);
			pbHasProgress = (ProgressBar)layout.findViewById(R.id.pbHasProgress);
			pbHasProgress.setMax(100);
			tvProgressContent = (TextView)layout.findViewById(R.id.tvProgressContent);

			UploadProcessDialog dialog = new UploadProcessDialog(context, layout, R.style.Dialog);

			return dialog;
		}

		/**
		 * Both branches set the same sending caption; only the bar's visibility differs.
		 */
		public void setIsHaveProgress(boolean isHaveProgress)
		{
			if (isHaveProgress)
			{
				pbHasProgress.setVisibility(View.VISIBLE);
				tvProgressContent.setText(Application.getContext().getResources().getString(R.string.sending));
			}
			else
			{
				pbHasProgress.setVisibility(View.GONE);
				tvProgressContent.setText(Application.getContext().getResources().getString(R.string.sending));
			}
		}
	}

}
