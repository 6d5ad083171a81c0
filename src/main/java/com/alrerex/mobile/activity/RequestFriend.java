/*
 * Shows the friend requests stored on the device, or, when the "which" extra is "search", lets the
 * user look up other users by keyword through the network API and add them. onCreate finds the
 * views, wires the listeners and, outside search mode, reads the stored requests on a background
 * thread before handing them to the UI thread. RequestAdapter draws mFriendsList and binds each
 * row's avatar, ignore and add actions. That list field is shared by the adapter, the loader and
 * every click and result handler, so the code that changes it then calls notifyDataSetChanged or
 * hides the list. Clearing all requests goes through a confirm dialog whose answer arrives in
 * onActivityResult, as does the result of the add-friend screen opened from a search row with
 * request code 90.
 */
package com.alrerex.mobile.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.account.client.User;
import com.alrerex.mobile.account.platform.ContactManager;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.Friend;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO.FriendVO;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.FriendDao;
import com.alrerex.mobile.dataprovider.storage.db.dao.RequestFriendDao;
import com.alrerex.mobile.dataprovider.xmpp.android.VICMessageNotification;
import com.alrerex.mobile.uicompoent.fragment.LxFriendFragment;
import com.alrerex.mobile.util.AddFriendUtil;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.PrivateSettingUtils;
import com.alrerex.mobile.util.UserInfoUtil;
import com.alrerex.mobile.util.UserSmallAvatar;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class RequestFriend extends LxBaseActivity
{
    private ListView listView;

    private RequestAdapter adapter;

    /**
     * Rows shown by RequestAdapter, which reads this field on every call. The stored-request
     * loader swaps in a new list object, while search, ignore, clear-all and the add-screen result
     * change the current one in place.
     */
    private List<FriendVO> mFriendsList = new ArrayList<FriendVO>();

    private View loadingDlg;

    private View mSearchContainer;

    /**
     * Screen mode read from the "which" extra in initViews. A missing extra becomes an empty
     * string, so the field is never null afterwards and the request-list mode is the default.
     */
    private String type = "";

    private EditText mSearchEdit;

    private View mEmptyView;

    /**
     * The only "which" value that selects search mode; any other value, or none, shows the stored
     * requests.
     */
    public static final String ACTIVITY_TYPE_SEARCH = "search";

    @InjectView(R.id.whisper_mainactivity_top_center_tv)
    private TextView centerTitleTv;

    @InjectView(R.id.whisper_mainactivity_top_left_iv)
    private ImageView topLeftIv;

    @InjectView(R.id.whisper_mainactivity_top_right_iv)
    private ImageView topRightIv;

    @InjectView(R.id.top_layout_left_view)
    private View leftFunctionView;

    @InjectView(R.id.top_layout_right_view)
    private View rightFunctionView;

    @InjectView(R.id.top_tips_tv)
    private TextView topTipsTv;
    
    @InjectView(R.id.top_tips_layout)
    private View topTipsLayout;

    public static final int REQUEST_SELECT_COUNTRY = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // initViews must run before addListeners, which attaches listeners to the views it finds,
        // and before requestRecommandFriend, which reads the type it sets. The three static flags
        // owned by other classes are cleared once the screen opens.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.recommond_friend_list);
        initViews();
        addListeners();
        requestRecommandFriend();
        AddFriendMenuActivity.show = false;
        LxFriendFragment.change = false ;
        UserInfoUtil.setShowTotalNewFriendFlag(false) ;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a loading view left visible by the add button is
        // hidden again, for example after the add screen is closed without a result. The
        // friend-request notification is cancelled because the requests are now in view.
        loadingDlg.setVisibility(View.GONE);
        NotificationManager mNotificationManager = (NotificationManager) this
                .getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(VICMessageNotification.REQUEST_FRIEND_NOTIFICATION_ID);
    }
    
    private void addListeners() {
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RequestFriend.this,PersonalInformation.class);
                // The click position counts list header views, so they are subtracted to index
                // mFriendsList; with one header, position 1 maps to item 0.
                intent.putExtra("uid", mFriendsList.get(position - listView.getHeaderViewsCount()).getUserid());
                startActivity(intent);
            }
        });
        
        mSearchEdit.setOnEditorActionListener(new OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // When offline, true is returned to consume the search action. Otherwise false is
                // returned even after a search runs, so the editor still applies its default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(!AlrerexUtil.isNetworkAvailable(RequestFriend.this)){
                        showNetWorkErrHintView() ;
                        return true ;
                    }
                    if (checkSearchKey()) {
                        searchFriendByKeyWords();
                    }
                    return false;
                }
                return false;
            }
        }) ;
        
        // Both top-bar views share mClickListener, which dispatches on the view id.
        leftFunctionView.setOnClickListener(mClickListener) ;
        rightFunctionView.setOnClickListener(mClickListener) ;
    }

    private void initViews()
    {
        UserInfoUtil.setRequestCountTvVisible(false);
        Intent intent = getIntent();
        type = intent.getStringExtra("which");
        if (type == null)
        {
            type = "";
        }
        adapter = new RequestAdapter();
        listView = (ListView)findViewById(R.id.recommond_list);
        listView.setAdapter(adapter);
        
        //set scroll listener
        AlrerexUtil.setOnScrollListener(listView) ;
        loadingDlg = findViewById(R.id.loading_view);
        mEmptyView = findViewById(R.id.empty_view);
        loadingDlg.setVisibility(View.GONE);

        mSearchContainer = findViewById(R.id.search_contaoiner);
        mSearchEdit = (EditText)findViewById(R.id.enter_tel);
        // Called once, after the views are found, because it changes the search container and the
        // top-bar images.
        setupViewByType(type);
    }

    private void setupViewByType(String type)
    {
        // Search mode shows the keyword box and puts a search icon on the right button. Any other
        // mode hides the box and uses the clean icon, which opens the clear-all dialog.
        if (ACTIVITY_TYPE_SEARCH.equals(type))
        {
            mSearchContainer.setVisibility(View.VISIBLE);
            centerTitleTv.setText(R.string.label_search_frd);
            topRightIv.setImageResource(R.drawable.lx_icon_search); 
            topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
        }
        else
        {
            mSearchContainer.setVisibility(View.GONE);
            centerTitleTv.setText(R.string.label_request_fri);
            topRightIv.setImageResource(R.drawable.lx_icon_nomal_clean_selector);
            topLeftIv.setImageResource(R.drawable.lx_btn_back_normal) ;
        }
    }

    /**
     * The left view always closes the screen. The right view's action depends on type, which is
     * resolved in setClickByType.
     */
    OnClickListener mClickListener = new OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.top_layout_left_view:
                        finish() ;
                        break ;
                    
                    case R.id.top_layout_right_view:
                        setClickByType(type);
                        break ;
                    default:
                        break;
                }
            }
    };

    protected void setClickByType(String type)
    {
        // type is never null here because initViews replaces a missing extra with an empty string.
        // In search mode the right button runs the same network and empty-key checks as the
        // keyboard search action.
        if (type.equals(ACTIVITY_TYPE_SEARCH)) {
            if(!AlrerexUtil.isNetworkAvailable(RequestFriend.this)){
                showNetWorkErrHintView() ;
                return ;
            }
            boolean isTelValid = checkSearchKey();
            if (isTelValid)
            {
                searchFriendByKeyWords();
            }
        }
        else
        {
            dialog();
        }
    }

    private void showNetWorkErrHintView() {
        // The hint bar is shown for 2000 ms and then dismissed by the utility.
        topTipsLayout.setVisibility(View.VISIBLE) ;
        topTipsTv.setText(getString(R.string.network_error_hint_text));
        AlrerexUtil.dismissHintAfterTime(topTipsLayout, 2000) ;
    }

    protected void dialog()
    {
        AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
        mInfo.title = getString(R.string.clear_frd_req_title);
        mInfo.content = getString(R.string.clear_frd_req_tips);
        mInfo.positiveButton = getString(R.string.ok);
        mInfo.negativeButton = getString(R.string.cancel);
        // The request code must match the branch in onActivityResult that clears all stored
        // requests.
        mInfo.requestCode = AlertDialogManager.DialogInfo.REQUEST_CODE_DELETE;
        mInfo.callBackclass = getClass();
        AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);
    }

    /**
     * Loads stored requests only outside search mode; search results come from
     * searchFriendByKeyWords instead. The DAO is read on a background thread so the UI thread is
     * not blocked.
     */
    private void requestRecommandFriend()
    {
        if (!type.equals(ACTIVITY_TYPE_SEARCH))
        {
            loadingDlg.setVisibility(View.VISIBLE);
            Application.getInstance().runInBackground(new Runnable()
            {
                public void run()
                {
                    RequestFriendDao requestFriendDao = (RequestFriendDao)DaoFactory.createInstance(
                            getBaseContext(), DaoFactory.DaoType.REQUEST_FRIEND_DAO);
                    // The list object is replaced rather than filled, on the UI thread. It works
                    // because the adapter reads the mFriendsList field on each call. Views are
                    // touched only in the posted UI-thread runnable.
                    final List<FriendVO> loadedList = requestFriendDao.getRequestFriendList();
                    Application.getInstance().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mFriendsList = loadedList;
                            loadingDlg.setVisibility(View.GONE);
                            // With no stored requests, the clean button is hidden because there is
                            // nothing to clear, and the empty view and a toast replace the list.
                            if (mFriendsList.size() == 0)
                            {
                                rightFunctionView.setVisibility(View.GONE);
                                mEmptyView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                                toast(R.string.msg_no_request_fri);
                            }
                            else
                            {
                                mEmptyView.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK results are handled; a cancelled dialog or add screen leaves the list
        // untouched.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == AlertDialogManager.DialogInfo.REQUEST_CODE_DELETE)
            {
                loadingDlg.setVisibility(View.VISIBLE);
                RequestFriendDao requestFriendDao = (RequestFriendDao)DaoFactory.createInstance(
                        getBaseContext(), DaoFactory.DaoType.REQUEST_FRIEND_DAO);
                // The stored requests are deleted synchronously on the UI thread before the
                // in-memory list is emptied, so both stay in step.
                requestFriendDao.clearRequestFriend();
                mFriendsList.clear();
                adapter.notifyDataSetChanged();
                rightFunctionView.setVisibility(View.GONE);
                loadingDlg.setVisibility(View.GONE);
            }
            else if (requestCode == 90)
            {
                loadingDlg.setVisibility(View.GONE);
                FriendVO mFriendVO = (FriendVO)data.getSerializableExtra("friendvo_tag");
                mFriendsList.remove(mFriendVO);
                adapter.notifyDataSetChanged();
                // Without the "testInt" extra the count is 0. ADD_FRIEND_FLAG becomes true only
                // when the new count is above the shared FriendDao.size: size 3 with testInt 4
                // gives true, and testInt 3 gives false. The size is then updated to the new
                // count.
                int testInt = data.getIntExtra("testInt", 0);
                if (FriendDao.size < testInt)
                {
                    FriendDao.ADD_FRIEND_FLAG = true;
                }
                else
                {
                    FriendDao.ADD_FRIEND_FLAG = false;
                }
                FriendDao.size = testInt;
            }
        }
    }

    /**
     * Adapter over mFriendsList. It keeps no copy of the data, so it needs no update method beyond
     * notifyDataSetChanged.
     */
    class RequestAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;

        /**
         * Shared between getView and initViewItemStatus. getView must set it just before the bind
         * reads it, so the two calls stay paired on the UI thread.
         */
        private ViewHolder holder;

        public RequestAdapter()
        {
            inflater = LayoutInflater.from(RequestFriend.this);
        }

        @Override
        public int getCount()
        {
            return mFriendsList.size();
        }

        @Override
        public FriendVO getItem(int position)
        {
            return mFriendsList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Row ids are just positions, so they change whenever rows are removed.
            return position;
        }

        public void setList(List<Friend> list)
        {
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Views are recycled. addFrdBg is captured once from the freshly inflated layout so it
            // can be restored after the already-friend branch clears the background.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.recommond_friend_item, null);
                holder.thum = (ImageView)convertView.findViewById(R.id.fd_header);
                holder.nickNameTextview = (TextView)convertView.findViewById(R.id.fd_nick);
                holder.addfriend = (TextView)convertView.findViewById(R.id.add_btn);
                holder.addFrdIv = (ImageView)convertView.findViewById(R.id.add_frd_iv);
                holder.addFrdLayout = convertView.findViewById(R.id.add_frd_layout);
                holder.addFrdBg = holder.addFrdLayout.getBackground();
                holder.ignoreTv = (TextView)convertView.findViewById(R.id.ignore_btn);
                holder.requestMsgTv = (TextView)convertView.findViewById(R.id.fd_relation);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            initViewItemStatus(getItem(position));
            return convertView;
        }

        /**
         * Because rows are reused, every branch sets the text, visibility and background it
         * depends on. For example, a row that showed "already friend" with no background gets
         * addFrdBg and a visible ignore button back when it is rebound to a non-friend.
         */
        private void initViewItemStatus(final FriendVO friend)
        {
            holder.nickNameTextview.setText(friend.getNickname());
            if (!TextUtils.isEmpty(friend.getMessage()))
            {
                holder.requestMsgTv.setText(friend.getMessage());
            }
            else
            {
                // Clears the message left by the row's previous occupant.
                holder.requestMsgTv.setText("");
            }
            UserSmallAvatar.setUserSmallAvatar(holder.thum, friend);
            // Hides the add control when the search text equals the user's own phone number. The
            // current-user check below can still override this with GONE.
            if (UserInfoUtil.getTelNum(getBaseContext()).equals(
                    mSearchEdit.getText().toString().trim()))
            {
                holder.addFrdLayout.setVisibility(View.INVISIBLE);
            }
            else
            {
                holder.addFrdLayout.setVisibility(View.VISIBLE);
            }

            String ralation = friend.getRelationStatus();
            // The current user is checked first, so their own row never offers add or ignore,
            // whatever the relation status says.
            if (PrivateSettingUtils.isTheCurrentUser(friend.getUserid(), RequestFriend.this))
            {
                holder.addFrdLayout.setVisibility(View.GONE);
                holder.ignoreTv.setVisibility(View.GONE);
            }
            else if (AddFriendUtil.isFriend(ralation))
            {
                holder.addfriend.setText(R.string.label_already_fri);
                holder.addFrdLayout.setBackgroundDrawable(null);
                holder.addFrdIv.setVisibility(View.GONE);
                holder.addfriend.setEnabled(false);
                // Already-friend rows get green, disabled text with no button background or icon,
                // so they read as a status rather than a button.
                holder.addfriend.setTextColor(Color.rgb(24, 139, 68));
                holder.ignoreTv.setVisibility(View.GONE);
            }
            else
            {
                holder.addfriend.setText(R.string.label_add_friss);
                holder.addFrdLayout.setBackgroundDrawable(holder.addFrdBg);
                holder.addfriend.setEnabled(true);
                holder.addFrdIv.setVisibility(View.VISIBLE);
                holder.addfriend.setTextColor(getResources().getColor(R.color.text_white));
                holder.ignoreTv.setVisibility(View.VISIBLE);
            }
            // Listeners are attached again on every bind so that each one captures this row's
            // friend instead of the friend from an earlier use of the view. Tapping one's own
            // avatar does nothing.
            holder.thum.setOnClickListener(new OnClickListener()
            {
                public void onClick(View v)
                {
                    if (!friend.getUserid().equals(UserInfoUtil.getUserId(getBaseContext())))
                    {
                        Intent mIntent = new Intent(RequestFriend.this, PersonalInformation.class);
                        mIntent.putExtra("uid", friend.getUserid());
                        startActivity(mIntent);
                    }
                }
            });

            holder.ignoreTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignoring works only on local data: the request is deleted from the request
                    // DAO and from the list, and no network call is made.
                    DaoFactory.getRequestFriendDao().deleteFriend(friend.getUserid());
                    mFriendsList.remove(friend);
                    adapter.notifyDataSetChanged();
                }
            });
            
            holder.addfriend.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The loading view stays up until a response or result arrives. In search mode
                    // the add screen opens with code 90 and onActivityResult finishes the job; in
                    // request mode addFriend is called directly with sourcefrom "2".
                    loadingDlg.setVisibility(View.VISIBLE);
                    if (type.equals(ACTIVITY_TYPE_SEARCH))
                    {
                        Intent mIntent = new Intent(RequestFriend.this,
                                RequestAddFriendActivity.class);
                        mIntent.putExtra("friendvo_tag", friend);
                        startActivityForResult(mIntent, 90);
                    }
                    else
                    {
                        requestAddFri(friend, "2");
                    }
                }
            });
        }

        private class ViewHolder
        {
            ImageView thum;

            TextView nickNameTextview;

            TextView addfriend;

            TextView ignoreTv;

            TextView requestMsgTv;

            ImageView addFrdIv;

            View addFrdLayout;

            Drawable addFrdBg;
        }
    }

    private void searchFriendByKeyWords()
    {
        // Earlier results are cleared before the request is sent, so the list is empty while the
        // search runs.
        loadingDlg.setVisibility(View.VISIBLE);
        if (mFriendsList != null)
        {
            // Earlier results are cleared first, so the list is empty while the search runs.
            mFriendsList.clear();
            adapter.notifyDataSetChanged();
        }
        // Trimmed the same way as in checkSearchKey, so only input that passed that check is sent.
        String searchKey = mSearchEdit.getText().toString().trim();
        RequestParams params = new RequestParams(getBaseContext());
        params.put("v", "2.2");
        params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
        params.put("keyword", searchKey);
        WhisperDataPrivoder.executeNetworkApi(
                "searchUserByKeyword", params,
                new ResponseListener()
                {
                    @Override
                    public void onResponse(ResponseResult result)
                    {
                        loadingDlg.setVisibility(View.GONE);
                        // Only status 2000 reaches the result branch; any other status shows the
                        // not-found dialog built below.
                        if (2000 == result.status)
                        {
                            FriendResultVO res = (FriendResultVO)result;
                            mFriendsList.clear();

                            // Items are read only when total is positive. A total of 0 leaves the
                            // list empty, which shows the empty view and the not-found toast.
                            if (res.total > 0)
                            {
                                List<FriendVO> mFriendVOs = res.items.getItems();
                                mFriendsList.addAll(mFriendVOs);
                            }
                            if (mFriendsList == null || mFriendsList.size() == 0)
                            {
                                mEmptyView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.INVISIBLE);
                                toast(R.string.label_fri_not_found);
                            }
                            else
                            {
                                mEmptyView.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        else
                        {
                            AlertDialogManager.DialogInfo mDialogInfo = buildDialogInfo();
                            AlertDialogManager.showConfirmOrCancelDialog(RequestFriend.this,
                                    mDialogInfo);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String detailMessage)
                    {
                        // A transport failure shows only a toast; the cleared list and the
                        // empty-view state stay as they were.
                        loadingDlg.setVisibility(View.GONE);
                        toast(R.string.label_search_fri_err);
                    }
                });
    }

    /**
     * The dialog has just one button and no request code, so it only informs the user and does not
     * go through the clear-all branch of onActivityResult.
     */
    private AlertDialogManager.DialogInfo buildDialogInfo()
    {
        AlertDialogManager.DialogInfo mDialogInfo = new AlertDialogManager.DialogInfo();
        mDialogInfo.title = getString(R.string.label_fri_not_found);
        mDialogInfo.content = getString(R.string.not_found_user_tip);
        mDialogInfo.positiveButton = getString(R.string.label_ok);
        mDialogInfo.callBackclass = getClass();
        return mDialogInfo;
    }

    /**
     * Rejects keys that are empty after trimming with a long toast; for example, "  " trims to ""
     * and returns false, so no search is sent.
     */
    private boolean checkSearchKey()
    {
        boolean isValid = true;
        String searchKey = mSearchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(searchKey))
        {
            Toast.makeText(getApplicationContext(), R.string.msg_tel_empty, Toast.LENGTH_LONG)
                    .show();
            isValid = false;
        }
        return isValid;
    }

    /**
     * Sends addFriend for one row with the given source value. On success the local stores are
     * updated and the same row is redrawn.
     */
    private void requestAddFri(final FriendVO mFriendVO, String sourceFrom)
    {
        RequestParams params = new RequestParams(getBaseContext());
        params.put("v", "2.2");
        params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
        params.put("frdid", mFriendVO.getUserid());
        params.put("sourcefrom", sourceFrom);
        WhisperDataPrivoder.executeNetworkApi(
                "addFriend", params,
                new ResponseListener()
                {
                    @Override
                    public void onResponse(ResponseResult result)
                    {
                        loadingDlg.setVisibility(View.GONE);
                        if (2000 == result.status)
                        {
                            toast(R.string.msg_add_fri_ok);
                            // The response is itself the added friend. Its relation status is
                            // copied into the row's object so the next bind draws the row using
                            // the relation the server returned.
                            FriendVO friendVo = (FriendVO)result;
                            mFriendVO.setRelationStatus(friendVo.getRelationStatus());
                            FriendDao friendDao = (FriendDao)DaoFactory.createInstance(
                                    getBaseContext(), DaoFactory.DaoType.FRIEND_DAO);

                            friendDao.addFriend(friendVo);
                            // The request is removed from the request DAO but stays in
                            // mFriendsList, so the row remains visible with its updated status
                            // until the screen is reloaded.
                            DaoFactory.getRequestFriendDao().deleteFriend(mFriendVO.getUserid());
                            UserInfoUtil.setFriendStatusChanged(true, getBaseContext());
                            // The same rule as for result code 90: the flag is set only when the
                            // count from getRequestFriend is above the stored FriendDao.size, and
                            // the size is updated after the contact sync.
                            int testInt = friendDao.getRequestFriend().size();
                            if (FriendDao.size < testInt)
                            {
                                FriendDao.ADD_FRIEND_FLAG = true;
                            }
                            else
                            {
                                FriendDao.ADD_FRIEND_FLAG = false;
                            }
                            // 添加到本地联系人
                            User user = AddFriendUtil.coverToUser(friendVo);
                            ContactManager.syncContacts(Application.getContext(),
                                    UserInfoUtil.getUserName(Application.getContext()), user);
                            FriendDao.size = testInt;
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String detailMessage)
                    {
                        loadingDlg.setVisibility(View.GONE);
                        toast(R.string.msg_add_fri_err);
                    }
                });
    }
}
