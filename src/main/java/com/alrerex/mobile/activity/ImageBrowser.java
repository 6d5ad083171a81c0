/*
 * Lets the user page through image paths passed in the img_list extra, with a ViewPager of
 * zoomable PhotoViews above a GridView of thumbnails. initData builds one PhotoView per path up
 * front, then setViewBySelectType fills the grid and the counter. mIndex is the shared selected
 * position: grid taps set it, and it is re-read from the pager each time the pager asks for its
 * count. The grid adapter highlights the item at mIndex. The back button finishes, the right
 * button returns the list with RESULT_OK, and the cut button opens CutBitmapActivity with the
 * list.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.util.MediaChooserUtil;
import com.alrerex.mobile.util.UriUtil;
import com.alrerex.mobile.util.imageTool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片浏览
 *
 */
public class  ImageBrowser extends LxBaseActivity{

	@InjectView(R.id.viewpager)
	private ViewPager viewpager;

	// 当前选中的位置
	private int mIndex = 0;
	private ImageView mImageView;
	// 图片
	private ArrayList<String> mImageList = new ArrayList<String>();
	/**
	 * Read from the MediaChooserUtil.SELECT_TYPE extra with a default of 0. The value 20 keeps the
	 * cut button hidden.
	 */
	private int selectType;
	private GridView gridView;
	private TextView count;
	private ImageView cutImagevImageView;
	private Bitmap mbitmap;
	private ImageView topLeftIv , topRightIv;
	@InjectView(R.id.top_layout_left_view)
	private View topLeftView ;
	@InjectView(R.id.top_layout_right_view)
	private View topRightView ;
	private TextView title ;
	private Myadapter adapter ;
	/**
	 * Holds one PhotoView per path, at the same index as in mImageList. The pager adds and removes
	 * these views rather than creating new ones.
	 */
	private List<ImageView> listImageview ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.look_bitmap);
		// Must run first, because initData and setupListeners use the views looked up here.
		initViews();
		initData() ;
		setupListeners();
	}

	private void setupListeners() {
		cutImagevImageView.setOnClickListener(mClickListener);
		topLeftView.setOnClickListener(mClickListener);
		topRightView.setOnClickListener(mClickListener);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping the second of five thumbnails (position 1) shows 2/5, moves the pager
				// there and records mIndex = 1, so the grid redraws with the stroke on that item.
				count.setText(String.valueOf(position+1) + "/"
						+ mImageList.size());
				viewpager.setCurrentItem(position);
				mIndex = position ;
				adapter.setAdapter(mImageList);
				adapter.notifyDataSetInvalidated();
			}
		});
	}

	private void initData() {
		adapter = new Myadapter() ;
		// The caller must pass img_list, because the loop below calls size on the result.
		mImageList = getIntent().getStringArrayListExtra(
				"img_list");

		listImageview = new ArrayList<ImageView>();
		for (int i = 0; i < mImageList.size(); i++) {
			String mImagePath = mImageList.get(i);
			String uri = UriUtil.CheckUri(mImagePath);

			PhotoView photoView = new PhotoView(this);
			setImageView(photoView, uri);
			listImageview.add(photoView);
		}

		// Set only after listImageview is complete, since the pager's getCount reads its size. The
		// grid adapter and the count view, which getCount also touches, already exist at this
		// point.
		viewpager.setAdapter(pagerAdapter);
		selectType = getIntent().getIntExtra(MediaChooserUtil.SELECT_TYPE, 0);
		setViewBySelectType();
		
	}

	private void initViews() {
		cutImagevImageView = (ImageView) findViewById(R.id.cut);
		count = (TextView) findViewById(R.id.geshu);
		topLeftIv = (ImageView)findViewById(R.id.whisper_mainactivity_top_left_iv);
		topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
		title = (TextView)findViewById(R.id.whisper_mainactivity_top_center_tv);
		title.setText(getString(R.string.picture_browse));
		topRightIv = (ImageView)findViewById(R.id.whisper_mainactivity_top_right_iv);
		topRightIv.setImageResource(R.drawable.right);
		gridView = (GridView) findViewById(R.id.browsegridview);
	}

	private void setViewBySelectType() {
		// The cut button is made visible only when there is at least one image and selectType is
		// not 20.
		if (mImageList.size() > 0 && selectType != 20) {
			cutImagevImageView.setVisibility(View.VISIBLE);
		}
		if (mImageList != null && mImageList.size() > 0) {
			count.setText("1" + "/" + mImageList.size());

			mbitmap = imageTool.saveBefore(mImageList.get(0));
			adapter.setAdapter(mImageList);
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_layout_left_view:
				finish();
				break;
			case R.id.top_layout_right_view:
				Intent mIntent = new Intent();
				// Returns the list under the same img_list key, with RESULT_OK.
				mIntent.putExtra("img_list", mImageList);
				setResult(RESULT_OK, mIntent);
				finish();
				break;
			case R.id.cut:
				Intent intent = new Intent(ImageBrowser.this, CutBitmapActivity.class);
				// Opens the cut screen with the full list. startActivity is used, so no result
				// comes back here.
				intent.putExtra("img_list", mImageList);
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * The parameter shadows the mImageView field. The failure callback uses the parameter, which
	 * is the view being loaded. Loading goes through the shared ImageLoader, and only a failed
	 * load changes the view, showing the small default avatar.
	 */
	private void setImageView(final ImageView mImageView , String uri) {
		
		ImageLoader.getInstance().displayImage(uri, mImageView, new ImageLoadingListener() {  
            @Override  
            public void onLoadingStarted(String imageUri, View view) {  
            }
            @Override  
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {  
            	mImageView.setImageResource(R.drawable.default_avatar_small);
            }  
            @Override  
            public void onLoadingComplete(String imageUri, View view, Bitmap loadBitmap) {  
            
            }

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}   
        });  
		
		
	}

	/**
	 * Grid adapter over the list given to setAdapter. Item ids are the paths' hash codes, and the
	 * row at mIndex shows its stroke overlay.
	 */
	public class Myadapter extends BaseAdapter {
		Bitmap bm = null;
		List<String> list = new ArrayList<String>();
		public void setAdapter(List<String> lists){
			list = lists ;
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
			return list.get(position).hashCode();
		}

		@Override
		public View getView(int position, View converView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row keeps its looked-up views in its tag, so findViewById runs only when
			// a row is first inflated.
			if(converView == null) {
				viewHolder = new ViewHolder();
				converView = getLayoutInflater().inflate(R.layout.look_bitmap_adapter, null);
				viewHolder.imageView = (ImageView) converView.findViewById(R.id.selected_Imageview);
				viewHolder.stroke = (ImageView) converView.findViewById(R.id.stroke);
				converView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) converView.getTag();
			}
			// Exactly one row, the one at mIndex, shows the stroke. Every other row hides it,
			// including recycled rows that showed it before.
			if (mIndex == position) {
				System.out.println("mindex--------"+position + "------position------"+mIndex);
				viewHolder.stroke.setVisibility(View.VISIBLE);
			} else {
				viewHolder.stroke.setVisibility(View.GONE);
			}
			String mImagePath = list.get(position);
			String uri = UriUtil.CheckUri(mImagePath);
			// The image is requested on every bind, so a recycled row is reloaded with its new
			// path.
			setImageView(viewHolder.imageView, uri);
			return converView;
		}
		class ViewHolder{
			ImageView imageView ; 
			ImageView stroke ;
		}
	}

	PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// Besides returning the page count, this syncs the shared state. mIndex takes the pager's
		// current item, the grid redraws its highlight, and the counter shows the current index
		// plus one over the total. For example, on page index 2 of 5 it reads 3/5.
		@Override
		public int getCount() {
			mIndex = viewpager.getCurrentItem() ;
			adapter.setAdapter(mImageList);
			adapter.notifyDataSetChanged();
			int dex = viewpager.getCurrentItem() + 1;
			count.setText(dex + "/" + listImageview.size());
			return listImageview.size();
		}

		// Adds the prebuilt view for this page and returns it as the page key, which
		// isViewFromObject compares by identity.
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(listImageview.get(position));
			return listImageview.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(listImageview.get(position));
		}
	};
}
