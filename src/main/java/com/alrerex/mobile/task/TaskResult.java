/*
 * Result of a NetworkTask run: the models in the order processed, the last response, and the task
 * id.
 */
package com.alrerex.mobile.task;

import com.alrerex.mobile.dataprovider.entity.ResponseResult;

import java.util.ArrayList;

public class TaskResult {
    public ArrayList<TaskModel> mParamList;
    public ResponseResult mResponseResult;
    public int mTaskId;
    public String mTag;

    public TaskResult() {
        mParamList = new ArrayList<TaskModel>();
    }
}
