/*
 * Edits the note name the user keeps for one friend. The friend is loaded from the local friend
 * table by the "uid" extra, and its current note name prefills the editor. The done icon sends the
 * trimmed text to the friend/entitle endpoint; on a 2000 status it writes the same text to the
 * local table and closes. A watcher shows the GBK byte count against 40, while an input filter
 * built with 40 limits the entry.
 */
package com.alrerex.mobile.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.FriendDao;
import com.alrerex.mobile.util.CustomByteLengthFilter;

import java.io.UnsupportedEncodingException;

import roboguice.inject.InjectView;

/**
 * 设置备注
 */
public class NotenameActivity extends LxBaseActivity {

	@InjectView(R.id.progressBar)
	private ProgressBar progressBar;
	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView leftIV;
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTV;
	@InjectView(R.id.whisper_mainactivity_top_right_iv)
	private ImageView rightIV;
	@InjectView(R.id.user_set_nickname_Edt)
	private EditText editor;
	@InjectView(R.id.inputconunt)
	private TextView writeMaxTV;
	private String someoneId;
	private FriendDao fiendDao;
	private FriendResultVO.FriendVO friendVO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setnotename_layout);
		initData();
	}

	private void initData() {
		// Requires an extras bundle whose "uid" names a friend in the friend table, because the
		// lookup result is used directly below.
		someoneId = getIntent().getExtras().getString("uid");
		fiendDao = DaoFactory.getFriendDao();
		friendVO = fiendDao.getFriendInfo(someoneId);
		leftIV.setImageResource(R.drawable.lx_btn_back_normal);
		rightIV.setImageResource(R.drawable.right);
		centerTV.setText(getString(R.string.note_name));
		editor.setText(friendVO.getNoteName());

		rightIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		
				RequestParams params = new RequestParams(getBaseContext());
				params.put("frdId", friendVO.getUserid());
				params.put("noteName", editor.getText().toString().trim());
		
				WhisperDataPrivoder.executeNetworkApi("/rest/2.3/friend/entitle", params, new ResponseListener() {

					@Override
					public void onResponse(ResponseResult result) {
						if (result.status == 2000) {
							// 保存
							toast(getString(R.string.setting_ok));
							progressBar.setVisibility(View.GONE);
							// The editor is read again at response time. The local store changes
							// only after the server has accepted the new name.
							fiendDao.updateFriendNoteName(friendVO.getUserid(), editor.getText().toString().trim());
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
			}
		});

		leftIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		editor.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				

				String temp = editor.getText().toString();
				// An empty field substitutes a space so that temC[0] exists. A space (0x20) passes
				// the check below, so clearing the field shows "0/40".
				String tem = temp.length() > 0 ? temp.substring(temp.length() - 1, temp.length()) : " ";
				char[] temC = tem.toCharArray();
				int mid = temC[0];

				// 末尾字符为可见 ASCII 字符时更新字节计数
				if (mid >= 0x20 && mid <= 0X7E) {
					try {
						// GBK counts ASCII as one byte and Chinese characters as two, so the
						// counter measures bytes, not characters, against the same 40 given to the
						// filter.
						int i = editor.getText().toString().getBytes("GBK").length;
						writeMaxTV.setText(String.valueOf(i) + ("/") + 40);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		});

		// 当超过规定长度时会自动停止输入
		editor.setFilters(new InputFilter[] { new CustomByteLengthFilter(40) });

		// setFilters replaces the whole filter array, so after this call the editor holds just
		// this one filter.
		InputFilter[] filters = { new CustomByteLengthFilter(40) };
		editor.setFilters(filters);

	}
	
	
}
