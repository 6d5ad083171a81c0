/*
 * Shows a grid of images whose URIs arrive in the "img_list" extra and lets the user pick some,
 * then forwards the picks to ImageBrowser. Each URI is wrapped in an ImageVO whose index records
 * selection state, and both grids read from it: MyAdapter draws every image, and BitmapAdapter
 * draws only the chosen ones in choosedList. Clicking a cell changes the ImageVO and choosedList
 * and then refreshes both adapters. When selectType is 18, at most one image can be picked.
 * Otherwise up to six can be picked and numbered in order. A RESULT_OK from the browser is passed
 * back to the caller and ends this screen.
 */
package com.alrerex.mobile.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.mobile.R;
import com.alrerex.mobile.util.MediaChooserUtil;
import com.alrerex.mobile.util.UriUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 支持多张图片采取的activuty
 * 
 */
public class SelectImgGridViewActivity extends LxBaseActivity {

	private TextView selectedCount;
	private LinearLayout bottomGallary;
	private GridView gridviwe;
	private GridView selectGridView;
	
	private TextView titleTv;
	private ImageView rightIv;
	private ImageView backIv;
	private MyAdapter adapter;
	private BitmapAdapter bitmapAdapter;
	
	@InjectView(R.id.top_layout_left_view)
	private View topLeftView;

	@InjectView(R.id.top_layout_right_view)
	private View topRightView;
	
