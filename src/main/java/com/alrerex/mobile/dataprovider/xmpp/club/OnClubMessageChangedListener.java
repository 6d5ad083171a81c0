/*
 * Callbacks for a new incoming club message and for other club data changes.
 */
package com.alrerex.mobile.dataprovider.xmpp.club;

import com.alrerex.mobile.dataprovider.db.ClubMessage;

public interface OnClubMessageChangedListener {

	public void onNewIncomingMessage(ClubMessage message);

	public void onClubDataChanged();
}
