/*
 * Lets the user pick a country from AppInfoUtil's list and returns the picked index to the caller.
 * The starting index comes from the key_curr_country_index extra, defaulting to 0, and is shown as
 * the checked row. Tapping a row sends its position back under the same key with RESULT_OK and
 * closes the screen.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.util.AppInfoUtil;

public class CountrySelectActivity extends LxBaseActivity {
	ArrayAdapter<AppInfoUtil.CountryInfo> mArrayAdapter = null;
	private int mCurrentCIndex;
	private ListView mCountryListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.country_select_view);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mCurrentCIndex = bundle.getInt("key_curr_country_index",
					0);
		}
		initViews();
	}

	protected void initViews() {
		mCountryListView = (ListView) findViewById(R.id.select_country);
		mArrayAdapter = new ArrayAdapter<AppInfoUtil.CountryInfo>(getBaseContext(),
				android.R.layout.simple_list_item_single_choice,
				AppInfoUtil.getCountryInfos(getBaseContext()));
		mCountryListView.setAdapter(mArrayAdapter);
		mCountryListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mCountryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("key_curr_country_index",
						position);
				CountrySelectActivity.this.setResult(RESULT_OK, resultIntent);
				CountrySelectActivity.this.finish();
			}
		});
		// The preselect runs only when the country list is non-empty, so an empty list never gets
		// setItemChecked.
		if (AppInfoUtil.getCountryInfos(Application.getContext()).size() > 0) {
			mCountryListView.setItemChecked(mCurrentCIndex, true);
		}
	}

	@Override
	protected void onDestroy() {
		// Empties the list backing the adapter before the activity is torn down.
		if (mArrayAdapter != null) {
			mArrayAdapter.clear();
		}
		super.onDestroy();
	}
}
