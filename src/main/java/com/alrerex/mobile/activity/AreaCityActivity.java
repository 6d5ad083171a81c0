/*
 * Shows the last level of the region picker. It lists the cities of one province, which the
 * launching intent supplies as the province extra together with a provinceName string. Tapping a
 * city sends provinceName-cityname as the user's district to the update API. On success it stores
 * the same string locally and closes the screen. MyAdapter renders the city names only, with the
 * arrow always hidden.
 */
package com.alrerex.mobile.activity;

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

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class AreaCityActivity extends LxBaseActivity  {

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
    private MyAdapter adapter;
    private List<CountryLocationInfo.City> cityList;
    private CountryLocationInfo.Province province;
    /**
     * The province name placed before each city name in the saved district string.
     */
    String provinceDistrict;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_layout);
        initData();
        addListener();
    }
    
    private void initData(){
        // Both extras are expected: province is dereferenced for its cities right away, and
        // provinceName becomes the prefix of every saved district.
        Bundle bundle =getIntent().getExtras();
        province = (CountryLocationInfo.Province) bundle.get("province");
        provinceDistrict = bundle.getString("provinceName");
        cityList = province.getCities();
        leftIV.setImageResource(R.drawable.lx_btn_back_normal);
        centerTV.setText(getString(R.string.area));
        rightIV.setVisibility(View.GONE);
        adapter = new MyAdapter();
        adapter.setList(cityList);
        areaListView.setAdapter(adapter);
    }
    
    private void addListener(){
        leftIV.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private LinearLayout network_error_hint_friend_layout;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The hint view is looked up on every tap with findViewById, since it is not among
                // the injected fields.
                network_error_hint_friend_layout = (LinearLayout) findViewById(R.id.network_error_hint_friend_layout);
                
                if (AppInfoUtil.isNetworkAvailable(getApplicationContext())) {
                    network_error_hint_friend_layout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    // Final so the response callback can rebuild the same district string after
                    // this method returns.
                    final String district = cityList.get(position).getCityname();
                    RequestParams params = new RequestParams(getBaseContext());
                    params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
                    // For example, provinceName A and city B send A-B. The same concatenation is
                    // repeated on success, so the stored local value matches what was sent.
                    params.put("district", provinceDistrict+ "-" + district);
                    WhisperDataPrivoder.executeNetworkApi("/rest/2.3/user/updateUserInfo", params, new ResponseListener() {
                        @Override
                        public void onResponse(ResponseResult result) {
                            // Only on status 2000 is the district stored and the screen closed.
                            // Any other status leaves the user on the list with the progress bar
                            // hidden.
                            if (result.status == 2000) {// success
                                UserInfoUtil.setDistrict(getApplicationContext(), provinceDistrict+ "-" + district);
                                
                                toast(getString(R.string.setting_ok));
                                progressBar.setVisibility(View.GONE);
                                finish();
                            } else {// failed
                                toast(getString(R.string.setting_faile));
                                progressBar.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String detailMessage) {
                            // A transport failure is treated the same as a non-2000 status: the
                            // user gets a toast, the progress bar is hidden and the list stays
                            // open for another tap.
                            toast(getString(R.string.setting_faile));
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                } else {
                    // Without a network no request is sent; the hint is shown and given to
                    // AlrerexUtil.dismissHintAfterTime with 2000 so it is hidden again later.
                    network_error_hint_friend_layout.setVisibility(View.VISIBLE);
                    AlrerexUtil.dismissHintAfterTime(network_error_hint_friend_layout, 2000);
                }
            }
        });
    }
    
    
    class MyAdapter extends BaseAdapter{
        
        List<CountryLocationInfo.City> list = new ArrayList<CountryLocationInfo.City>();
     
        public void setList(List<CountryLocationInfo.City> list) {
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
            // Every row reports id 0, so the click handler looks the city up by position.
            return 0;
        }

        @Override
        public View getView(int position, View converView, ViewGroup parent) {
            ViewHolder viewHolder;
            
            if (converView == null){
                viewHolder = new ViewHolder();
                converView = getLayoutInflater().inflate(R.layout.area_item_layout, null);
                viewHolder.areaTv = (TextView) converView.findViewById(R.id.area_tv);
                viewHolder.imageView = (ImageView) converView.findViewById(R.id.open);
                // The arrow is hidden once, when the row is inflated. No city opens a further
                // level and nothing during bind shows the arrow again, so recycled rows keep it
                // hidden.
                viewHolder.imageView.setVisibility(View.GONE);//hide the arrow
                
                converView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) converView.getTag();
            }
            
            viewHolder.areaTv.setText(list.get(position).getCityname());
            return converView;
        }
        
        class ViewHolder{
            TextView areaTv;
            ImageView imageView;
        }
        
    }
   
}
