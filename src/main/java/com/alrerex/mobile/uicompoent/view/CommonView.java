/*
 * Inflates a shared header layout and keeps handles to its left button, right button and centre
 * title, so an activity can place the returned view and then configure it. Callers take the root
 * through getHeadView and set visibility, title, backgrounds and click listeners through the
 * setters. Each setter writes to the views looked up in the constructor, so the setters assume the
 * layout contains all three ids.
 */
package com.alrerex.mobile.uicompoent.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.alrerex.mobile.R;

/**
 * 这里处理公用界面元素
 * 1、公用的头部标题设置和左右功能设置
 */
public class CommonView {
	private View headView = null;
		
	private TextView tvLeftFunctionView ;
	private TextView tvRightFunctionView ;
	
	private TextView tvCenterTextView ;
	
	public CommonView(Activity context){
		// Inflating with a null parent means layout attributes on the root of the header layout
		// are not resolved against any container here.
		headView = context.getLayoutInflater().inflate(R.layout.common_head_view, null);
		
		tvLeftFunctionView = (TextView)headView.findViewById(R.id.tv_head_left_button);
		
		tvRightFunctionView = (TextView)headView.findViewById(R.id.tv_head_right_button);
		tvCenterTextView = (TextView)headView.findViewById(R.id.tv_head_textView);
	}
	

	public View getHeadView() {
		return headView;
	}

	/**
	 * 设置头功能按钮是否显示
	 * @param leftVisible  左按钮是否显示
	 * @param rightVisible 右按钮是否显示
	 */
	public void setHeadFuctionVisible(boolean leftVisible, boolean rightVisible){
		// GONE takes a hidden button out of layout entirely, unlike INVISIBLE, which would keep
		// its space.
		if(leftVisible){
			tvLeftFunctionView.setVisibility(View.VISIBLE);
		}else{
			tvLeftFunctionView.setVisibility(View.GONE);
		}
		if(rightVisible){
			tvRightFunctionView.setVisibility(View.VISIBLE);
		}else{
			tvRightFunctionView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置界面标题
	 */
	public void setTitle(String title){
		// A null title leaves the current text in place rather than clearing it.
		if(title != null){
			tvCenterTextView.setText(title);
		}
	}
	
	/**
	 * 设置左功能实现
	 */
	public void setLeftFuction(int resouceId, View.OnClickListener onClickListener){
		// Unlike the Drawable overload, the resource id is always applied, and an id of 0 removes
		// the background. A null listener keeps whatever listener was set before.
		tvLeftFunctionView.setBackgroundResource(resouceId);
		if(onClickListener != null){
			tvLeftFunctionView.setOnClickListener(onClickListener);
		}
	}
	
	/**
	 * 设置左功能实现
	 */
	public void setLeftFuction(Drawable backGroundDrawable, View.OnClickListener onClickListener){
		// A null drawable keeps the current background, so this overload can be used to change
		// only the click listener.
		if(backGroundDrawable != null){
			tvLeftFunctionView.setBackgroundDrawable(backGroundDrawable);
		}
		
		if(onClickListener != null){
			tvLeftFunctionView.setOnClickListener(onClickListener);
		}
	}
	
	/**
	 * 设置右功能实现
	 */
	public void setRightFuction( int resouceId, View.OnClickListener onClickListener){
		// Same rules as the left resource overload: the id is always applied, and a null listener
		// keeps the previous one.
		tvRightFunctionView.setBackgroundResource(resouceId);
		if(onClickListener != null){
			tvRightFunctionView.setOnClickListener(onClickListener);
		}
	}
	
	/**
	 * 设置右功能实现
	 */
	public void setRightFuction(Drawable backGroundDrawable, View.OnClickListener onClickListener){
		if(backGroundDrawable != null){
			tvRightFunctionView.setBackgroundDrawable(backGroundDrawable);
		}
		if(onClickListener != null){
			tvRightFunctionView.setOnClickListener(onClickListener);
		}
	}

	
}
