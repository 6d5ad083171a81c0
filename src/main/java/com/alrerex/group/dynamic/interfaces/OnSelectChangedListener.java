package com.alrerex.group.dynamic.interfaces;

/**
 * Told when the set of members chosen in a member grid changes.
 */
public interface OnSelectChangedListener {
	void OnSelectChanged();
}
