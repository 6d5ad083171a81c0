package com.alrerex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.R;

/**
 * Add friends from Facebook: the app has no Facebook sign-in, so friends there are invited with
 * the app's invitation text, shared to the Facebook app when it is installed, otherwise to any
 * app the user picks.
 */
public class AddFacebookFriendActivity extends LxBaseActivity {

	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend_facebook);
		((TextView) findViewById(R.id.whisper_mainactivity_top_center_tv)).setText(R.string.facebook_friends_title);
		((ImageView) findViewById(R.id.whisper_mainactivity_top_left_iv)).setImageResource(R.drawable.lx_btn_back_normal);
		findViewById(R.id.top_layout_left_view).setOnClickListener(this);
		findViewById(R.id.facebook_invite_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_layout_left_view) {
			finish();
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, getString(R.string.msg_recommand_fri_tex)).setPackage(FACEBOOK_PACKAGE);
		if (send.resolveActivity(getPackageManager()) == null) {
			send.setPackage(null);
		}
		startActivity(Intent.createChooser(send, getString(R.string.facebook_invite)));
	}
}
