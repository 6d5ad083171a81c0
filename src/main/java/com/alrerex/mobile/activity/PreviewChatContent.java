/*
 * Displays the "content" string from the launching intent in a single text view of the chat_conent
 * layout, with no other behaviour.
 */
package com.alrerex.mobile.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrerex.mobile.R;

public class PreviewChatContent extends LxBaseActivity {
	private RelativeLayout main_ly;
	private TextView chat_conent_tv;
	private String chat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_conent);
		chat = getIntent().getStringExtra("content");
		main_ly = (RelativeLayout) findViewById(R.id.main_ly);
		chat_conent_tv = (TextView) findViewById(R.id.chat_conent_tv);
		chat_conent_tv.setText(chat);
	}

}
