package com.alrerex.mobile.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.LxBaseActivity;
import com.alrerex.mobile.activity.PersonalInformation;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans QR codes from the camera preview. A user's QR card (UserQrCodeActivity: the card URL and
 * Base64 of "userQr:" plus the user id) opens that user's profile, where they can be added as a
 * friend; any other code's text is shown, and a tap on it scans again.
 */
public class CaptureActivity extends LxBaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String USER_QR_URL = "http://qr.vic.alrerex.com/";
	private static final String USER_QR_PREFIX = "userQr:";

	private final MultiFormatReader mReader = new MultiFormatReader();
	private final Handler mHandler = new Handler();
	private HandlerThread mDecodeThread;
	private Handler mDecodeHandler;
	private SurfaceHolder mHolder;
	private boolean mSurfaceReady;
	private Camera mCamera;
	private Camera.Size mPreviewSize;
	private TextView mResultTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_layout);
		((TextView) findViewById(R.id.whisper_mainactivity_top_center_tv)).setText(R.string.capture_title);
		((ImageView) findViewById(R.id.whisper_mainactivity_top_left_iv)).setImageResource(R.drawable.lx_btn_back_normal);
		findViewById(R.id.top_layout_left_view).setOnClickListener(this);
		mResultTv = (TextView) findViewById(R.id.capture_result_tv);
		mResultTv.setOnClickListener(this);
		mHolder = ((SurfaceView) findViewById(R.id.capture_preview_view)).getHolder();
		mHolder.addCallback(this);

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		mReader.setHints(hints);
		mDecodeThread = new HandlerThread("decode");
		mDecodeThread.start();
		mDecodeHandler = new Handler(mDecodeThread.getLooper());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_layout_left_view) {
			finish();
		} else {
			mResultTv.setText(R.string.capture_hint);
			requestFrame();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Null when the device has no back camera; throws when another app holds it.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			mCamera = null;
		}
		if (mCamera == null) {
			mResultTv.setText(R.string.capture_no_camera);
			return;
		}
		mCamera.setDisplayOrientation(90);
		startPreview();
	}

	@Override
	protected void onPause() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mDecodeThread.quit();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
	}

	/** Needs both the camera (onResume) and the surface (surfaceCreated), in either order. */
	private void startPreview() {
		if (mCamera == null || !mSurfaceReady) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			mResultTv.setText(R.string.capture_no_camera);
			return;
		}
		mPreviewSize = mCamera.getParameters().getPreviewSize();
		mCamera.startPreview();
		requestFrame();
	}

	private void requestFrame() {
		if (mCamera != null) {
			mCamera.setOneShotPreviewCallback(this);
		}
	}

	/** One frame at a time: the next is asked for only after this one is decoded or given up. */
	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		final int width = mPreviewSize.width;
		final int height = mPreviewSize.height;
		mDecodeHandler.post(new Runnable() {
			@Override
			public void run() {
				Result result = null;
				try {
					// The frame's first width*height bytes (NV21) are its brightness.
					result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
							new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
				} catch (ReaderException e) {
					// No QR code in this frame.
				} finally {
					mReader.reset();
				}
				final String text = result == null ? null : result.getText();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (text == null) {
							requestFrame();
						} else {
							onScanned(text);
						}
					}
				});
			}
		});
	}

	private void onScanned(String text) {
		String userId = null;
		if (text.startsWith(USER_QR_URL)) {
			try {
				String payload = new String(Base64.decode(text.substring(USER_QR_URL.length()), Base64.DEFAULT), "UTF-8");
				if (payload.startsWith(USER_QR_PREFIX)) {
					userId = payload.substring(USER_QR_PREFIX.length());
				}
			} catch (Exception e) {
				// Not Base64: shown as it is below.
			}
		}
		if (userId == null) {
			mResultTv.setText(text);
			return;
		}
		Intent intent = new Intent(this, PersonalInformation.class);
		intent.putExtra(PersonalInformation.KEY_UID, userId);
		startActivity(intent);
		finish();
	}
}
