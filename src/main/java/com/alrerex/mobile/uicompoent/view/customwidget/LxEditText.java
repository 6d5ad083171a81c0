/*
 * Makes the hint vanish when the field is touched and come back when it loses focus, using the
 * view's tag to hold the hidden hint. Both listener setters are overridden to wrap whatever
 * listener is passed in, so the hint logic stays in place whichever listener a caller sets.
 */
package com.alrerex.mobile.uicompoent.view.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 自定义输入框 按下时提示内容消失  失去焦点后 提示内容重新显示
 */
public class LxEditText extends EditText {

    public LxEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing null here installs the bare wrappers, so the hint handling works even if no
        // caller ever sets a listener.
        setOnFocusChangeListener(null);
        setOnTouchListener(null);
    }

    @Override
    public void setOnFocusChangeListener(final OnFocusChangeListener focusListener) {
        OnFocusChangeListener l = new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(focusListener != null){
                    focusListener.onFocusChange(v, hasFocus);
                }

                EditText edit = (EditText)v;
                if(!hasFocus){
                    //失去焦点
                    if(edit.getTag() != null){
                        edit.setHint(edit.getTag().toString());
                    }
                }
            }
        };
        super.setOnFocusChangeListener(l);
    }

    @Override
    public void setOnTouchListener(final OnTouchListener touchListener) {
        OnTouchListener l = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(touchListener != null){
                    touchListener.onTouch(v, event);
                }

                EditText edit = (EditText)v;
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    //按下操作
                    if(edit.getHint() != null && edit.getHint().length() > 0){
                        edit.setTag(edit.getHint().toString());
                        edit.setHint("");
                    }

                }
                return false;
            }
        };
        super.setOnTouchListener(l);
    }
}
