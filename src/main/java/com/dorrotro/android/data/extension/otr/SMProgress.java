/*
 * Notification item for an OTR verification that is in progress with one contact of an account.
 * Its title joins the verification label with that contact's roster name. Its text is a fixed
 * in-progress message.
 */
package com.dorrotro.android.data.extension.otr;

import android.content.Intent;

import com.alrerex.mobile.R;
import com.dorrotro.android.data.Application;
import com.dorrotro.android.data.entity.BaseEntity;
import com.dorrotro.android.data.notification.EntityNotificationItem;
import com.dorrotro.android.data.roster.RosterManager;

public class SMProgress extends BaseEntity implements EntityNotificationItem {

    public SMProgress(String account, String user) {
        super(account, user);
    }

    @Override
    public Intent getIntent() {
        return null;
    }

    @Override
    public String getTitle() {
        // The account and user here come from BaseEntity, as passed to the constructor.
        return Application.getInstance().getString(R.string.otr_verification) + " "
                + RosterManager.getInstance().getName(account, user);
    }

    @Override
    public String getText() {
        return Application.getInstance().getString(R.string.otr_verification_in_progress);
    }

}
