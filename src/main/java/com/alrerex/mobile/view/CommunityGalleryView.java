/*
 * A Gallery of image URLs paired with a RadioGroup of dot indicators. setImages refills the
 * adapter and, when there is more than one image, adds one dot per image so that checking a dot
 * moves the gallery. Touch handling claims the gesture from an enclosing ViewPager and tells a tap
 * apart from a horizontal drag; a tap opens DetailPicturesActivity at the selected index.
 * setContext and setDotGroupButton must be called before setImages, and ACTION_UP also needs the
 * dot group.
 */
package com.alrerex.mobile.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SpinnerAdapter;

import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.DetailPicturesActivity;
import com.alrerex.mobile.adpter.GridviewItemAdapter;
import com.alrerex.mobile.common.LxLog;

import java.util.List;

public class CommunityGalleryView extends Gallery {

	/**
	 * Set only through setContext, not from the constructor, and used to build the dot buttons.
	 */
	private Context context;
	
	RadioGroup dotGroupButton;
	/**
	 * At construction the view has no parent yet, so this stays null until ACTION_DOWN looks it up
	 * again.
	 */
	private ViewGroup mHoriParent;

	private float mLastMotionX;

	private float mLastMotionY;

	/**
	 * Minimum horizontal travel, in pixels, before a move counts as a drag rather than a tap.
	 */
	private int mTouchSlop;

	private final int STATE_REST = 1;
	private final int STATE_SCROLLING = 2;

	/**
	 * Stays REST until a move qualifies as horizontal; ACTION_UP resets it.
	 */
	private int mState = STATE_REST;

	public CommunityGalleryView(Context context) {
		super(context);
		initMembers();
	}

	public CommunityGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMembers();
	}

	public CommunityGalleryView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initMembers();
	}
	
	public void setDotGroupButton( RadioGroup dotGroupButton)
	{
		this.dotGroupButton=dotGroupButton;
	}
	public void setContext( Context context)
	{
		this.context=context;
	}
	
	/*
	 * init members
	 */
	private void initMembers() {
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		mHoriParent = findHoriParent();
		setAdapter(new GridviewItemAdapter(getContext()));
	}
	
	
	public void setImages(List<String> images)
	{
		SpinnerAdapter adapter = getAdapter();
		if(adapter instanceof GridviewItemAdapter)
		{
			GridviewItemAdapter gAdapter = (GridviewItemAdapter) adapter;
			gAdapter.clear();
			if(images!=null&&images.size()>0)
			{
				// addAll is used only on API 11 and above; older releases add the images one by
				// one.
				if( Build.VERSION.SDK_INT<11 )
				{
					for( int i=0;i<images.size();i++ )
					{
						gAdapter.add(images.get(i));
					}
				}
				else
				{
					gAdapter.addAll(images);
				}
				// A single image gets no dots.
				if(images.size()>1)
				{
					for(int i=0;i<images.size();i++)
					{
						  // 动态创建Radiobutton
						final RadioButton dotButton = new RadioButton(context);  
						// The id and tag both equal the image index, so
						// dotGroupButton.check(position) on ACTION_UP selects the matching dot.
						dotButton.setId(i); 
						dotButton.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));  
		                dotButton.setPadding(5, 0, 5, 0);  
		                dotButton.setButtonDrawable(R.drawable.state_radio);
		                dotButton.setTag(i);
		                dotButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								if( isChecked )
								{
									// Checking a dot scrolls the gallery to that dot's index.
									CommunityGalleryView.this.setSelection((Integer)dotButton.getTag());
								}
							}
						});
		                if( i==0 )
		                {
		                	// The listener is already attached, so checking the first dot also
		                	// selects gallery position 0.
		                	dotButton.setChecked(true);
		                }
		                dotGroupButton.addView(dotButton); 
					}
				}
			}
			
			
			
			gAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		// Skipping super means a fling starts no momentum scroll.
		return false;
	}


	/*
	 * find the enclosing ViewPager, if any.
	 */
	private ViewGroup findHoriParent() {
		// Walks up the parent chain and stops at the first ViewPager, or returns null at the root.
		ViewParent parent = this;
		while (true) {
			parent = parent.getParent();
			if (parent == null) {
				parent = null;
				break;
			} else if (parent instanceof ViewPager) {
				parent = (ViewGroup) parent;
				break;
			}
		}
		return (ViewGroup) parent;
	}

	
	/**
	 * Looks up the pager lazily and asks it not to intercept the rest of this gesture, so
	 * horizontal drags move the gallery instead of the page.
	 */
	private void requestHoriParentDisallowInterceptTouchEvent() {
		if (mHoriParent == null)
			mHoriParent = findHoriParent();
		if (mHoriParent != null)
			mHoriParent.requestDisallowInterceptTouchEvent(true);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Claiming every event sends all touches to onTouchEvent instead of to the item views.
		return true;
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();

		switch (action) {
		case MotionEvent.ACTION_MOVE:

			// The deltas are measured from the ACTION_DOWN point, because the last position is
			// updated only on down.
			int deltaX = (int) (mLastMotionX - x);
			int deltaY = (int) (mLastMotionY - y);
			// Integer division makes deltaY/deltaX < 1 mean the vertical travel is smaller than
			// the horizontal. Example: deltaX 30 and deltaY 20 give 0, so the move is horizontal;
			// deltaY 40 gives 1, so it is not. The slop test runs first, so deltaX is never zero
			// when it divides.
			boolean isHori = (Math.abs(deltaX) > mTouchSlop)
					&& (Math.abs(deltaY / deltaX) < 1);
			if (isHori && mState == STATE_REST) {
				mState = STATE_SCROLLING;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			requestHoriParentDisallowInterceptTouchEvent();
			break;

		case MotionEvent.ACTION_UP:
			
			int selected = this.getSelectedItemPosition();
			// Only a gesture with no horizontal drag counts as a tap and opens the full-screen
			// view.
			if (mState == STATE_REST) {
				LxLog.d("SWIPE", "onTouchEvent: Click: " + selected);
				viewGalleryInFullscreen(selected);
			}
			dotGroupButton.check(selected);
			mState = STATE_REST;
			break;
		}
		// super still handles every event, so dragging scrolls the gallery as usual.
		return super.onTouchEvent(event);
	}
	
	private void viewGalleryInFullscreen(int selected) {
		
		// The preview list.
		SpinnerAdapter adapter = getAdapter();
		
		if (adapter instanceof GridviewItemAdapter) {
			Context context = getContext();
			// Explicit Intent to open the full-screen gallery.
			Intent intent = new Intent(context, DetailPicturesActivity.class);

			Bundle bundle = new Bundle();
			bundle.putInt("index", selected);
			// DetailPicturesActivity receives the start position under "index" and the full URL
			// list under "pic".
			bundle.putStringArrayList("pic", ((GridviewItemAdapter) adapter).getItems());
			intent.putExtras(bundle);
			getContext().startActivity(intent);
		}
	}


	

}
