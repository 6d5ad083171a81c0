package com.alrerex.mobile.dataprovider.entity;

import com.alrerex.mobile.uicompoent.fragment.FavoriteFragment;

/**
 * An entry of the favorites menu: its title and the kind of favorites it shows.
 */
public class FavoriteGroupItem {

	private String text;
	private FavoriteFragment.ContentType contextType;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public FavoriteFragment.ContentType getContextType() {
		return contextType;
	}

	public void setContextType(FavoriteFragment.ContentType contextType) {
		this.contextType = contextType;
	}
}
