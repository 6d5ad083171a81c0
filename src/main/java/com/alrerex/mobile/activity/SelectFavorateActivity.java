/*
 * Loads the community list from "getCommunities" into a grid of checkbox cells, with every shown
 * community preselected. Pressing Next sends the selected ids as one comma-separated string to
 * "followCommunities", then opens LxBindEmailActivity and finishes, whether that call succeeds or
 * fails. The selection lives in selectedFavorite, keyed by community id, so it survives grid cell
 * recycling.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.CommunityResult;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.util.IOUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SelectFavorateActivity extends LxBaseActivity {

  private GridView mGridView;
  private View mLoadingView;
  private Button mNextBtn;
  private FavorateAdapter mFavorateAdapter;

  /**
   * Ids of checked communities. As a set, checking the same id again adds no duplicate, and
   * unchecking removes it whatever the position.
   */
  private Set<Integer> selectedFavorite = new HashSet<Integer>();
  private List<CommunityResult.CommunityItem> favorateList = new ArrayList<CommunityResult.CommunityItem>();

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.select_favorate_view);
    initViews();
  }

  private void initViews() {
    TextView textView = (TextView) findViewById(R.id.tv_head_textView);
    textView.setText(R.string.title_select_favorate);
    mGridView = (GridView) findViewById(R.id.favorate_grodview);
    mNextBtn = (Button) findViewById(R.id.next_btn);
    mLoadingView = findViewById(R.id.loading_view);
    mFavorateAdapter = new FavorateAdapter();
    mGridView.setAdapter(mFavorateAdapter);
    mNextBtn.setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View v) {
        // Disabled before sending so repeated taps cannot submit twice; the activity finishes on
        // either callback.
        mNextBtn.setEnabled(false);
        followCommunity();
      }
    });
    requestData();
  }

  private void followCommunity() {
    RequestParams params = new RequestParams(getBaseContext());
    params.put("communityids", getCommunityIds());
    WhisperDataPrivoder.executeNetworkApi("followCommunities", params, new ResponseListener() {
      @Override public void onResponse(ResponseResult result) {
        doFinish();
      }

      @Override public void onFailure(int statusCode, String detailMessage) {
        doFinish();
      }
    });
  }

  private void doFinish() {
    Intent intent = new Intent(this, LxBindEmailActivity.class);
    startActivity(intent);
    finish();
  }

  /**
   * 请求数据的方法(获取所有的社区列表)
   */
  private void requestData() {
    mLoadingView.setVisibility(View.VISIBLE);
    RequestParams params = new RequestParams(getBaseContext());
    // Next stays disabled until the list request returns, and is re-enabled on both success and
    // failure.
    mNextBtn.setEnabled(false);
    WhisperDataPrivoder.executeNetworkApi("getCommunities", params, new ResponseListener() {

      @Override public void onResponse(ResponseResult result) {
        mNextBtn.setEnabled(true);
        mLoadingView.setVisibility(View.GONE);
        if (2000 == result.status) {
          CommunityResult res = (CommunityResult) result;
          if (null != res.items.getItems()) {
            favorateList = res.items.getItems();
            if (favorateList.size() > 0) {
              // The last returned item is dropped before display and preselection; for example, 5
              // returned communities show as 4.
              favorateList.remove(favorateList.size() - 1);
            }
            // Every displayed community starts selected, so pressing Next without changes follows
            // them all.
            for (CommunityResult.CommunityItem item : favorateList) {
              selectedFavorite.add(item.communityId);
            }
            mFavorateAdapter.notifyDataSetChanged();
          }
        }
      }

      @Override public void onFailure(int statusCode, String detailMessage) {
        mNextBtn.setEnabled(true);
        mLoadingView.setVisibility(View.GONE);
      }
    });
  }

  private class FavorateAdapter extends BaseAdapter {

    @Override public int getCount() {
      return favorateList.size();
    }

    @Override public Object getItem(int position) {
      return favorateList.get(position);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (null == convertView) {
        convertView = getLayoutInflater().inflate(R.layout.favorite_item_view, null);
        holder = new ViewHolder();
        holder.mFavorateIcon = (ImageView) convertView.findViewById(R.id.favorate_icon);
        holder.mFavorateLabel = (TextView) convertView.findViewById(R.id.favorate_label);
        holder.mFavorateSelect = (CheckBox) convertView.findViewById(R.id.select_favorate);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      // Clears the recycled cell's image before the new one loads, so a cell without a background
      // shows nothing rather than another community's picture.
      holder.mFavorateIcon.setImageBitmap(null);
      final CommunityResult.CommunityItem communityItem = favorateList.get(position);
      if (!TextUtils.isEmpty(communityItem.regBackground)) {
        ImageLoader.getInstance().displayImage(IOUtils.getAbsoluteUrl(communityItem.regBackground), holder.mFavorateIcon);
      } else {
        holder.mFavorateIcon.setImageBitmap(null);
      }
      Locale locale = getResources().getConfiguration().locale;
      // Any locale whose language code ends in "zh" shows the Chinese name; every other locale
      // shows the English name.
      if (locale.getLanguage().endsWith("zh")) {
        holder.mFavorateLabel.setText(communityItem.cnName);
      } else {
        holder.mFavorateLabel.setText(communityItem.enName);
      }

      // The old listener is removed before setChecked, otherwise restoring a recycled cell's state
      // would fire it and change the selection of the community that cell showed before.
      holder.mFavorateSelect.setOnCheckedChangeListener(null);
      holder.mFavorateSelect.setChecked(selectedFavorite.contains(communityItem.communityId));
      holder.mFavorateSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          if (isChecked) {
            selectedFavorite.add(communityItem.communityId);
          } else {
            selectedFavorite.remove(communityItem.communityId);
          }
        }
      });
      return convertView;
    }
  }

  /**
   * Joins the selected ids with commas in the set's iteration order, for example {3, 7} gives
   * "3,7"; an empty selection gives "".
   */
  private String getCommunityIds() {
    StringBuilder builder = new StringBuilder();
    for (Integer id : selectedFavorite) {
      builder.append(id).append(",");
    }
    // Drops the trailing comma, but only when at least one id was appended.
    if (!TextUtils.isEmpty(builder)) builder.deleteCharAt(builder.length() - 1);
    return builder.toString();
  }

  private class ViewHolder {
    ImageView mFavorateIcon;
    TextView mFavorateLabel;
    CheckBox mFavorateSelect;
  }
}
