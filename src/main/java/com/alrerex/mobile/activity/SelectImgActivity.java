package com.alrerex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.uicompoent.fragment.BucketImageFragment;
import com.alrerex.mobile.util.MediaChooserUtil;

/**
 * Picture picker, step one: the device's picture folders (BucketImageFragment, from MediaStore).
 * A folder opens its grid (SelectImgGridViewActivity, request 36), whose chosen paths come back
 * as "img_list" and are handed on to this screen's caller. SELECT_TYPE (18: one picture) is
 * passed along to the grid.
 */
public class SelectImgActivity extends LxBaseFragmentActivity {

	/** The request code BucketImageFragment opens the folder grid with. */
	private static final int REQUEST_SELECT_IN_FOLDER = 36;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_img_activity_layout);
		((TextView) findViewById(R.id.whisper_mainactivity_top_center_tv)).setText(R.string.select_img_title);
		((ImageView) findViewById(R.id.whisper_mainactivity_top_left_iv)).setImageResource(R.drawable.lx_btn_back_normal);
		findViewById(R.id.top_layout_left_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (savedInstanceState == null) {
			int selectType = getIntent().getIntExtra(MediaChooserUtil.SELECT_TYPE, -1);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.select_img_fragment_container, BucketImageFragment.getInstance(selectType)).commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SELECT_IN_FOLDER && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
