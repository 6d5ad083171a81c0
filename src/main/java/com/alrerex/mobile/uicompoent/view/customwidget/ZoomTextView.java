/*
 * Steps a wrapped TextView's text size by a fixed amount in sp, clamped between MIN_TEXT_SIZE and
 * MAX_TEXT_SIZE; zoomIn shrinks it and zoomOut grows it.
 */
package com.alrerex.mobile.uicompoent.view.customwidget;

import android.widget.TextView;

public class ZoomTextView extends ZoomView<TextView> {

    public final static float MAX_TEXT_SIZE = 100;

    public final static float MIN_TEXT_SIZE = 10;

    float scale; // 字体每次放大/缩小的数值

    float textSize;

    public ZoomTextView(TextView view, float scale) {
        super(view);
        this.scale = scale;
        // getTextSize gives pixels, so dividing by scaledDensity yields sp for setTextSize: 42 px
        // at 3.0 is 14.
        textSize = view.getTextSize() / view.getResources().getDisplayMetrics().scaledDensity;
    }

    @Override
    protected void zoomIn() {
        textSize -= scale;
        if (textSize < MIN_TEXT_SIZE) {
            textSize = MIN_TEXT_SIZE;
        }
        view.setTextSize(textSize);
    }

    @Override
    protected void zoomOut() {
        textSize += scale;
        if (textSize > MAX_TEXT_SIZE) {
            textSize = MAX_TEXT_SIZE;
        }
        view.setTextSize(textSize);
    }
}
