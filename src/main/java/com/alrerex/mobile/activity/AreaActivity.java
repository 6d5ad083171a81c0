/*
 * Shows the first level of a region picker. The country list is parsed from a bundled JSON asset,
 * chosen by the result of AppInfoUtil.isComplexOrSimply, and shown through MyAdapter. Tapping a
 * country with at most one province saves that country name as the user's district, both on the
 * server and locally. A country with more provinces is passed on to AreaPrivonceActivity for the
 * next level. The adapter's arrow and the click handler apply the same province-count test, so the
 * arrow marks exactly the rows that open a second level.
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

import com.google.gson.Gson;
import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.CountryLocationInfo;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.UserInfoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class AreaActivity extends LxBaseActivity {

    @InjectView(R.id.whisper_mainactivity_top_left_iv)
    private ImageView leftIV;
    @InjectView(R.id.whisper_mainactivity_top_center_tv)
    private TextView centerTV;
    @InjectView(R.id.whisper_mainactivity_top_right_iv)
    private ImageView rightIV;
    @InjectView(R.id.area_listView)
    private ListView areaListView;
    @InjectView(R.id.progressBar)
    private ProgressBar progressBar;
    private CountryLocationInfo countryLocationInfo;
    private MyAdapter adapter;
    /**
     * The same list object goes to the adapter and is read by the item click listener, which
     * indexes it with the clicked position.
     */
    private List<CountryLocationInfo.Country> list;
    private CountryLocationInfo.Country country;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_layout);
        initData();
        addListener();
    }
    
    private void initData(){
        leftIV.setImageResource(R.drawable.lx_btn_back_normal);
        centerTV.setText(getString(R.string.area));
        rightIV.setImageResource(R.drawable.tringt__arrow);
        rightIV.setVisibility(View.GONE);
        // The asset is parsed once per onCreate, and getCountries is called on the parsed result
        // directly.
        countryLocationInfo = getCountryLocationInfo();
        list = countryLocationInfo.getCountries();
        adapter = new MyAdapter();
        adapter.setList(list);
        areaListView.setAdapter(adapter);
    }
    
    private void addListener(){
        leftIV.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /**
         * Here we will determine whether to enter the second level of the menu execution method according to the number of provinces.
         * If the number of provinces less than or equal to 1, then we will setting city and country;Otherwise enter AreaPrivonceActivity
         * for the second level of the menu search and setting.
         */
        areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            private LinearLayout network_error_hint_friend_layout;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
              
                // A country with no provinces or with one is set directly. For example, a country
                // with 1 province saves its own name, while one with 3 provinces goes to
                // AreaPrivonceActivity.
                if (list.get(position).getProvinces()==null||list.get(position).getProvinces().size()<=1){
                    
                    network_error_hint_friend_layout = (LinearLayout) findViewById(R.id.network_error_hint_friend_layout);
                    
                    if (AppInfoUtil.isNetworkAvailable(getApplicationContext())) {
                        network_error_hint_friend_layout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        // The district sent is the bare country name. It is final so the response
                        // callback saves exactly the value that was sent.
                        final String district = list.get(position).getCountryname();
                        RequestParams params = new RequestParams(getBaseContext());
                        params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
                        params.put("district", district);
                        WhisperDataPrivoder.executeNetworkApi("/rest/2.3/user/updateUserInfo", params, new ResponseListener() {
                            @Override
                            public void onResponse(ResponseResult result) {
                                // Only on status 2000 is the district stored locally and the
                                // screen closed. On any other status, or on onFailure, the
                                // progress bar is hidden and the user stays on the list and can
                                // tap again.
                                if (result.status == 2000) {// success
                                    UserInfoUtil.setDistrict(getApplicationContext(), district);
                                    toast(getString(R.string.setting_ok));
                                    progressBar.setVisibility(View.GONE);    
                                    finish();
                                } else {
                                    toast(getString(R.string.setting_faile));
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String detailMessage) {
                                toast(getString(R.string.setting_faile));
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        network_error_hint_friend_layout.setVisibility(View.VISIBLE);
                        AlrerexUtil.dismissHintAfterTime(network_error_hint_friend_layout, 2000);
                    }
                }else{
                    Intent intent = new Intent(AreaActivity.this,AreaPrivonceActivity.class);
                    // The Country is passed as a Serializable along with its name. This activity
                    // then finishes, so going back from the next level does not return to this
                    // list.
                    intent.putExtra("country", (Serializable)list.get(position));
                    intent.putExtra("countryName",list.get(position).getCountryname());
                    startActivity(intent);
                    finish();
                }
            }
        });
    }
    
    
    /**
     * get county infor from the json
     */
    private CountryLocationInfo getCountryLocationInfo() {
        // countryInfor stays null if opening or reading the asset throws an IOException, and in
        // that case null is returned.
        CountryLocationInfo countryInfor = null;
        InputStream in = null;
        try {
            //Judging the language of mobile phone
            if (AppInfoUtil.isComplexOrSimply()) {
                in = getAssets().open("countryInfor.json");
            }else{
                in = getAssets().open("englishcountry.json");
            }
            // Gson reads the stream as UTF-8 straight into CountryLocationInfo. Which of the two
            // assets was opened depends only on AppInfoUtil.isComplexOrSimply.
            Gson gson = new Gson();
            countryInfor = gson.fromJson(new InputStreamReader(in, "UTF-8"), CountryLocationInfo.class);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally whether or not parsing succeeded; a failure to close
            // is only printed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return countryInfor;
    }
    
    
    /**
     * setList replaces the empty default list by reference, so the adapter and the activity read
     * the same list and need no copy.
     */
    class MyAdapter extends BaseAdapter{
        
        List<CountryLocationInfo.Country> list = new ArrayList<CountryLocationInfo.Country>();
     
        public void setList(List<CountryLocationInfo.Country> list) {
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
            // Every row reports id 0, so the click handler identifies the row by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View converView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows carry their ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (converView == null){
                viewHolder = new ViewHolder();
                converView = getLayoutInflater().inflate(R.layout.area_item_layout, null);
                viewHolder.areaTv = (TextView) converView.findViewById(R.id.area_tv);
                viewHolder.imageView = (ImageView) converView.findViewById(R.id.open);

                converView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) converView.getTag();
            }
            // Arrow visibility is set on every bind, not just on inflation, because a recycled row
            // may come from a country with a different province count.
            if (list.get(position).getProvinces()!=null&&list.get(position).getProvinces().size()> 1) {
                viewHolder.imageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imageView.setVisibility(View.GONE);
            }
            viewHolder.areaTv.setText(list.get(position).getCountryname());
            return converView;
        }
        
        
        class ViewHolder{
            TextView areaTv;
            ImageView imageView;
        }
        
    }
}
