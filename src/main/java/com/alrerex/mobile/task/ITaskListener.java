package com.alrerex.mobile.task;

/**
 * Callbacks for NetworkTask results. In NetworkTask, onFailure receives a TaskModel status code as
 * errorCode.
 */
public interface ITaskListener {

    /**
     * UI thread show progress of download program.
     * @param taskId task id
     * @param process download percentage
     */
    void onProgress(int taskId, Integer process);

    /**
     * UI setting data
     * @param result task result
     */
    void onResponse(TaskResult result);

    /**
     * the return result is error in network or something
     * @param errorCode error code
     * @param message error message ,this should display in UI
     */
    void onFailure(int errorCode, String message);
}
