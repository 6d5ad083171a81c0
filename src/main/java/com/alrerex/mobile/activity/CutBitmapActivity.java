package com.alrerex.mobile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.IOUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Crops the first picture of "img_list" to its centre square and, on confirm, saves the square
 * as a new picture in the app's picture folder (announced to the media scanner, so the picture
 * picker lists it). The original file stays as it is.
 */
public class CutBitmapActivity extends LxBaseActivity {

	/** Longest side the picture is decoded at before cropping. */
	private static final int MAX_SIDE = 1024;

	private Bitmap mCut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cut_picture);
		((TextView) findViewById(R.id.whisper_mainactivity_top_center_tv)).setText(R.string.cut_picture_title);
		((ImageView) findViewById(R.id.whisper_mainactivity_top_left_iv)).setImageResource(R.drawable.lx_btn_back_normal);
		((ImageView) findViewById(R.id.whisper_mainactivity_top_right_iv)).setImageResource(R.drawable.right);
		findViewById(R.id.top_layout_left_view).setOnClickListener(this);
		findViewById(R.id.top_layout_right_view).setOnClickListener(this);

		ArrayList<String> images = getIntent().getStringArrayListExtra("img_list");
		Bitmap picture = images == null || images.isEmpty() ? null : AlrerexUtil.getSmallBitmap(images.get(0), MAX_SIDE);
		if (picture == null) {
			toast(R.string.cut_picture_unreadable);
			finish();
			return;
		}
		int side = Math.min(picture.getWidth(), picture.getHeight());
		mCut = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2, (picture.getHeight() - side) / 2, side, side);
		((ImageView) findViewById(R.id.cut_picture_iv)).setImageBitmap(mCut);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_layout_right_view) {
			File file = new File(IOUtils.getVICSaveDir(), "cut_" + System.currentTimeMillis() + ".jpg");
			AlrerexUtil.saveBitmap(mCut, file.getAbsolutePath());
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			toast(getString(R.string.cut_picture_saved, file.getAbsolutePath()));
		}
		finish();
	}
}
