/*
 * Keeps one process-wide registry of JobBuildTask objects, keyed first by jenId and then by jobId,
 * with each key pair holding a list used as a queue. The three-argument setTaskMap appends to the
 * tail and creates the inner map and list on first use. getTaskMap peeks by index and popTaskMap
 * takes from the head. Every static method is synchronized on the class, so all of them share one
 * lock.
 */
package kr.pelvovo.sdf.jenkins.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.pelvovo.sdf.jenkins.task.JobBuildTask;

public class BldTaskListVO {
    private static Map<String, Map<String, List<JobBuildTask>>> taskMap = new HashMap<String, Map<String, List<JobBuildTask>>>();

    public static synchronized Map<String, Map<String, List<JobBuildTask>>> getTaskMap() {
        return taskMap;
    }

    public static synchronized void setTaskMap(Map<String, Map<String, List<JobBuildTask>>> taskMap) {
        BldTaskListVO.taskMap = taskMap;
    }

    /**
     * Looks at the head of the queue without removing it.
     */
    public static synchronized JobBuildTask getTaskMap(String jenId, String jobId) {
        return getTaskMap(jenId, jobId, 0);
    }

    /**
     * Returns null when either key is missing or the list is empty; a taskIdx outside the list
     * range makes List.get throw IndexOutOfBoundsException instead.
     */
    public static synchronized JobBuildTask getTaskMap(String jenId, String jobId, int taskIdx) {
        JobBuildTask rtnTask = null;

        if(taskMap.containsKey(jenId) && taskMap.get(jenId).containsKey(jobId)) {
            List<JobBuildTask> taskList = taskMap.get(jenId).get(jobId);
            if(!taskList.isEmpty() && taskList.get(taskIdx) != null) {
                rtnTask = taskList.get(taskIdx);
            }
        }

        return rtnTask;
    }

    public static synchronized void setTaskMap(String jenId, String jobId, JobBuildTask task) {
        if(!taskMap.containsKey(jenId)) {
            taskMap.put(jenId, new HashMap<String, List<JobBuildTask>>());
        }
        if(!taskMap.get(jenId).containsKey(jobId)) {
            taskMap.get(jenId).put(jobId, new ArrayList<JobBuildTask>());
        }

        taskMap.get(jenId).get(jobId).add(task);
    }

    public static synchronized JobBuildTask popTaskMap(String jenId, String jobId) {
        // Starts as a fresh empty JobBuildTask, so callers get that object rather than null when
        // nothing is queued.
        JobBuildTask rtnTask = new JobBuildTask();

        if(taskMap.containsKey(jenId) && taskMap.get(jenId).containsKey(jobId)) {
            List<JobBuildTask> taskList = taskMap.get(jenId).get(jobId);

            if(taskList != null && !taskList.isEmpty()) {
                // Removing index 0 takes the oldest task, which gives first-in, first-out order
                // together with the appends in setTaskMap.
                rtnTask = taskList.remove(0);
            }
        }

        return rtnTask;
    }
}
