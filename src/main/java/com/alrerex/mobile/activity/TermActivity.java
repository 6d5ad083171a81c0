/*
 * Shows the terms page in a WebView under a header with a back button and no right-side view. The
 * page asset is chosen from the device locale: one file for Chinese-language locales and another
 * for every other language.
 */
package com.alrerex.mobile.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrerex.mobile.R;

public class TermActivity extends LxBaseActivity {

	private LinearLayout headrelaleft;
	private LinearLayout top_layout_right_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.term_view);
		headrelaleft = (LinearLayout) findViewById(R.id.top_layout_left_view);
		ImageView left = (ImageView) findViewById(R.id.whisper_mainactivity_top_left_iv);

		left.setImageResource(R.drawable.lx_btn_back_normal);

		// The activity itself listens for clicks, and onClick finishes only for the left header
		// view.
		headrelaleft.setOnClickListener(this);

		top_layout_right_view = (LinearLayout) findViewById(R.id.top_layout_right_view);
		top_layout_right_view.setVisibility(View.GONE);

		TextView centerTv = (TextView) findViewById(R.id.whisper_mainactivity_top_center_tv);
		centerTv.setText(R.string.title_term);

		WebView termView = (WebView) findViewById(R.id.term_view);
		Configuration cfg = this.getResources().getConfiguration();
		// Any language code starting with "zh" selects the Chinese page; for example, "en" or "fr"
		// selects the English file.
		boolean flag = cfg.locale.getLanguage().startsWith("zh");
		if (flag) {
			termView.loadUrl(" file:///android_asset/term.htm");

		} else {

			termView.loadUrl(" file:///android_asset/term_en.htm");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_left_view:
			finish();
			break;

		default:
			break;
		}
		// The base class handler runs for every click, including after finish has been called for
		// the back view.
		super.onClick(v);
	}

}
