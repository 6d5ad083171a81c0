/*
 * A RadioButton whose onTouchEvent consumes every touch without calling the superclass, so taps
 * never toggle it; only code can.
 */
package com.alrerex.mobile.uicompoent.view.customwidget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RadioButton;

/**
 * 自定义Radio按钮 不可通过点击改变选中状态
 */
public class UnClickRadioBtn extends RadioButton{


    public UnClickRadioBtn(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }



}
