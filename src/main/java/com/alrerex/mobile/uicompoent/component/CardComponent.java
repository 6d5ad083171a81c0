/*
 * Screen that lists the user's own friends from the local FriendDao, filters them by nickname as
 * the user types, and returns the selected friends as JSON strings in the activity result.
 * friendVOs holds the full list, and tempFriendVos is the list the CardAdpter shows. The search
 * watcher rebuilds tempFriendVos in place on each edit: beforeTextChanged clears it and the
 * selection, onTextChanged refills it with matches, and afterTextChanged refreshes the adapter.
 * sendCard reads the selected positions from the adapter and looks them up in tempFriendVos.
 */
package com.alrerex.mobile.uicompoent.component;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.LxBaseActivity;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.FriendDao;
import com.alrerex.mobile.uicompoent.adpter.CardAdpter;
import com.alrerex.mobile.uicompoent.view.customwidget.LxEditText;
import com.alrerex.mobile.util.AlrerexUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * @Description 名片列表
 */
public class CardComponent extends LxBaseActivity {
	
	private static final String TAG = CardComponent.class.getSimpleName();	
	@InjectView(R.id.etCardSearch) private LxEditText etCardSearch;
	@InjectView(R.id.lvCardContantListView) private ListView lvCardContantListView;	
	@InjectView(R.id.ivCardReturn) private ImageView ivCardReturn;
	@InjectView(R.id.tvCardPublish) private TextView tvCardPublish;
	@InjectView(R.id.pbCardSendProgressbar) private ProgressBar pbCardSendProgressbar;
	@InjectView(R.id.tvCardTip) private TextView tvCardTip;
	private CardAdpter cardAdpter = null;	

	/**
	 * Full friend list from the database, and the filtered subset that backs the adapter.
	 */
	List<FriendResultVO.FriendVO> friendVOs = null;
	List<FriendResultVO.FriendVO> tempFriendVos = null;
	

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card);
		friendVOs = new ArrayList<FriendResultVO.FriendVO>();
		ivCardReturn.setOnClickListener(this);
		tvCardPublish.setOnClickListener(this);

		FriendDao dao = (FriendDao)DaoFactory.createInstance(Application.getContext(), DaoFactory.DaoType.FRIEND_DAO);
		friendVOs = dao.getOwnFriends();
		
		tempFriendVos = new ArrayList<FriendResultVO.FriendVO>();
		// A copy lets filtering clear tempFriendVos without losing the full list. The adapter
		// keeps this same list object, so in-place changes show once notifyDataSetChanged runs.
		tempFriendVos.addAll(friendVOs);
		cardAdpter = new CardAdpter(tempFriendVos,Application.getContext());

		lvCardContantListView.setAdapter(cardAdpter);
		AlrerexUtil.setOnScrollListener(lvCardContantListView);
		etCardSearch.addTextChangedListener(watcher);
		pbCardSendProgressbar.setVisibility(View.GONE);
		etCardSearch.setVisibility(View.VISIBLE);
		lvCardContantListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.ivCardReturn:    //退出
			hideInput();
			finish();
			break;
		case R.id.tvCardPublish:   //发布
			sendCard();
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	
	private void sendCard() {
		// The selected values are positions in tempFriendVos, which is why the selection is
		// cleared every time the filter changes.
		HashSet<Integer> set = cardAdpter.getIsSelected();
		// With nothing selected the method returns and the screen stays open.
		if (set != null && set.size() != 0) {
			int[] cardid = new int[set.size()];
			int i = 0;
			Iterator<Integer> it = set.iterator();
			while(it.hasNext()){
				cardid[i] = it.next();
				LxLog.d("CARD", "--->cardid[i]:"+cardid[i]);
				i++;
			}
			//循环所有选中
			ArrayList<String> array = new ArrayList<String>();
			for (int j = 0; j < cardid.length; j++) {				
				try {
					JSONObject jo = new JSONObject();					
					// Each friend becomes a JSON object with keys nickName, userId and headurl.
					// Joining with "" turns every value into a string, so a null nickname is sent
					// as "null".
					jo.put("nickName", "" + tempFriendVos.get(cardid[j]).getNickname());
					jo.put("userId", "" + tempFriendVos.get(cardid[j]).getUserid());
					jo.put("headurl", "" + tempFriendVos.get(cardid[j]).getAvatarSmall());
					LxLog.d(TAG, "【send_card】---》"+jo.toString());
					array.add(jo.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			//组装数据
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("content", array);
			bundle.putString("property", "111");
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_OK,intent);
			hideInput();
			finish();
		}
	}
	
	private void hideInput(){
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etCardSearch.getWindowToken(), 0);
	}
	
	/**
	 * @description 搜索框
	 */
	TextWatcher watcher = new TextWatcher() {		
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			LxLog.d(TAG, "list size:"+tempFriendVos.size());
			// Matching is a case-sensitive substring test, e.g. "an" matches "Dan" but not "DAN".
			// Empty text puts the whole list back.
			if (s != null && !s.toString().equals("")) {
				for (int i = 0; i < friendVOs.size(); i++) {
					if (friendVOs.get(i).getNickname().contains(s.toString())
							) {
						tempFriendVos.add(friendVOs.get(i));
					}
				}
			}else{
				tempFriendVos.addAll(friendVOs);
			}
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			cardAdpter.clearSelected();
			tempFriendVos.clear();
		}
		
		public void afterTextChanged(Editable s) {
			cardAdpter.notifyDataSetChanged();
			int size = cardAdpter.getCount();
			// A toast tells the user when the filter leaves no entries.
			if (size < 1) {
				Toast.makeText(Application.getContext(),Application.getContext().getResources().getString(R.string.toast_search_no_phonenum), Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null && outState.getBundle("savedInstanceState") != null
				&& !outState.getBundle("savedInstanceState").isEmpty()) {
			onCreate(outState);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Both lists are emptied before the activity is destroyed.
		if(friendVOs != null){
			friendVOs.clear();
		}
		if(tempFriendVos != null){
			tempFriendVos.clear();
		}
		super.onDestroy();
	}	
}
