/*
 * Lets the user pick a province of a country passed in the intent extras, then either drills down
 * or saves the choice. initData fills a list adapter from the country's provinces. A tap on a
 * province with more than one city opens AreaCityActivity and closes this screen. Any other tap
 * posts province plus country to updateUserInfo when online, and on status 2000 stores the same
 * value locally and closes.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.CountryLocationInfo;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.UserInfoUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class AreaPrivonceActivity extends LxBaseActivity {
	@InjectView(R.id.area_listView)
	private ListView areaListView;
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTV;
	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView leftIV;
	@InjectView(R.id.whisper_mainactivity_top_right_iv)
	private ImageView rightIV;

	/**
	 * Shared with the adapter: setList keeps this same reference, so both index the same provinces
	 * by list position.
	 */
	private List<CountryLocationInfo.Province> provinceList;
	String countryName = "";
	private CountryLocationInfo.Country country;
	private MyAdapter adapter;

	@InjectView(R.id.progressBar)
	private ProgressBar progressBar;
	/**
	 * Set on each direct-save tap and read again by the response callback, so the locally stored
	 * value matches the one that was sent.
	 */
	private String district = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_layout);
		initData();
		addListener();
	}

	private void initData() {
		Bundle bundle = this.getIntent().getExtras();
		// Both extras are required: without "country" the cast gives null and the getProvinces
		// call throws.
		countryName = bundle.getString("countryName");
		country = (CountryLocationInfo.Country) bundle.get("country");
		provinceList = country.getProvinces();
		leftIV.setImageResource(R.drawable.lx_btn_back_normal);
		centerTV.setText(getString(R.string.area));
		
		rightIV.setVisibility(View.GONE);
		adapter = new MyAdapter();
		adapter.setList(provinceList);
		areaListView.setAdapter(adapter);

	}

	private void addListener() {
		leftIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AreaPrivonceActivity.this.finish();
			}
		});
		
		areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private LinearLayout network_error_hint_friend_layout;
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Provinces with several cities open the city list, others are saved directly
				if (provinceList.get(position).getCities() != null
						&& provinceList.get(position).getCities()
								.size()>1) {
					// Finishing right after starting the city screen removes this list from the
					// back stack, so backing out of the city screen does not return here.
					Intent intent = new Intent(AreaPrivonceActivity.this,
							AreaCityActivity.class);
					intent.putExtra("province", (Serializable) provinceList
							.get(position));
					// The next screen's title joins country then province with a hyphen, e.g.
					// country "X" and province "Y" give "X-Y".
					intent.putExtra("provinceName", countryName + "-"
							+ provinceList.get(position).getProvincename());
					AreaPrivonceActivity.this.startActivity(intent);
					AreaPrivonceActivity.this.finish();
				} else {
					network_error_hint_friend_layout = (LinearLayout) findViewById(R.id.network_error_hint_friend_layout);
					final boolean connected = AppInfoUtil
							.isNetworkAvailable(getApplicationContext());

					// When offline, nothing is sent. The hint is shown, and AlrerexUtil is asked to
					// dismiss it after 2000.
					if(connected){
						network_error_hint_friend_layout
						.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
						district = provinceList.get(position).getProvincename();
						RequestParams params = new RequestParams(getBaseContext());
						params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
						// Province comes first and there is no separator, so province "Y" in
						// country "X" is sent as "YX", unlike the "X-Y" title used when drilling
						// down.
						params.put("district", district+countryName);
						WhisperDataPrivoder.executeNetworkApi(
								"/rest/2.3/user/updateUserInfo", params, new ResponseListener() {
									@Override
									public void onResponse(ResponseResult result) {
										// Only status 2000 counts as success; any other status or
										// a network failure leaves the stored district unchanged
										// and keeps this screen open for another tap.
										if (result.status == 2000) {
											UserInfoUtil.setDistrict(getApplicationContext(),
													district+countryName);
											toast(getString(R.string.setting_ok));
											progressBar.setVisibility(View.GONE);
											
											
											AreaPrivonceActivity.this.finish();
										} else {
											toast(getString(R.string.setting_faile));
											progressBar.setVisibility(View.GONE);
										}
									}

									@Override
									public void onFailure(int statusCode,
											String detailMsg) {
										toast(getString(R.string.setting_faile));
										progressBar.setVisibility(View.GONE);
									}
								});
					}else{
						
						network_error_hint_friend_layout.setVisibility(View.VISIBLE);
						AlrerexUtil.dismissHintAfterTime(network_error_hint_friend_layout, 2000);
						
					}
				}
			}
		});
	}

	/**
	 * Starts with an empty list, so getCount is 0 until setList runs; after that it reads the
	 * activity's provinceList directly.
	 */
	class MyAdapter extends BaseAdapter {
		List<CountryLocationInfo.Province> list = new ArrayList<CountryLocationInfo.Province>();

		public void setList(List<CountryLocationInfo.Province> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the click listener identifies provinces by position,
			// never by id.
			return 0;
		}

		@Override
		public View getView(int position, View converView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row already carries its ViewHolder in the tag, so findViewById runs only
			// when a row is first inflated.
			if (converView == null) {
				viewHolder = new ViewHolder();
				converView = getLayoutInflater().inflate(
						R.layout.area_item_layout, null);
				viewHolder.areaTv = (TextView) converView
						.findViewById(R.id.area_tv);
				viewHolder.imageView = (ImageView) converView
						.findViewById(R.id.open);
				converView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) converView.getTag();
			}
			// The arrow marks provinces that open a city list
			if (list.get(position).getCities() != null
					&& list.get(position).getCities().size()>1) {
				// Uses the same more-than-one-city test as the click listener; a province with
				// exactly one city shows no arrow and is saved directly.
				viewHolder.imageView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.imageView.setVisibility(View.GONE);
			}
			viewHolder.areaTv.setText(list.get(position).getProvincename());
			return converView;
		}

		class ViewHolder {
			TextView areaTv;
			ImageView imageView;
		}
	}
}
