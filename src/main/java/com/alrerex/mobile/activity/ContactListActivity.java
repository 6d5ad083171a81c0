/*
 * Shows the device's contacts in a checkable list and opens an SMS composer addressed to the
 * checked ones. initData sets an adapter over an empty list, then loads contacts from ContactDao
 * in the background and swaps the list in on the main thread. Checking or unchecking a row starts
 * a background lookup of that contact's phones. The result is added to or removed from
 * mPhoneMapping, and the SMS button joins every number in that map into one recipient string. Row
 * views, the checked-state array and the photo cache all follow mContactBeans, which is replaced
 * only in onPostExecute.
 */
package com.alrerex.mobile.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.entity.ContactBean;
import com.alrerex.mobile.dataprovider.entity.ContactBean.ContactPhoneBean;
import com.alrerex.mobile.dataprovider.storage.db.dao.ContactDao;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import roboguice.inject.InjectView;

public class ContactListActivity extends LxBaseActivity {

	String LOG_TAG = this.getClass().getSimpleName();

	private ContactDao mContactDao;
	private ContactAdapter mAdapter;

	private static final int ADD_ACTION = 1;
	private static final int DEL_ACTION = 2;

	@InjectView(R.id.contactLv)
	private ListView contactListView;

	@InjectView(R.id.top_layout_left_view)
	private View leftFunctionView;
	@InjectView(R.id.top_layout_right_view)
	private View rightFunctionView;

	@InjectView(R.id.whisper_mainactivity_top_right_iv)
	private ImageView rightIv;

	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView leftIv;

	@InjectView(R.id.loading_view)
	private ProgressBar loadingView;

	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTitleTv;


	/**
	 * Rows shown by the adapter; it starts empty, so getCount is 0 until the background load
	 * finishes.
	 */
	private List<ContactBean> mContactBeans;

	/**
	 * Phones of each checked contact, keyed by contact id; only numbers in this map become SMS
	 * recipients.
	 */
	private HashMap<Integer, List<ContactPhoneBean>> mPhoneMapping;

