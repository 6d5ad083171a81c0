/*
 * Abstract animation set whose constructor fills itself through the subclass's in or out hook,
 * then applies one duration to every child.
 */
package com.alrerex.mobile.util;

import android.view.View;
import android.view.animation.AnimationSet;

public abstract class InOutAnimation extends AnimationSet {
    public static enum Direction {IN, OUT};

    public Direction direction;

    public InOutAnimation(Direction direction, long duration, 
    	View... viewsToAnim) {
	super(true);
	this.direction = direction;

	// Hooks run before subclass field initializers, so they must not read subclass fields.
	switch (this.direction) {
	case IN: this.addInAnimation(viewsToAnim); break;
	case OUT: this.addOutAnimation(viewsToAnim); break;
	}

	this.setDuration(duration);
    }

    protected abstract void 
	addInAnimation(View... viewsToAnimate);

    protected abstract void 
	addOutAnimation(View... viewsToAnimate);

}
