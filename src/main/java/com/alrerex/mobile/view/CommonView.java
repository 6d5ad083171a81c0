/*
 * Inflates a shared header bar with a left button, a right button and a centre title, and lets
 * callers set their visibility, backgrounds, click listeners and text. Callers place the view from
 * getHeadView in their own layout.
 */
package com.alrerex.mobile.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.alrerex.mobile.R;

public class CommonView {

	private View headView = null;
	private TextView tvLeftFunctionView;
	private TextView tvRightFunctionView;
	private TextView tvCenterTextView;

	public CommonView(Activity context) {

		headView = context.getLayoutInflater().inflate(R.layout.common_head_view, null);
		tvLeftFunctionView = (TextView) headView.findViewById(R.id.tv_head_left_button);
		tvRightFunctionView = (TextView) headView.findViewById(R.id.tv_head_right_button);

		tvCenterTextView = (TextView) headView.findViewById(R.id.tv_head_textView);
	}

	
	public View getHeadView(){
		
		
		return headView;
	}
	
	/**
	 * true maps to VISIBLE and false to GONE, so a hidden button also gives up its space.
	 */
	public void setHeadFuctionVisible(boolean leftVisible,boolean rightVisible){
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
	
	public void setTitle(String title)
	{
		// A null title leaves the current text in place.
		if(title!=null){
			
			tvCenterTextView.setText(title);
		}
	}
	
	public void setLeftFuction(int resourceId,View.OnClickListener listener){
		
		// The resource id is always applied; a null listener keeps whatever listener was set
		// before.
		tvLeftFunctionView.setBackgroundResource(resourceId);
		if(listener!=null){
			
			tvLeftFunctionView.setOnClickListener(listener);
		}
	}
	
	public void setLeftFuction(Drawable picDrawable,View.OnClickListener listener){
		
		// In the Drawable overloads a null drawable leaves the current background unchanged.
		if(picDrawable!=null){
			tvLeftFunctionView.setBackgroundDrawable(picDrawable);
		}
		if(listener!=null){
			
			tvLeftFunctionView.setOnClickListener(listener);
		}
	}
	
	public void setRightFuction(int resourceId,View.OnClickListener listener){
		
		tvRightFunctionView.setBackgroundResource(resourceId);
		if(listener!=null){
			
			tvRightFunctionView.setOnClickListener(listener);
		}
		
	}
	
	public void setRightFuction(Drawable picDrawable,View.OnClickListener listener){
		if(picDrawable!=null){
			tvRightFunctionView.setBackgroundDrawable(picDrawable);
		}
		if(listener!=null){
			
			tvRightFunctionView.setOnClickListener(listener);
		}
	}
	
	
	
}
