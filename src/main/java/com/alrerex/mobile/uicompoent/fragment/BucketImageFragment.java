/*
 * Lists the image folders in the device's external MediaStore and opens a grid of the chosen
 * folder's images. onCreateView wires up the list, reads the select type from the arguments that
 * getInstance sets, queries all images newest first, and adds one BucketEntry per row unless an
 * equal entry is already in the list. Tapping a row queries that folder's file paths and starts
 * SelectImgGridViewActivity from the hosting activity with request code 36, passing along the
 * paths and the select type. The instance is retained across configuration changes.
 */
package com.alrerex.mobile.uicompoent.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.SelectImgGridViewActivity;
import com.alrerex.mobile.dataprovider.entity.BucketEntry;
import com.alrerex.mobile.uicompoent.adpter.SelectImgListViewAdapter;
import com.alrerex.mobile.util.MediaChooserUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;

public class BucketImageFragment extends LxBaseFragment {

	final String TAG = BucketImageFragment.class.getSimpleName();

	private ListView mListView;
	
	private SelectImgListViewAdapter mAdapter;

	private ArrayList<BucketEntry> data;

	/**
	 * Read from the arguments in initData and forwarded unchanged to the grid activity.
	 */
	private int selectType;

	/**
	 * These column positions follow the order of PROJECTION_BUCKET in buildCursor, so changing one
	 * means changing the other.
	 */
	private final int INDEX_BUCKET_ID = 0;
	private final int INDEX_BUCKET_NAME = 1;
	private final int INDEX_BUCKET_URL = 2;

	public BucketImageFragment() {
		// Retained so the instance survives activity recreation; build it through getInstance,
		// because initData reads the arguments bundle.
		setRetainInstance(true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.select_img_fragment_layout, container, false);
		setupViews(rootView);
		// initData must follow setupViews because configureAdapter sets the adapter on mListView.
		initData();
		setupListeners();
		return rootView;
	}

	private void setupViews(View rootView) {
		mListView = (ListView) rootView.findViewById(R.id.select_img_fragment_listview);
		// Both pause flags are false, so ImageLoader keeps loading images during scrolling and
		// flinging.
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, false);
		mListView.setOnScrollListener(listener);
	}

	private void setupListeners() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				viewImages(position);
			}
		});
	}

	private void viewImages(int position) {
		// The position indexes data directly, which holds the entries in the order
		// configureAdapter added them.
		BucketEntry entry = data.get(position);
		ArrayList<String> imgPaths = getImgsList(entry.getBucketName());
		Intent mIntent = buildIntent(imgPaths);
		// Started from the activity, so the result for request code 36 arrives in the activity's
		// onActivityResult and not in this fragment's.
		getActivity().startActivityForResult(mIntent, 36);
	}

	private Intent buildIntent(ArrayList<String> imgPaths) {
		Intent mIntent = new Intent(getActivity(), SelectImgGridViewActivity.class);
		mIntent.putStringArrayListExtra("img_list", imgPaths);
		mIntent.putExtra(MediaChooserUtil.SELECT_TYPE, selectType);
		return mIntent;
	}

	protected ArrayList<String> getImgsList(String bucketName) {
		// Each row's DATA column is read as a file path, and the cursor is closed in the finally
		// block even if reading fails.
		Cursor mImageCursor = MediaChooserUtil.createImgsCursor(getActivity(), bucketName);
		ArrayList<String> imgPaths = new ArrayList<String>();
		try {
			for (int i = 0; i < mImageCursor.getCount(); i++) {
				mImageCursor.moveToPosition(i);
				int dataColumnIndex = mImageCursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				String imgPath = mImageCursor.getString(dataColumnIndex).toString();
				imgPaths.add(imgPath);
			}
		} finally {
			mImageCursor.close();
		}
		return imgPaths;
	}

	private void initData() {
		data = new ArrayList<BucketEntry>();
		Bundle mBundle = getArguments();
		// If the key is missing, getInt returns 0.
		selectType = mBundle.getInt(MediaChooserUtil.SELECT_TYPE);
		Cursor mCursor = buildCursor();
		configureAdapter(mCursor);
	}

	private Cursor buildCursor() {
		// Sorted by DATE_TAKEN descending, so each folder's first row is its newest image.
		String orderBy = MediaStore.Images.Media.DATE_TAKEN;
		String[] PROJECTION_BUCKET = { MediaStore.Images.ImageColumns.BUCKET_ID,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA };
		return getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				PROJECTION_BUCKET, null, null, orderBy + " DESC");
	}

	private void configureAdapter(Cursor mCursor) {
		// A null query result leaves the list without an adapter.
		if (mCursor == null) {
			if (mCursor != null) {
				mCursor.close();
			}
			return;
		} else {
			try {
				// Each image row becomes a BucketEntry holding the folder id, the folder name and
				// that image's path; contains relies on BucketEntry's equality to drop repeats.
				while (mCursor.moveToNext()) {
					BucketEntry entry = new BucketEntry(mCursor.getInt(INDEX_BUCKET_ID), mCursor
							.getString(INDEX_BUCKET_NAME), mCursor.getString(INDEX_BUCKET_URL));

					if (!data.contains(entry)) {
						data.add(entry);
					}
				}

				// The adapter is attached only when the query returned rows, so an empty media
				// store leaves the list blank.
				if (mCursor.getCount() > 0) {
					mAdapter = new SelectImgListViewAdapter(getActivity(), data);
					mListView.setAdapter(mAdapter);
				}
			} finally {
				if (mCursor != null) {
					mCursor.close();
				}
			}
		}
	}

	/**
	 * Factory that stores selectType in the arguments, which initData reads back when the view is
	 * created.
	 */
	public static BucketImageFragment getInstance(int selectType) {
		BucketImageFragment mBucketImageFragment = new BucketImageFragment();
		Bundle mBundle = new Bundle();
		mBundle.putInt(MediaChooserUtil.SELECT_TYPE, selectType);
		mBucketImageFragment.setArguments(mBundle);
		return mBucketImageFragment;
	}
}
