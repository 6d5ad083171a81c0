/*
 * A Gallery of message pictures that turns a tap into a full-screen viewer and keeps a row of
 * radio-button dots in step with the shown picture. setImages fills the GridviewItemAdapter with
 * the medium-size paths and builds one dot per picture. onTouchEvent records whether a touch
 * stayed inside the touch slop. On release it either opens the viewer with the large-size list or
 * only checks the matching dot. setContext and setDotGroupButton must be called first, because
 * dots are created with that activity and added to that group, and every release checks a dot.
 */
package com.alrerex.mobile.uicompoent.view;

import android.app.Activity;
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
import com.alrerex.mobile.common.GloableConfig;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.entity.CommunityMessageResultVO;
import com.alrerex.mobile.uicompoent.adpter.GridviewItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommunityGalleryView extends Gallery 
{
	// Various touch states: 初始状态与滑动
	private final int STATE_REST = 1;    
	private final int STATE_SCROLLING = 2;
	/**
	 * Starts at rest and returns to rest on each up or cancel. Any move past the slop switches it
	 * to scrolling, which stops the release from counting as a tap.
	 */
	private int mState = STATE_REST;
	
	/**
	 * Platform-scaled distance in pixels a finger may drift before the touch counts as movement.
	 */
	private int mTouchSlop;
	
	// X position where the current touch started
	private float mLastMotionX;
	
	// Y position where the current touch started
	private float mLastMotionY; 
	/**
	 * When true, taps open nothing while GloableConfig.isDeleteDlgShow is set.
	 */
	private boolean isMyHomeViewContainer = false;
	
	private List<String> bigPicturePath = new ArrayList<String>();
	private List<String> middlePicturePath = new ArrayList<String>();
	
	private int detailType = 0;
	
	private CommunityMessageResultVO.MessageVO messageVO;
	
	private Activity context;
	
	/**
	 * Nearest ancestor ViewPager, cached once it has been found.
	 */
	private ViewGroup mHoriParent;
	
	RadioGroup dotGroupButton;
	
	public CommunityGalleryView(Context context) 
	{
		super(context);
		
		initMembers();
	}
	
	public CommunityGalleryView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initMembers();
	}

	public CommunityGalleryView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		
		initMembers();
	}




	public boolean isMyHomeViewContainer() {
		return isMyHomeViewContainer;
	}

	public void setMyHomeViewContainer(boolean isMyHomeViewContainer) {
		this.isMyHomeViewContainer = isMyHomeViewContainer;
	}

	public void setDotGroupButton(RadioGroup dotGroupButton) {
		this.dotGroupButton = dotGroupButton;
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	private void initMembers()
	{		
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();    
		// A view built from layout has not been added to a parent yet, so this can return null.
		// requestHoriParentDisallowInterceptTouchEvent repeats the search on each touch down until
		// it finds one.
		mHoriParent = findHoriParent();
		
		// setImages only works with this adapter type. If a caller replaces the adapter, setImages
		// stores its arguments but shows nothing.
		setAdapter(new GridviewItemAdapter(getContext()));
	}
	
	public void setImages(List<String> middlePic,List<String> bigPic, CommunityMessageResultVO.MessageVO messageVO,int type)
	{
		
		// These fields are stored by reference and read later by viewGalleryInFullscreen when a
		// tap opens the viewer.
		this.detailType = type;
		this.messageVO = messageVO;
		this.middlePicturePath = middlePic;
		this.bigPicturePath = bigPic;
		SpinnerAdapter sadapter = getAdapter();
		if (sadapter instanceof GridviewItemAdapter) 
		{
			GridviewItemAdapter gAdapter = (GridviewItemAdapter) sadapter;
			gAdapter.clear();
			if(this.middlePicturePath !=null && this.middlePicturePath.size() > 0){
				// The SDK check keeps addAll off releases older than Honeycomb, which get a
				// per-item add loop instead.
				if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
					for(int i =0; i < this.middlePicturePath.size(); i++) {gAdapter.add(this.middlePicturePath.get(i));}
				} else {
					gAdapter.addAll(this.middlePicturePath);
				}
				// Dots are built only for two or more pictures, so a single picture shows none.
				if(this.middlePicturePath.size() > 1){
					for (int i = 0; i < this.middlePicturePath.size(); i++) {
						final RadioButton dotButton = new RadioButton(context);
						// The id and tag both equal the picture index. For example, the third
						// picture is position 2 and gets dot id 2, so check(selected) on release
						// finds it, and checking it calls setSelection(2).
						dotButton.setId(i);
						dotButton.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));
						dotButton.setPadding(0, 0, 0, 0);
						dotButton.setButtonDrawable(R.drawable.state_radio);  
						dotButton.setTag(i);
						dotButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if(isChecked){
									setSelection((Integer)dotButton.getTag());
								}
							}
						});
						// Checking dot 0 fires its listener, which selects position 0.
						if(i==0){
							dotButton.setChecked(true);    //初始化第一页被选中状态
						}
						dotGroupButton.addView(dotButton);
					}
				}
			}
			gAdapter.notifyDataSetChanged();
		}
		
	}
	
	/* 
	 * Fling handling is disabled.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
	{
		return false;
	}
	
	private ViewGroup findHoriParent()
	{
        ViewParent parent = getParent();
        // Walks the whole ancestor chain, not only the direct parent, since the pager may sit
        // several levels up.
        while (parent != null) {
            if (parent instanceof ViewPager) {
                return (ViewGroup) parent;
            }
            parent = parent.getParent();
        }
        return null;
	}
	
	private void requestHoriParentDisallowInterceptTouchEvent()
	{
		if (mHoriParent == null) {
			mHoriParent = findHoriParent();
		}
		if (mHoriParent != null) {
			// The request lasts only for the current gesture, which is why it is repeated on every
			// ACTION_DOWN.
			mHoriParent.requestDisallowInterceptTouchEvent(true);
		}
	}
	
	@Override  
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Intercepting every event routes all touches, including those over child image views, to
		// this view's onTouchEvent.
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();        
		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				mLastMotionX = x;
				mLastMotionY = y;
				requestHoriParentDisallowInterceptTouchEvent();
				break;
			}
			case MotionEvent.ACTION_UP:
				// The position read at release drives both the viewer index and the dot to check.
				int selected = getSelectedItemPosition();
				// Still at rest means the finger never moved past the slop, so the
				// release counts as a tap and opens the full-screen viewer.
				if (mState == STATE_REST) {         	 
				 	LxLog.d("SWIPE", "onTouchEvent: Click: " + selected);
				 	viewGalleryInFullscreen(selected);
				}	
				// change indicator accordingly
				dotGroupButton.check(selected);
				// Reset so that the next gesture starts at rest.
				mState = STATE_REST;
				break;             
			case MotionEvent.ACTION_CANCEL:
				mState = STATE_REST;
				break;
			case MotionEvent.ACTION_MOVE: 
			{
				// A positive relx means the finger moved left. For example, a touch down at x=100
				// and a move to x=70 with a slop of 16 gives relx 30, so xMoved is true.
				final int relx = (int) (mLastMotionX - x);
				final int rely = (int) (mLastMotionY - y);
				boolean xMoved = Math.abs(relx) > mTouchSlop;
				if (xMoved) {
					// Scroll if the user moved far enough along the X axis
					if (Math.abs(rely / relx) < 1) {//角度小于45度,判定为左右滑动
						if (mState == STATE_REST) {
							mState = STATE_SCROLLING;
						}                	    
					}
				}      			
				// Any drift past the slop on either axis, even a mostly vertical one such as 20 px
				// against a slop of 16, marks the gesture as scrolling, so its release is not
				// taken as a tap.
				if (xMoved || Math.abs(rely) > mTouchSlop) {
					mState = STATE_SCROLLING;
				}
				break;
			}
			default:
				break;
		}
		// Every event still reaches Gallery, so its own dragging and selection keep working
		// alongside the tap tracking.
		return super.onTouchEvent(event);
	}
	
	/**
	 * The viewer gets the tapped index under "index", the large paths under "pic", the medium
	 * paths under "key_snall_pic_list", and the message and type as extras. The Intent is built
	 * from the view's own context but started from the activity given to setContext.
	 */
	private void viewGalleryInFullscreen(int selected) {
		//判断是否有删除的对话框显示
		if(!(isMyHomeViewContainer == true 
				&& GloableConfig.isDeleteDlgShow == true)){
			SpinnerAdapter sadapter = getAdapter();
			if (sadapter instanceof GridviewItemAdapter) {
				Context context = this.getContext();
				
				 Intent intent = new Intent(context, DetailPicturesActivity.class);  
				 Bundle bundle = new Bundle();
				// 传递数据  
		        bundle.putInt("index", selected);  
		        
		        // The fields are declared as List, while putStringArrayList needs an ArrayList, so
		        // each list is copied first.
		        ArrayList<String> biglist = new ArrayList<String>();
		        biglist.addAll(bigPicturePath);
		        
		        bundle.putStringArrayList(
		        		"pic", biglist);
		        
		      //传递数据  
		        ArrayList<String> smalllist = new ArrayList<String>();
		        smalllist.addAll(middlePicturePath);
		        bundle.putStringArrayList(
		        		"key_snall_pic_list", smalllist);
		        
		        intent.putExtras(bundle);  
		        intent.putExtra("message", messageVO);
		        intent.putExtra("type", detailType);
		        
		        // The result returns to the onActivityResult of the activity passed to setContext,
		        // under request code 521.
		        this.context.startActivityForResult(intent, 521);
			}
		}
	}

	
}
