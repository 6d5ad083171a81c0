/*
 * Shows the user's own friends, loaded from the local friend store on a worker thread, and lets
 * the user narrow them by nickname. Tapping a row reopens the single-chat screen addressed to that
 * friend, carrying over the forwarded "content" and "msgItem" extras. The load fills two
 * index-aligned copies of the data: growable lists that hold the rows currently shown, and fixed
 * arrays that hold every friend. Handler message 0 hides the progress bar and binds the adapter.
 * Until then the text watcher does nothing because mAdapter is null, and after that each edit
 * rebuilds the shown lists from the arrays.
 */
package com.alrerex.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.entity.Conversation;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.FriendDao;
import com.alrerex.mobile.uicompoent.adpter.ForwardToOtherAdapter;
import com.alrerex.mobile.util.AddFriendUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <Strong>功能描述:</Strong><br />
 * 转发给他人
 */
public class ForwardToOthersActivity extends Activity {

    public static String frienduserid = "";
    private ListView mListView;
    private ForwardToOtherAdapter mAdapter;
    private EditText mEditText;
    private Handler mHandler;

    private List<FriendResultVO.FriendVO> friendVOs;
    /**
     * Full index-aligned copies of friendVOs, each value passed through + "" so a null field
     * becomes the text "null"; they are assigned once in initData and never trimmed, which lets
     * search rebuild any subset from them.
     */
    String[] listPhoneNameTest, listPhoneNumTest, listUserIdTest, listAvatarTest;
    private String content;
    private Conversation mConversation;
    private long conversationid;
    private String friendusername = "";