	/**
	 * Read from the intent in initData, with -1 when the extra is absent. The value 18 switches
	 * the grid to single-pick behaviour and keeps the bottom strip as the layout left it.
	 */
	private int selectType;
	/**
	 * Built by list2MyList. MyAdapter holds this same list, so clicks that change an ImageVO here
	 * are seen by the grid.
	 */
	List<ImageVO> mImageList;
	/**
	 * Chosen images in the order they were picked. In multi-pick mode, each entry's index equals
	 * its 1-based position here, and removal code relies on that.
	 */
	ArrayList<ImageVO> choosedList=new ArrayList<ImageVO>();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_img_gridview_layout);
        // initview must run first because initData uses bottomGallary and both grid views, and
        // those are only assigned by initview.
        initview();
        initData();
        addListtner();
    }

	private void addListtner() {
		topLeftView.setOnClickListener(mClickListener);
		topRightView.setOnClickListener(mClickListener);
	}

	private void initData() {
		selectType = getIntent().getIntExtra(MediaChooserUtil.SELECT_TYPE,-1);
            if (selectType != 18) {
                bottomGallary.setVisibility(View.VISIBLE);
            }
		adapter=new MyAdapter();
		bitmapAdapter=new BitmapAdapter();
		selectGridView.setAdapter(bitmapAdapter);
		// A null or empty list leaves mImageList empty, so the grid shows nothing rather than
		// failing.
		List<String> list=getIntent().getStringArrayListExtra("img_list");
		list2MyList(list);
		adapter.setAdapterData(mImageList);
		gridviwe.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
    
    private void list2MyList(List<String> images) {
    	mImageList = new ArrayList<ImageVO>();
		if(images != null && images.size() != 0){
			for(String imageUri:images){
				ImageVO uri = new ImageVO();
				uri.uri = imageUri;
				mImageList.add(uri);
			}
		}
	}


	private void initview() {
		selectGridView = (GridView) findViewById(R.id.selectGridView);
		selectedCount=(TextView) findViewById(R.id.selected_count);
		bottomGallary = (LinearLayout) findViewById(R.id.bottomgallary);
		gridviwe = (GridView) findViewById(R.id.select_img_gridview);
		titleTv = (TextView) findViewById(R.id.whisper_mainactivity_top_center_tv);
		titleTv.setText(getString(R.string.picture_browse));
		
		rightIv = (ImageView) findViewById(R.id.whisper_mainactivity_top_right_iv);
		rightIv.setImageResource(R.drawable.tringt__arrow);

		backIv = (ImageView) findViewById(R.id.whisper_mainactivity_top_left_iv);
		backIv.setImageResource(R.drawable.lx_btn_back_normal);
		
		// The two false flags keep image loading running during both scrolling and flinging of the
		// selected-image strip.
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, false);
		selectGridView.setOnScrollListener(listener);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode, data);
		// Passes the browser's result code and data on to this screen's caller whatever the
		// outcome.
		setResult(resultCode, data);
		// Only success closes this screen, so backing out of the browser returns here with the
		// current selection kept.
		if(resultCode == Activity.RESULT_OK){finish();}
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_layout_left_view://左上角返回按钮
				finish();
				break;
			case R.id.top_layout_right_view://右上角下一个按钮

				// 跳转到大的图片列表,把选中的图片传过去
				if (choosedList.size() > 0) {
					// Only the URI strings are sent, in pick order, together with the same
					// selectType. The reply comes back through onActivityResult under request code
					// 36.
					Intent intent = new Intent(SelectImgGridViewActivity.this, ImageBrowser.class);
					ArrayList<String> list = new ArrayList<String>();
					for (ImageVO uri : choosedList) {
						list.add(uri.uri);
					}
					intent.putExtra("img_list", list);
					intent.putExtra(MediaChooserUtil.SELECT_TYPE, selectType);
					startActivityForResult(intent, 36);
				} else {
					toast("请选择图片");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Binds every image to the main grid and installs the click handler that picks or unpicks the
	 * cell's ImageVO.
	 */
	public class MyAdapter extends BaseAdapter {
		Bitmap bm = null;
		ContentResolver resolver = getContentResolver();
		List<ImageVO> imageVos;
		public MyAdapter() {
			super();
			imageVos = new ArrayList<ImageVO>();
		}

		public void setAdapterData(List<ImageVO> lists ){
			this.imageVos = lists;
		}

		@Override
		public int getCount() {
			return imageVos.size();
		}

		@Override
		public Object getItem(int position) {
			return imageVos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id comes from the ImageVO's identity hash, not from its position.
			return imageVos.get(position).hashCode();
		}

		@Override
		public View getView(final int position, View converView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Reuses recycled cells through the tag. Because of this, every branch below must
			// reset visibility and background instead of assuming a fresh view.
			if (converView == null) {
				viewHolder = new ViewHolder();
				converView = getLayoutInflater().inflate(R.layout.select_img_gv_item_layout, null);
				viewHolder.imageView = (ImageView) converView.findViewById(R.id.imageViewviewview);
				viewHolder.selectorImage = (ImageView) converView.findViewById(R.id.selector);
				viewHolder.countTV = (TextView) converView.findViewById(R.id.select_count);
				viewHolder.frameLayout=(RelativeLayout) converView.findViewById(R.id.FrameLayout);
				converView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) converView.getTag();
			}

			final ImageVO mImageVO =imageVos.get(position);
			String mImagePath = imageVos.get(position).uri;
			setImageView(viewHolder, mImagePath);
				
			// A chosen cell in multi-pick mode shows its order number on a highlighted background.
			// A chosen cell in single-pick mode shows the selector icon instead. An unchosen cell
			// hides both and clears the background.
			if(mImageVO.index!=0&&selectType!=18){
				viewHolder.countTV.setText(""+mImageVO.index);
				viewHolder.countTV.setVisibility(View.VISIBLE);
				viewHolder.imageView.setBackgroundResource(R.drawable.tmoban);
			}else if(mImageVO.index!=0&&selectType==18){
				viewHolder.countTV.setVisibility(View.GONE);
				viewHolder.selectorImage.setVisibility(View.VISIBLE);
			}else {
				viewHolder.countTV.setVisibility(View.GONE);
				viewHolder.selectorImage.setVisibility(View.GONE);
				viewHolder.imageView.setBackgroundResource(0);
			}
			
			// The listener is re-attached on every bind because a recycled cell may now show a
			// different ImageVO.
			if(selectType==18){
				final ViewHolder holder = viewHolder;
				converView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mImageVO.index == 0 ) {
							// Single-pick mode allows only one choice, so a second image is
							// refused while one is still chosen.
							if(choosedList.size()>=1){
								Toast.makeText(getApplicationContext(), getString(R.string.more_one), Toast.LENGTH_SHORT).show();
							}else{
								mImageVO.index = 1;
								choosedList.add(mImageList.get(position));
								adapter.notifyDataSetChanged();
								bitmapAdapter.notifyDataSetChanged();
							}
						} else {
							mImageVO.index = 0;
							holder.selectorImage.setVisibility(View.GONE);
							holder.frameLayout.setBackgroundResource(R.drawable.tbitmapnormar);;
							// Removal here is by object, which works because choosedList holds the
							// same ImageVO instances as mImageList.
							choosedList.remove(mImageList.get(position));
							holder.selectorImage.setVisibility(View.GONE);
						}
					}
				});
			}else{
				final ViewHolder holder = viewHolder;
				converView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mImageVO.index != 0) {
							holder.selectorImage.setVisibility(View.GONE);
							holder.frameLayout.setBackgroundResource(R.drawable.tbitmapnormar);;
							// For example, if A, B and C carry indexes 1, 2 and 3, unpicking B
							// removes entry 1, and the loop then lowers C from 3 to 2, so indexes
							// stay contiguous.
							int indexInChooes = mImageVO.index-1;
							choosedList.remove(indexInChooes);
							for( int i = indexInChooes; i < choosedList.size(); i++){
								choosedList.get(i).index = choosedList.get(i).index-1;
							}
							mImageVO.index = 0;
							holder.selectorImage.setVisibility(View.GONE);
							holder.countTV.setVisibility(View.GONE);
							// Both grids are refreshed so the strip drops the image and the
							// remaining cells show their new numbers.
							bitmapAdapter.setselectData(choosedList);
							bitmapAdapter.notifyDataSetChanged();
							adapter.notifyDataSetChanged();
							selectedCount.setText(String.valueOf(choosedList.size())+"/"+"6");
						} else {
							// Caps the selection at six, matching the "/6" counter text.
							if (choosedList.size() < 6) {
								// The new image gets the next 1-based position before it is
								// appended, so its index matches its slot in choosedList.
								mImageVO.index = choosedList.size()+1;
								choosedList.add(mImageVO);
								holder.imageView.setBackgroundResource(R.drawable.tmoban);
								bitmapAdapter.setselectData(choosedList);
								bitmapAdapter.notifyDataSetChanged();
								adapter.notifyDataSetChanged();
								selectedCount.setText(String.valueOf(choosedList.size())+"/"+"6");
							} else {
								Toast.makeText(getApplicationContext(), getString(R.string.more_six), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
			
			return converView;
		}

		/**
		 * Passes the path through UriUtil.CheckUri and then loads it with in-memory caching and
		 * EXIF orientation honoured. Because resetViewBeforeLoading is false, a recycled cell
		 * keeps its old bitmap until the new one arrives.
		 */
		private void setImageView(final ViewHolder viewHolder,String mImagePath) {
			mImagePath = UriUtil.CheckUri(mImagePath);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
	    	.cacheInMemory(true)
	    	.resetViewBeforeLoading(false)
	    	.considerExifParams(true)
	    	.build();
	    	ImageLoader.getInstance().displayImage(mImagePath, viewHolder.imageView, options);
		}

		class ViewHolder {
			ImageView imageView, selectorImage;
			TextView countTV;
			RelativeLayout frameLayout;
		}
	}

	/**
	 * Feeds the selected-image strip. It draws only what is in its list and returns no item or id.
	 */
	public  class BitmapAdapter extends BaseAdapter {
		ArrayList<ImageVO> list ;
		public BitmapAdapter(){
			list=new ArrayList<ImageVO>();
		}
		/**
		 * Stores the given list itself, not a copy, so after the first call later changes to
		 * choosedList show up here once notifyDataSetChanged runs.
		 */
		public void setselectData(ArrayList<ImageVO> list){
			this.list=list;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View converView, ViewGroup parent) {
			ViewHolders viewHolder;
			if (converView == null) {
				viewHolder = new ViewHolders();
				converView = getLayoutInflater().inflate(R.layout.look_bitmap_adapter, null);
				viewHolder.imageView = (ImageView) converView.findViewById(R.id.selected_Imageview);
				converView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolders) converView.getTag();
			}

			String myJpgPath = list.get(position).uri;
			myJpgPath = UriUtil.CheckUri(myJpgPath);
			final ViewHolders holders = viewHolder;
			// A small default avatar is shown while the image loads and again if loading fails. On
			// success the loader's own bitmap stays in place.
			ImageLoader.getInstance().displayImage(myJpgPath, viewHolder.imageView, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					holders.imageView.setImageResource(R.drawable.default_avatar_small);
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
					holders.imageView.setImageResource(R.drawable.default_avatar_small);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			return converView;
		}
		class ViewHolders {
			ImageView imageView;
		}
	}

	/**
	 * index 0 means not chosen. A non-zero value marks a chosen image, and in multi-pick mode it
	 * is the 1-based pick order.
	 */
	public class ImageVO {
		String uri;
		int index = 0;
	}
}
