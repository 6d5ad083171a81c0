/*
 * Process-wide store of recent download speeds keyed by task id, used to average throughput and to
 * size the thread count. Callers report samples with setSpeed, drop tasks with removeTask, and
 * read averages or getTaskNum. Every public instance method is synchronized on the one shared
 * instance.
 */
package com.alrerex.mobile.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NetworkSpeedStatus {
    private static final String TAG = NetworkSpeedStatus.class.getSimpleName();
    /**
     * Each task keeps up to 5 speed samples in a ring buffer, and at most 10 tasks are tracked at
     * once.
     */
    private static final int MAX_SAMPLE_NUM = 5;
    private static final int MAX_THREAD_NUM = 10;
    private static final int MIN_SPEED = 50; //KB/S

    private static NetworkSpeedStatus mInstance = null;
    private Map<Integer, ArrayList<Integer>> mTaskSpeedList = null; //current task speed list
    private Map<Integer, Integer> mTaskSpeedPos = null; //current task position
    private NetworkSpeedStatus() {
        mTaskSpeedList = new HashMap<Integer, ArrayList<Integer>>();
        mTaskSpeedPos = new HashMap<Integer, Integer>();
    }

    /**
     * Creates the shared instance on first call and returns the same one after that.
     */
    public static NetworkSpeedStatus getInstance() {
        if (mInstance == null) {
            mInstance = new NetworkSpeedStatus();
        }

        return mInstance;
    }

    /**
     * A task not yet tracked is ignored once 10 tasks are tracked. Otherwise the sample is written
     * at the task's ring position, and that position wraps 0..4. For example, the sixth sample
     * overwrites index 0.
     */
    public synchronized void setSpeed(int TaskId, int speedKBS) {
        if (!mTaskSpeedList.containsKey(TaskId)) {
            if (mTaskSpeedList.size() >= MAX_THREAD_NUM) {
                return;
            }

            mTaskSpeedList.put(TaskId, new ArrayList<Integer>());
            mTaskSpeedPos.put(TaskId, 0);
        }
        ArrayList<Integer> speedArray = mTaskSpeedList.get(TaskId);
        int threadSpeedPos = mTaskSpeedPos.get(TaskId);
        // Until the buffer holds 5 samples, the position equals its size, so samples are appended.
        // After that they replace existing entries.
        if (threadSpeedPos < speedArray.size()) {
            speedArray.set(threadSpeedPos, speedKBS);
        } else {
            speedArray.add(speedKBS);
        }
        threadSpeedPos ++;
        if (threadSpeedPos >= MAX_SAMPLE_NUM) {
            threadSpeedPos = 0;
        }
        mTaskSpeedPos.put(TaskId, threadSpeedPos);
    }

    public synchronized void removeTask(int TaskId) {
        mTaskSpeedList.remove(TaskId);
        mTaskSpeedPos.remove(TaskId);
    }
    /**
     * Gives the mean of per-task averages, weighting each task equally. For example, tasks
     * averaging 100 and 300 give 200. It returns 0 when no task is tracked.
     */
    public synchronized long getNetworkAvgSpeed() {
        long taskSpeed = 0;
        ArrayList<Long> speedList = new ArrayList<Long>();
        Iterator<Map.Entry<Integer, ArrayList<Integer>>> iterator = mTaskSpeedList.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, ArrayList<Integer>> entry = iterator.next();
            Integer taskId = entry.getKey();
            speedList.add(getTaskAvgSpeed(taskId));
        }
        for (long taskTotal : speedList) {
            taskSpeed += taskTotal;
        }
        if (speedList.size() == 0) {
            taskSpeed = 0;
        } else {
            taskSpeed /= speedList.size();
        }
        return taskSpeed;
    }

    /**
     * Uses integer division. The list is never empty here, because setSpeed adds a sample whenever
     * it creates one. It returns 0 for an unknown task.
     */
    public synchronized long getTaskAvgSpeed(int TaskId) {
        long taskSpeed = 0;
        ArrayList<Integer> speedArray = mTaskSpeedList.get(TaskId);
        if (speedArray != null) {
            for (Integer speed : speedArray) {
                taskSpeed += speed;
            }
            taskSpeed = taskSpeed / speedArray.size();
            return taskSpeed;
        }
        return 0;
    }

    /**
     * get thread number
     * @return thread number
     */
    public synchronized int getTaskNum() {
        // Divides the average speed by MIN_SPEED and clamps the result to 1..10. For example, 320
        // gives 6, 0 gives 1, and 800 gives 16, which is capped at 10.
        long networkSpeed = getNetworkAvgSpeed();
        int threadNum = (int)networkSpeed / MIN_SPEED;

        if (threadNum <= 0) {
            threadNum = 1;
        } else if (threadNum > MAX_THREAD_NUM) {
            threadNum = MAX_THREAD_NUM;
        }
        return threadNum;
    }
}
