/*
 * Describes one queued request: its URL, parameters, listener, task id, priority, status, try
 * count and type. The status codes are read by NetworkTask to pick a listener callback. compareTo
 * orders models by descending priority, and equals matches models on task id or URL.
 */
package com.alrerex.mobile.task;

import android.content.Context;

import com.alrerex.mobile.dataprovider.entity.RequestParams;

public class TaskModel implements Comparable<TaskModel>{

    /**
     * setTaskFinish compares a model's try count with this limit before it reports a network error
     * as a failure.
     */
    public static final int TRY_MAX_NUM = 3;

    public static final int PRIORITY_NORMAL = 1;
    public static final int PRIORITY_MIDDLE = 2;
    public static final int PRIORITY_IMPORT = 3;

    /**
     * setTaskFinish checks the status codes for finish, network error, timeout, cancel and SD card
     * error; the remaining codes reach its default branch and get no callback.
     */
    public static final int STATUS_PENDING = 10; //is ready for work
    public static final int STATUS_WORKING = 20; //worker is working
    public static final int STATUS_NETWORK_ERROR = 30; //network error
    public static final int STATUS_SDCARD_ERROR = 40; // sdcard has error
    public static final int STATUS_TIMEOUT = 50; // Task is timeout
    public static final int STATUS_CANCEL = 60; // Task is cancel
    public static final int STATUS_CACHE_ERROR = 70; // Task is cache is over limit size
    public static final int STATUS_FINISH = 200; // current task is ok.

    public static final int TYPE_CALLAPI = 0;

    private int mPriority = PRIORITY_NORMAL;
    private int mStatus = STATUS_PENDING;
    private String mUrl;
    private int mTaskId;
    private RequestParams mRequestParams;
    /**
     * Starts at -1, meaning no try has been counted.
     */
    private int mTryNum = -1; //try number
    private ITaskListener mListener;
    private int mModelType = 0;
    private Context mContext;

    /**
     * Two models match if their task ids are equal or their URLs are equal ignoring case. This
     * object's URL must be non-null, or the call throws. This is an overload that takes a
     * TaskModel, so collections that call equals(Object) do not use it.
     */
    public boolean equals(TaskModel model) {
        if (this.mTaskId == model.mTaskId ||
                this.mUrl.equalsIgnoreCase(model.mUrl)) {
            return true;
        }
        return false;
    }

    public Context getContext() {
        return mContext;
    }
    public void setContext(Context context) {
        this.mContext = context;
    }

    public int getPriority() {
        return mPriority;
    }

    public void sePriority(int priorty) {
        this.mPriority = priorty;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public int getTaskId() {
        return mTaskId;
    }

    public void setTaskId(int taskId) {
        this.mTaskId = taskId;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public int getTryNum() {
        return mTryNum;
    }

    public void setTryNum(int tryNum) {
        this.mTryNum = tryNum;
    }

    public ITaskListener getListener() {
        return mListener;
    }

    public void setListener(ITaskListener listener) {
        this.mListener = listener;
    }

    public RequestParams getRequestParams() {
        return mRequestParams;
    }

    public void setRequestParams(RequestParams mRequestParams) {
        this.mRequestParams = mRequestParams;
    }

    public int getModelType() {
        return mModelType;
    }

    public void setModelType(int modelType) {
        this.mModelType = modelType;
    }

    /**
     * Higher priority sorts first. For example, PRIORITY_IMPORT (3) compared with PRIORITY_NORMAL
     * (1) returns -1.
     */
    @Override
    public int compareTo(TaskModel obj) {
        if (this.getPriority() > obj.getPriority()) return -1;
        else if (this.getPriority() < obj.getPriority()) return 1;
        else return 0;
    }
}
