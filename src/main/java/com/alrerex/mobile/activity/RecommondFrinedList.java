/*
 * Shows one of two friend lists, chosen by the "which" intent extra. With "search", it shows a
 * phone-number search form, and the single user returned by the "searchUserByMobilephone" network
 * call becomes the only row. With any other value, it shows the stored friend requests, which a
 * background task loads from FriendDao, plus a header button that deletes them all. Both modes
 * write to mFriendsList, which the inner adapter reads directly, so every change is followed by
 * notifyDataSetChanged. Each row's add button calls "addFriend" and, on success, stores the
 * returned friend and updates static FriendDao counters; tapping an avatar opens that person's
 * home page.
 */
package com.alrerex.mobile.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.Friend;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO.FriendVO;
import com.alrerex.mobile.dataprovider.entity.FriendSeachResult;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.FriendDao;
import com.alrerex.mobile.uicompoent.fragment.LxFriendFragment;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.UserInfoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RecommondFrinedList extends LxBaseActivity {

  private ListView listView;
  private RecommondAdapter adapter;
  private FriendDao friendDao;

  private View loadingDlg;
  private TextView tv_head_right_tv;
  private View mSearchContainer;
  private Button mSelectCountry;
  private EditText mEnterTelNum;
  private View mEmptyView;

  /**
   * Country sent with the search request and used to preselect the picker; it is assigned only in
   * search mode, and onActivityResult replaces it.
   */
  private AppInfoUtil.CountryInfo mCurrCountryInfo;

  public static final int REQUEST_SELECT_COUNTRY = 0;
  private static final String TAG = RecommondFrinedList.class.getSimpleName();

  /**
   * Backing list for the adapter. Request mode replaces the whole reference with the loaded list;
   * search mode clears it and adds the one result.
   */
  private List<FriendVO> mFriendsList = new ArrayList<FriendVO>();

  /**
   * Mode read from the "which" extra in initViews, which must run before requestRecommandFriend
   * reads it; "search" selects the search form.
   */
  private String type = "";

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.recommond_friend_list);
    initViews();
    requestRecommandFriend();//这个方法获取的是本地数据库内容
    // Only the static fields are written here (AddFriendMenuActivity.show and
    // LxFriendFragment.change set to false); the instances created are not kept.
    new AddFriendMenuActivity();
    AddFriendMenuActivity.show = false;
    new LxFriendFragment();
    LxFriendFragment.change = false;
  }

  @SuppressLint("ResourceAsColor") private void initViews() {
    type = getIntent().getStringExtra("which");
    adapter = new RecommondAdapter();
    listView = (ListView) findViewById(R.id.recommond_list);
    listView.setAdapter(adapter);
    loadingDlg = findViewById(R.id.loading_view);
    mEmptyView = findViewById(R.id.empty_view);
    loadingDlg.setVisibility(View.GONE);
    TextView leftViewTitle = (TextView) findViewById(R.id.tv_head_left_button);
    tv_head_right_tv = (TextView) findViewById(R.id.tv_head_right_button);
    TextView centerTextView = (TextView) findViewById(R.id.tv_head_textView);
    mSearchContainer = findViewById(R.id.search_contaoiner);
    mSelectCountry = (Button) findViewById(R.id.select_country);
    mEnterTelNum = (EditText) findViewById(R.id.enter_tel);
    if (type.equals("search")) { //根据电话号码搜索朋友
      mSearchContainer.setVisibility(View.VISIBLE);
      tv_head_right_tv.setTextColor(getResources().getColorStateList(R.color.color_search_bg_selector));
      centerTextView.setText(R.string.label_recommand_phone);
      tv_head_right_tv.setVisibility(View.VISIBLE);
      tv_head_right_tv.setText(R.string.label_search);
      leftViewTitle.setVisibility(View.INVISIBLE);
      mSelectCountry.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          Intent intent = new Intent(RecommondFrinedList.this, CountrySelectActivity.class);
          // The current country's index lets the picker preselect it; onActivityResult reads the
          // chosen index back under the same key.
          intent.putExtra("key_curr_country_index",
              AppInfoUtil.getCountryIndexFromCode(mCurrCountryInfo.mCountryCode));
          startActivityForResult(intent, REQUEST_SELECT_COUNTRY);
        }
      });
      // The listener above reads mCurrCountryInfo only when clicked, so assigning it after
      // installing the listener still happens before any click.
      mCurrCountryInfo = AppInfoUtil.getCurrCountry(getApplicationContext());
      mSelectCountry.setText(mCurrCountryInfo.getDisplayName());

      tv_head_right_tv.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          // The request is sent only when checkSearchKey accepts the typed number.
          if (checkSearchKey()) searchFriendByTelNum();//当用户点击搜索按钮时，调用这个方法向服务器发起请求，根据电话号码、国家信息搜索好友（好友可能存在，也可能不存在）
        }
      });
    } else { //好友请求(要加我为好友的人)列表
      mSearchContainer.setVisibility(View.GONE);
      centerTextView.setText(R.string.label_request_fri);
      tv_head_right_tv.setBackgroundResource(R.drawable.lx_icon_nomal_clean_selector);
      tv_head_right_tv.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          dialog();
          // The clear button hides itself as soon as the dialog opens, whether the user then
          // confirms or cancels.
          tv_head_right_tv.setVisibility(View.GONE);
        }
      });
      leftViewTitle.setBackgroundResource(R.drawable.lx_icon_nomal_back_selector);
      leftViewTitle.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          finish();
        }
      });
    }
  }

  /**
   * Confirming deletes the stored request rows and empties the list. friendDao is assigned by the
   * loading task in requestRecommandFriend, or here if that task has not assigned it yet.
   */
  protected void dialog() {
    AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
    mBuilder.setTitle(R.string.all_empty);
    mBuilder.setMessage(R.string.Whether_empty_buddy_list);
    mBuilder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        if (friendDao == null) {
          friendDao = (FriendDao) DaoFactory.createInstance(getBaseContext(), DaoFactory.DaoType.FRIEND_DAO);
        }
        friendDao.deleteRequestFriend();
        // Removing the list from itself empties it in place, so the adapter keeps reading the same
        // instance.
        mFriendsList.removeAll(mFriendsList);
        adapter.notifyDataSetChanged();
      }
    });
    mBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    mBuilder.create().show();
  }

  /**
   * 从本地数据库加载好友请求列表
   */
  private void requestRecommandFriend() {
    // Search mode loads nothing here; its list stays empty until a search succeeds.
    if (!type.equals("search")) {
      loadingDlg.setVisibility(View.VISIBLE);
      new AsyncTask<Void, Void, List<FriendVO>>() {
        @Override protected List<FriendVO> doInBackground(Void... params) {
          // The DAO lookup and query run off the main thread. onPostExecute puts the result in
          // mFriendsList, and the adapter reads that field, so notifyDataSetChanged picks it
          // up.
          friendDao = (FriendDao) DaoFactory.createInstance(getBaseContext(), DaoFactory.DaoType.FRIEND_DAO);
          return friendDao.getRequestFriend();
        }

        @Override protected void onPostExecute(List<FriendVO> result) {
          super.onPostExecute(result);
          // Swapping the reference is enough because the adapter's getCount and getItem read this
          // field on each call.
          mFriendsList = result;
          loadingDlg.setVisibility(View.GONE);
          // With no stored requests there is nothing to clear, so the clear button is hidden and
          // the empty view plus a toast replace the list.
          if (mFriendsList.size() <= 0) {
            tv_head_right_tv.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
            toast(R.string.msg_no_request_fri);
          } else {
            mEmptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
          }
        }
      }.execute();
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The returned index is applied only when it lies in 0..size-1 of the country list; an
    // out-of-range value leaves the current country unchanged.
    if (resultCode == RESULT_OK && requestCode == REQUEST_SELECT_COUNTRY) {
      if (data.getExtras().containsKey("key_curr_country_index")) {
        int index = data.getIntExtra("key_curr_country_index", 0);
        List<AppInfoUtil.CountryInfo> countryInfos = AppInfoUtil.getCountryInfos(RecommondFrinedList.this);
        if (countryInfos.size() > index && index >= 0) {
          mCurrCountryInfo = countryInfos.get(index);
          mSelectCountry.setText(mCurrCountryInfo.getDisplayName());
        }
      }
    }
  }

  private void searchFriendByTelNum() {
    loadingDlg.setVisibility(View.VISIBLE);
    // Clearing before the call removes the previous result while the new search loads, so at most
    // one found user is ever listed.
    if (null != mFriendsList) {
      mFriendsList.clear();
      adapter.notifyDataSetChanged();
    }
    // Captured as final so the callback can store the searched number on the result row.
    final String searchKey = mEnterTelNum.getText().toString().trim();
    RequestParams params = new RequestParams(getBaseContext());
    params.put("v", "1.0");
    params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
    params.put("tel", searchKey);
    params.put("countrycode", String.valueOf(mCurrCountryInfo.mCountryCode));
    WhisperDataPrivoder.executeNetworkApi("searchUserByMobilephone", params, new ResponseListener() {
      @Override public void onResponse(ResponseResult result) {
        loadingDlg.setVisibility(View.GONE);
        // Only status 2000 builds a row; any other status shows the not-found toast.
        if (2000 == result.status) {
          FriendSeachResult res = (FriendSeachResult) result;
          FriendVO friendVO = new FriendResultVO.FriendVO();
          friendVO.avatar = res.avatar;
          friendVO.userid = res.userid;
          friendVO.nickname = res.nickname;
          // The relation status copied here decides in initViewItemStatus whether the add button
          // reads as already-friend and is disabled.
          friendVO.setRelationStatus(res.relationStatus);
          friendVO.mobilephone = searchKey;
          friendVO.countrycode = String.valueOf(mCurrCountryInfo.mCountryCode);
          mFriendsList.add(friendVO);
          if (null != mFriendsList && mFriendsList.size() <= 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
            toast(R.string.label_fri_not_found);
          } else {
            mEmptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
          }
          adapter.notifyDataSetChanged();//找到结果后，在列表中展示找到的好友
        } else {
          toast(R.string.label_fri_not_found);
        }
      }

      @Override public void onFailure(int statusCode, String detailMessage) {
        loadingDlg.setVisibility(View.GONE);
        toast(R.string.label_search_fri_err);
      }
    });
  }

  /**
   * Accepts only non-empty, digits-only text after trimming, and toasts the reason on rejection.
   * For example, " 13800 " passes, while "+86138" fails on the '+'.
   */
  private boolean checkSearchKey() {
    boolean isValid = false;
    String searchKey = mEnterTelNum.getText().toString().trim();
    if (TextUtils.isEmpty(searchKey)) {
      Toast.makeText(getApplicationContext(), R.string.msg_tel_empty, Toast.LENGTH_LONG).show();
    } else if (!TextUtils.isDigitsOnly(searchKey)) {
      Toast.makeText(getApplicationContext(), getString(R.string.phone_number_error), Toast.LENGTH_LONG).show();
    } else {
      isValid = true;
    }
    return isValid;
  }

  /**
   * Reads mFriendsList from the enclosing activity rather than holding its own copy, so both list
   * replacement and in-place changes show after notifyDataSetChanged.
   */
  class RecommondAdapter extends BaseAdapter {

    /**
     * Set by getView for the row being bound just before it calls initViewItemStatus, which reads
     * it; the two calls must stay in that order.
     */
    private ViewHolder holder;

    private LayoutInflater inflater = LayoutInflater.from(RecommondFrinedList.this);

    public RecommondAdapter() {
    }

    @Override public int getCount() {
      return mFriendsList.size();
    }

    @Override public FriendVO getItem(int position) {
      return mFriendsList.get(position);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    public void setList(List<Friend> list) {
      notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A recycled row already carries its ViewHolder in its tag, so inflation and view lookups
      // happen only for new rows.
      if (null == convertView) {
        holder = new ViewHolder();
        convertView = inflater.inflate(R.layout.recommond_friend_item, null);
        holder.thum = (ImageView) convertView.findViewById(R.id.fd_header);
        holder.nickNameTextview = (TextView) convertView.findViewById(R.id.fd_nick);
        holder.addfriend = (Button) convertView.findViewById(R.id.add_btn);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      // 初始化数据
      initViewItemStatus(getItem(position));

      return convertView;
    }

    private class ViewHolder {
      ImageView thum;
      TextView nickNameTextview;
      Button addfriend;
    }

    /**
     * Binds one friend to the row views held in holder and installs fresh click listeners,
     * replacing any left over from the row's previous use.
     */
    private void initViewItemStatus(final FriendVO friend) {
      holder.nickNameTextview.setText(friend.getNickname());
      // The default avatar is set first so a recycled row never shows the previous person's image
      // while the loader fetches the new one.
      holder.thum.setImageResource(R.drawable.defaultavatar);
      if (!TextUtils.isEmpty(friend.avatar)) {
        ImageLoader.getInstance().displayImage(IOUtils.getAbsoluteUrl(friend.avatar), holder.thum);
      } else
        holder.thum.setImageResource(R.drawable.defaultavatar);

      // Hides the add button when the typed number equals the user's own number, so users cannot
      // add themselves from a search.
      if (UserInfoUtil.getTelNum(getBaseContext()).equals(mEnterTelNum.getText().toString().trim())) {
        holder.addfriend.setVisibility(View.INVISIBLE);
      } else {
        holder.addfriend.setVisibility(View.VISIBLE);
      }
      String ralation = friend.getRelationStatus();
      // A relation status starting with "1" shows the already-friend label and disables the
      // button. For example, "1" or "10" disables it, while null, "" or "0" leaves adding enabled.
      if (!TextUtils.isEmpty(ralation) && ralation.startsWith("1")) {
        holder.addfriend.setText(R.string.label_already_fri);
        holder.addfriend.setEnabled(false);
      } else {
        holder.addfriend.setText(R.string.label_add_fri);
        holder.addfriend.setEnabled(true);
      }
      holder.thum.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          Intent intent = new Intent(RecommondFrinedList.this, SomeOneHomePageActivity.class);
          intent.putExtra("someoneId", friend.getUserid());
          intent.putExtra("someoneNickName", friend.getNickname());
          intent.putExtra("someoneAvatar", friend.getAvatar());
          intent.putExtra("sipDomain", friend.getSipDomain());
          intent.putExtra("countryCode", friend.getCountrycode());
          intent.putExtra("mobilePhone", friend.getMobilephone());
          intent.putExtra("sex", friend.getSex());
          intent.putExtra("district", friend.getDistrict());
          intent.putExtra("relationStatus", friend.getRelationStatus());
          startActivity(intent);
        }
      });
      holder.addfriend.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          requestAddFri(friend, "2");
        }
      });
    }
  }

  /**
   * Sends an add-friend request for the given row. On status 2000 it updates that row's relation
   * in place so the re-rendered button reflects it, and stores the returned friend locally.
   */
  private void requestAddFri(FriendResultVO.FriendVO friendVO, String sourceFrom) {
    loadingDlg.setVisibility(View.VISIBLE);
    RequestParams params = new RequestParams(getBaseContext());
    params.put("v", "1.0");
    params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
    params.put("frdid", friendVO.getUserid());
    params.put("sourcefrom", sourceFrom);
    WhisperDataPrivoder.executeNetworkApi("addFriend", params, new ResponseListener() {
      @Override public void onResponse(ResponseResult result) {
        loadingDlg.setVisibility(View.GONE);
        if (2000 == result.status) {
          toast(R.string.msg_add_fri_ok);
          // The response is itself the friend record; copying its relation status into the row
          // object is what changes that row's button on the next getView.
          FriendVO friendVo = (FriendVO) result;
          friendVO.setRelationStatus(friendVo.getRelationStatus());
          FriendDao friendDao = (FriendDao) DaoFactory.createInstance(getBaseContext(), DaoFactory.DaoType.FRIEND_DAO);
          friendDao.addFriend(friendVo);
          UserInfoUtil.setFriendStatusChanged(true, getBaseContext());
          adapter.notifyDataSetChanged();
          // Compares the current request count with the static FriendDao.size and raises
          // ADD_FRIEND_FLAG only if the count grew. For example, size 3 and a new count of 4 set
          // the flag to true and size to 4; an equal or smaller count sets it to false.
          int testInt = friendDao.getRequestFriend().size();
          if (FriendDao.size < testInt) {
            FriendDao.ADD_FRIEND_FLAG = true;
          } else {
            FriendDao.ADD_FRIEND_FLAG = false;
          }
          FriendDao.size = testInt;
        }
      }

      // Network failure hides the loading view and toasts; a response with a status other than
      // 2000 only hides the loading view.
      @Override public void onFailure(int statusCode, String detailMessage) {
        loadingDlg.setVisibility(View.GONE);
        toast(R.string.msg_add_fri_err);
      }
    });
  }
}
