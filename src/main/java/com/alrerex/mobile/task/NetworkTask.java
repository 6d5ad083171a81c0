/*
 * AsyncTask that runs one or more TaskModel requests in order through ServerInterface on a
 * background thread. It gathers them into a TaskResult and then reports through the first model's
 * ITaskListener on the UI thread. The first network failure stops the run. Callers use doProgress
 * to feed speed samples into NetworkSpeedStatus and to publish percentages.
 */
package com.alrerex.mobile.task;

import android.os.AsyncTask;

import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.entity.ErrorResult;
import com.alrerex.mobile.entity.ResponseResult;
import com.alrerex.mobile.network.NetworkException;
import com.alrerex.mobile.network.ServerInterface;

public class NetworkTask extends AsyncTask<TaskModel, Integer, TaskResult> {
    private static final String TAG = NetworkTask.class.getSimpleName();

    /**
     * The time budget per request; isTimeOut multiplies it by the number of models passed in.
     */
    private static final int SINGLE_TASK_TIME = 2 * 60 * 1000; //2 minute
    private static final int SAMPLE_TIME = 1000;

    public boolean isCancel = false;
    // for control task
    public int mTaskId = 0;
    public long mStartTime = 0;
    public int mTaskNum = 1;

    private TaskResult mResult = null;
    private TaskModel mCurTask = null;

    //for speed
    private long mLastTime = 0;
    private long mlastPos = 0;


    public void setTaskId(int taskId) {
        this.mTaskId = taskId;
    }

    /**
     * The limit grows with the batch size. With 3 models, the task times out after 360000 ms of
     * run time.
     */
    public boolean isTimeOut() {
        long runTime = System.currentTimeMillis() - mStartTime;
        return runTime > (mTaskNum * SINGLE_TASK_TIME);
    }
    @Override
    protected TaskResult doInBackground(TaskModel... params) {
        mStartTime = System.currentTimeMillis();
        // Records the batch size so that isTimeOut can scale its limit.
        mTaskNum = params.length;
        this.mResult = new TaskResult();
        this.mResult.mTaskId = mTaskId;

        ServerInterface serverInterface = new ServerInterface();

        // mCurTask tracks the model being run so that onProgressUpdate reports progress against
        // it.
        for (TaskModel param : params) {
            mCurTask = param;

            LxLog.d(TAG, "start task: "+param.getTaskId());
            try {
                ResponseResult result = serverInterface.request(param.getUrl(), param.getRequestParams());
                mResult.mResponseResult = result;
                param.setStatus(TaskModel.STATUS_FINISH);
            } catch (NetworkException e) {
                param.setStatus(TaskModel.STATUS_NETWORK_ERROR);
                mResult.mParamList.add(param);
                mResult.mResponseResult = new ErrorResult(e.getNetworkStatus(), e.getMessage());
                return mResult;
            }
            // Each successful model is added, and mResponseResult keeps only the last response.
            mResult.mParamList.add(param);
        }


        return mResult;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Progress goes to the listener of the model that is running, with the first published
        // value as the percentage.
        if (mCurTask != null) {
            mCurTask.getListener().onProgress(mCurTask.getTaskId(), values[0]);
        }
    }

    @Override
    protected void onCancelled() {
        LxLog.e(TAG, "onCancelled taskId: "+mTaskId);
        this.isCancel = true;
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        super.onPostExecute(result);
        setTaskFinish(result);
    }

    /**
     * Only the first model in the list chooses the callback and supplies the listener. A network
     * error calls onFailure only when its try count has reached TRY_MAX_NUM, so a model still at
     * its default of -1 gets no callback.
     */
    private void setTaskFinish(TaskResult result) {
        if (result != null && result.mParamList != null
                && result.mParamList != null
                && result.mParamList.size() > 0) {
            ITaskListener listner = result.mParamList.get(0).getListener();
            TaskModel task = result.mParamList.get(0);
            switch(task.getStatus()) {
            case TaskModel.STATUS_FINISH: {
                listner.onResponse(result);
                break;
            }
            case TaskModel.STATUS_NETWORK_ERROR: {
                if (task.getTryNum() >= TaskModel.TRY_MAX_NUM) {
                    listner.onFailure(task.getStatus(), ((ErrorResult) result.mResponseResult).detailMessage);
                }
                break;
            }
            // These statuses cast mResponseResult to ErrorResult, so whoever sets them must also
            // store an ErrorResult.
            case TaskModel.STATUS_TIMEOUT:
            case TaskModel.STATUS_CANCEL:
            case TaskModel.STATUS_SDCARD_ERROR: {
                listner.onFailure(task.getStatus(), ((ErrorResult) result.mResponseResult).detailMessage);
                break;
            }
            default:
                break;
            }
        }
    }

    public void doProgress(long pos, long length, int percent) {
        //get speed
        if ((System.currentTimeMillis() - mLastTime) >= SAMPLE_TIME) {
            // Converts the bytes received since the last sample to KB and halves it. For example,
            // 204800 bytes gives 200 KB and then 100. Samples are taken at most once per
            // SAMPLE_TIME milliseconds.
            int speed = (int)((pos - mlastPos) / 1024) / 2;
            NetworkSpeedStatus nss = NetworkSpeedStatus.getInstance();
            nss.setSpeed(mTaskId, speed);
            mLastTime = System.currentTimeMillis();
            mlastPos = pos;

            LxLog.d(TAG, "Network speed: "+nss.getNetworkAvgSpeed()+" kb/s");
        }
        // Publishes on every call, even when no speed sample is taken.
        publishProgress(percent);
    }
}