    /**
     * Index-aligned visible rows: entry i of each list describes the same friend; the watcher
     * edits these list objects in place and then calls notifyDataSetChanged.
     */
    private List<String> listPhoneName = new ArrayList<String>();
    private List<String> listPhoneNum = new ArrayList<String>();
    private List<String> listUserId = new ArrayList<String>();
    private List<String> listAvatar = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupViews must run first because initData's handler and setupListeners both use
        // mListView and mEditText.
        setContentView(R.layout.forward_to_others_mainlayout);
        setupViews();
        initData();
        setupListeners();
    }

    private void setupListeners() {
        mEditText.addTextChangedListener(mWatcher);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int listPosition, long id) {
                // Requires a live chat screen in NewSingleChatActivity.instance; it is closed
                // before a new chat screen is started for the chosen friend.
                NewSingleChatActivity.instance.finish();
                Intent mIntent = new Intent(ForwardToOthersActivity.this, NewSingleChatActivity.class);
                content = getIntent().getStringExtra("content");
                // listPosition indexes the filtered rows, not friendVOs, hence the id lookup
                // below; e.g. with a filter showing only full indices 3 and 7, tapping row 1
                // yields the user id at index 7.
                String userId = listUserId.get(listPosition) + "";
                int position = -1;
                // Maps the tapped row back to a friend by the user id held in the same row,
                // so duplicate nicknames still resolve to the tapped friend.
                for (int i = 0; i < listUserIdTest.length; i++) {
                    if (userId.equals(listUserIdTest[i])) {
                        position = i;
                        break;
                    }
                }
                // If no friend matched, the chat starts without a target user id or name.
                if (position != -1) {
                    mIntent.putExtra("fragment2userid", friendVOs.get(position).userid);
                    mIntent.putExtra("friendusername", friendVOs.get(position).nickname);
                }
                mIntent.putExtra("content", content);
                // The message item is passed on unchanged as the same serializable extra.
                mIntent.putExtra("msgItem", getIntent().getSerializableExtra("msgItem"));
                startActivity(mIntent);
                // Closing this picker means back from the new chat does not return here.
                finish();
            }
        });
    }

    private void initData() {
        // Created on the main thread in onCreate, so handleMessage runs on the main thread where
        // the views may be touched.
        mHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 0:
                        ((ProgressBar) findViewById(R.id.loading_view)).setVisibility(View.GONE);
                        mAdapter = new ForwardToOtherAdapter(ForwardToOthersActivity.this, listPhoneName,
                                listAvatar);
                        mListView.setAdapter(mAdapter);
                        break;
                }
                super.handleMessage(msg);
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                FriendDao dao = (FriendDao) DaoFactory.createInstance(Application.getContext(), DaoFactory.DaoType.FRIEND_DAO);

                // An empty result leaves every list and array empty and binds an empty adapter.
                friendVOs = dao.getOwnFriends();
                for (int i = 0; i < friendVOs.size(); i++) {
                    listPhoneName.add(friendVOs.get(i).getNickname());
                    listPhoneNum.add(friendVOs.get(i).getMobilephone());
                    listUserId.add(friendVOs.get(i).getUserid());
                    listAvatar.add(friendVOs.get(i).getAvatarSmall());
                }

                // Arrays follow friendVOs order, so index i here matches friendVOs.get(i), which
                // the click handler relies on.
                listPhoneNameTest = new String[friendVOs.size()];
                listPhoneNumTest = new String[friendVOs.size()];
                listUserIdTest = new String[friendVOs.size()];
                listAvatarTest = new String[friendVOs.size()];

                for (int i = 0; i < friendVOs.size(); i++) {
                    listPhoneNameTest[i] = friendVOs.get(i).getNickname() + "";
                    listPhoneNumTest[i] = friendVOs.get(i).getMobilephone() + "";
                    listUserIdTest[i] = friendVOs.get(i).getUserid() + "";
                    listAvatarTest[i] = friendVOs.get(i).getAvatarSmall() + "";
                }

                // Sent only after lists and arrays are both filled; creating the adapter on
                // receipt is what enables the search watcher.
                Message msg = mHandler.obtainMessage();
                msg.what = 0;
                msg.sendToTarget();
            }
        }).start();

    }

    /**
     * Returns a new list holding only the entries whose relation status AddFriendUtil.isFriend
     * accepts, in input order; the input list is not changed.
     */
    private List<FriendResultVO.FriendVO> filterFriend(List<FriendResultVO.FriendVO> totalFriend) {
        List<FriendResultVO.FriendVO> friends = new ArrayList<FriendResultVO.FriendVO>();
        for (FriendResultVO.FriendVO fri : totalFriend) {
            String relation = fri.getRelationStatus();
            if (AddFriendUtil.isFriend(relation)) {
                friends.add(fri);
            }
        }
        return friends;
    }

    private void setupViews() {
        mListView = (ListView) findViewById(R.id.forward_friends_listView);
        mEditText = (EditText) findViewById(R.id.serarch_edit);

        TextView topTitleTv = (TextView) findViewById(R.id.tv_head_textView);
        topTitleTv.setText(getString(R.string.msg_forward));
    }

    /**
     * Each edit runs before, on, then after: the first clears the shown lists, the second refills
     * them, and the third refreshes the adapter and shows a toast when no row matched.
     */
    TextWatcher mWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mAdapter == null) {
                return;
            }
            // Clearing the text restores every friend in the original load order.
            if (s == null || s.toString().equals("")) {
                for (int i = 0; i < friendVOs.size(); i++) {
                    listPhoneName.add(listPhoneNameTest[i]);
                    listPhoneNum.add(listPhoneNumTest[i]);
                    listUserId.add(listUserIdTest[i]);
                    listAvatar.add(listAvatarTest[i]);
                }
                return;
            }
            for (int i = 0; i < friendVOs.size(); i++) {
                // Case-insensitive substring match on nickname only; e.g. typing "LI" matches
                // "Alice" because "li" occurs in "alice".
                if (listPhoneNameTest[i].toLowerCase().contains(s.toString().toLowerCase())) {
                    listPhoneName.add(listPhoneNameTest[i]);
                    listPhoneNum.add(listPhoneNumTest[i]);
                    listUserId.add(listUserIdTest[i]);
                    listAvatar.add(listAvatarTest[i]);
                }
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (mAdapter == null) {
                return;
            }
            listPhoneName.clear();
            listPhoneNum.clear();
            listUserId.clear();
            listAvatar.clear();
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mAdapter == null) {
                return;
            }

            mAdapter.notifyDataSetChanged();
            // With zero friends loaded, this toast appears even when the search text is empty.
            if (listPhoneName.size() < 1) {
                Toast.makeText(
                        ForwardToOthersActivity.this,
                        ForwardToOthersActivity.this.getResources().getString(
                                R.string.toast_search_no_phonenum), Toast.LENGTH_SHORT).show();
            }
        }
    };

}