	/**
	 * Avatar cache keyed by contact id: a key mapped to null marks a contact with no photo, while
	 * a reference whose bitmap was reclaimed causes a reload.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> mCache;

	/**
	 * Scratch holder for the contact being bound or toggled; getView and each checkbox listener
	 * overwrite it, so it keeps no lasting selection.
	 */
	private ContactBean mContactBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list_layout);
		
		initData();
		setupViews();
		setupListeners();
	}

	private void setupListeners() {
		rightFunctionView.setOnClickListener(mListener);
		leftFunctionView.setOnClickListener(mListener);
	}

	private void setupViews() {
		rightIv.setImageResource(R.drawable.lx_icon_sms);
		leftIv.setImageResource(R.drawable.lx_btn_back_normal);
		centerTitleTv.setText(getString(R.string.contact_frd));
	}

	@SuppressLint("UseSparseArrays")
	private void initData() {
		mContactBeans = new ArrayList<ContactBean>();
		mContactDao = ContactDao.getInstance(this);
		mCache = new HashMap<Integer, SoftReference<Bitmap>>();

		mPhoneMapping = new HashMap<Integer, List<ContactPhoneBean>>();

		configureAdapter();
		loadContacts();
	}

	private void loadContacts() {
		new AsyncTask<Void, Void, List<ContactBean>>() {

			@Override
			protected List<ContactBean> doInBackground(Void... params) {
				return mContactDao.getContacts();
			}

			@Override
			protected void onPostExecute(List<ContactBean> result) {
				super.onPostExecute(result);
				// Replaced on the main thread: the list must not change under the ListView.
				mContactBeans = result;
				loadingView.setVisibility(View.GONE);
				contactListView.setVisibility(View.VISIBLE);
				// A fresh all-false array sized to the new list, so every row starts unchecked and
				// checkPosArray[pos] is in range for each row.
				mAdapter.setCheckPosArray(new boolean[mContactBeans.size()]);
				mAdapter.notifyDataSetChanged();
			}

		}.execute();
	}

	private void configureAdapter() {
		// A null array becomes an empty one, so getView skips restoring checkbox state until
		// loading sets the real array.
		mAdapter = new ContactAdapter(null);
		contactListView.setAdapter(mAdapter);
	}

	View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_layout_left_view:
				ContactListActivity.this.finish();
				break;
			case R.id.top_layout_right_view:
				// 短信发送联系人
				StringBuilder phoneNumberStr = buildPhoneNumStr();
				// With checked contacts holding 111 and 222 the URI is smsto:111,222, with a comma
				// after the last number; with nothing checked it is just smsto:.
				Uri uri = Uri.parse("smsto:" + phoneNumberStr.toString());
				Intent mIntent = new Intent(Intent.ACTION_SENDTO, uri);
				mIntent.putExtra("sms_body", getString(R.string.msg_recommand_fri_tex));
				startActivity(mIntent);
				phoneNumberStr.setLength(0);
				break;
			}
		}
	};

	/**
	 * Walks every entry of mPhoneMapping and appends each number followed by a comma; HashMap
	 * iteration gives contacts in no fixed order.
	 */
	private StringBuilder buildPhoneNumStr() {
		StringBuilder phoneNumberStr = new StringBuilder();
		Set<Map.Entry<Integer, List<ContactPhoneBean>>> psets = mPhoneMapping.entrySet();
		Iterator<Map.Entry<Integer, List<ContactPhoneBean>>> iterator = psets.iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, List<ContactPhoneBean>> entry = iterator.next();
			for (int i = 0; i < entry.getValue().size(); i++) {
				phoneNumberStr.append(entry.getValue().get(i).getNumber()
						+ ",");
			}
		}
		return phoneNumberStr;
	}

	public void addPhoneNumberToStr(ContactBean mContactBean) {
		if (mContactBean != null) {
			addOrDeleteContactPhones(mContactBean.getContactId(),ADD_ACTION);
		}
	}

	public void deletePhoneNumberFromStr(ContactBean mContactBean) {
		if (mContactBean != null) {
			addOrDeleteContactPhones(mContactBean.getContactId(),DEL_ACTION);
		}
	}

	/**
	 * Fetches the contact's phones off the main thread and changes mPhoneMapping only in
	 * onPostExecute, on the main thread where buildPhoneNumStr reads it. An id of -1 skips the
	 * lookup, so adding does nothing, while deleting still removes that key.
	 */
	private void addOrDeleteContactPhones(final int contactId,final int action) {
		new AsyncTask<Void, Void, List<ContactBean.ContactPhoneBean>>() {

			@Override
			protected List<ContactBean.ContactPhoneBean> doInBackground(
					Void... params) {
				return -1 != contactId ? mContactDao
						.getPhones(contactId) : null;
			}

			@Override
			protected void onPostExecute(
					List<ContactBean.ContactPhoneBean> result) {

				switch (action) {
				case ADD_ACTION:
					if (result != null) {
						mPhoneMapping.put(contactId, result);
					}
					break;
				case DEL_ACTION:
					mPhoneMapping.remove(contactId);
					break;
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	class ContactAdapter extends BaseAdapter {

		private boolean[] checkPosArray;

		public ContactAdapter(boolean[] checkPosArray) {
			setCheckPosArray(checkPosArray);
		}

		public void setCheckPosArray(boolean[] checkPosArray) {
			this.checkPosArray = checkPosArray == null ? new boolean[0]
					: checkPosArray;
		}

		@Override
		public int getCount() {
			return mContactBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return mContactBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids come from each bean's hashCode rather than from the position.
			return mContactBeans.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			mContactBean = mContactBeans.get(position);
			ViewHolder vh;
			// New rows are inflated and their child views looked up once; recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.contact_list_item_layout, null);
				vh.avatarIv = (ImageView) convertView
						.findViewById(R.id.contact_avatar_iv);
				vh.nameTv = (TextView) convertView
						.findViewById(R.id.contact_name_tv);
				vh.phoneTv = (TextView) convertView
						.findViewById(R.id.contact_phonenumber_tv);
				vh.selectCheckBox = (CheckBox) convertView
						.findViewById(R.id.contact_item_checkBox);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			Bitmap bmData;
			final int contactId = mContactBean.getContactId();
			// A cached referent is used when present. If that bitmap was reclaimed, the photo is
			// loaded again.
			SoftReference<Bitmap> ref = mCache.get(contactId);
			bmData = ref != null ? ref.get() : null;
			if (bmData == null && (ref != null || !mCache.containsKey(contactId))) {
				bmData = mContactBean.getPhoto(contactId,
						getContentResolver());
				// Null photos are cached as a null value, so getPhoto runs at most once for a
				// contact without a photo while the entry exists.
				mCache.put(contactId, bmData != null ? new SoftReference<Bitmap>(bmData) : null);
			}
			if (bmData != null) {
				vh.avatarIv.setImageBitmap(bmData);
			} else {
				vh.avatarIv.setImageResource(R.drawable.default_avatar_big);
			}
			vh.nameTv.setText(mContactBean.getContactName());
			vh.phoneTv.setText(mContactBean.getMobilePhone());

			final int pos = position;
			vh.selectCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// pos is captured per binding, so the listener updates the row this
							// view currently shows, then re-reads that bean from the list before
							// adding or removing its phones.
							checkPosArray[pos] = isChecked;
							mContactBean = mContactBeans.get(pos);
							addOrDelPhoneStr(isChecked, mContactBean);
						}
					});
			// Covers a check array shorter than the list, as with the empty array set before
			// loading.
			if (checkPosArray.length > pos) {
				vh.selectCheckBox.setChecked(checkPosArray[pos]);
			}

			return convertView;
		}

		private void addOrDelPhoneStr(boolean isChecked, ContactBean mContactBean) {
			if (isChecked) {
				addPhoneNumberToStr(mContactBean);
			} else {
				deletePhoneNumberFromStr(mContactBean);
			}
		}

		class ViewHolder {
			ImageView avatarIv;
			TextView nameTv;
			TextView phoneTv;
			CheckBox selectCheckBox;
		}
	}
}
