/*
 * Lists friends to start a new chat with and filters them as the user types. A background task
 * copies list into newList, the unfiltered source, and builds the adapter over list, the subset on
 * screen. The search watcher rebuilds list from newList on each change and refreshes the adapter
 * afterwards. Tapping an entry opens a single chat with that friend and closes this screen.
 */
package com.alrerex.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.entity.Friend;
import com.alrerex.mobile.uicompoent.adpter.NewChatAdpter;

import java.util.ArrayList;

public class NewChatActivity extends Activity {
	NewChatAdpter adpter;
	/**
	 * Backs the adapter, so tapped positions index into it. The watcher clears and refills it in
	 * place, so the adapter keeps seeing the same object.
	 */
	ArrayList<Friend> list = new ArrayList<Friend>();
	ArrayList<Friend> newList = new ArrayList<Friend>();
	ListView newchat_listview;
	EditText newchat_serarch_edit;
	TextView newchat_tv_tip;
	ProgressBar newchat_progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newchat_activity);

		findViews();

		new GetFriendFromDB().execute("");

		newchat_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(NewChatActivity.this, NewSingleChatActivity.class);
				// Uses the same name choice as the filter: the remarks name if set, otherwise the
				// nickname.
				if (list.get(position).getRemarksname() != null) {
					intent.putExtra("friendusername", list.get(position).getRemarksname());

				} else {
					intent.putExtra("friendusername", list.get(position).getNickname());
				}
				intent.putExtra("fragment2userid", list.get(position).getUserid());
				startActivity(intent);
				// finish() removes this picker, so pressing Back in the chat does not return here.
				finish();
			}
		});

	}

	private void findViews() {
		newchat_serarch_edit = (EditText) findViewById(R.id.newchat_serarch_edit);
		newchat_tv_tip = (TextView) findViewById(R.id.newchat_tv_tip);
		newchat_progressbar = (ProgressBar) findViewById(R.id.newchat_progressbar);
		newchat_listview = (ListView) findViewById(R.id.newchat_listview);
		newchat_serarch_edit.addTextChangedListener(watcher);
	}

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			list.clear();
			for (Friend f : newList) {
				// The remarks name wins over the nickname. Matching is a case-sensitive substring
				// test: query "an" keeps "Joan" but not "Ann", and an empty query restores every
				// friend.
				String name = f.getRemarksname() != null ? f.getRemarksname() : f.getNickname();
				if (s.length() == 0 || (name != null && name.contains(s))) {
					list.add(f);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			adpter.notifyDataSetChanged();
		}
	};

	class GetFriendFromDB extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			newList = new ArrayList<Friend>(list);
			adpter = new NewChatAdpter(NewChatActivity.this, list);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty list shows the tip text instead of the search box and list. The adapter is
			// attached in both cases.
			if (list.size() == 0) {
				newchat_progressbar.setVisibility(View.GONE);
				newchat_tv_tip.setVisibility(View.VISIBLE);
			} else {
				newchat_progressbar.setVisibility(View.GONE);
				newchat_serarch_edit.setVisibility(View.VISIBLE);
				newchat_listview.setVisibility(View.VISIBLE);
			}
			newchat_listview.setAdapter(adpter);

			super.onPostExecute(result);
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
