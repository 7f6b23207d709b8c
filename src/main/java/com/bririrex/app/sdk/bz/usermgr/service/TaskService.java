/*
 * Wraps a TaskNao for the user's tasks: it fetches the task rules and the user's TaskInfo, caches
 * each in a field, and forwards task completion. The TaskNao is built in the constructor, so the
 * query methods work before the lifecycle methods run. userTask stays null until queryUserTaskInfo
 * or setUserTask assigns it.
 */
package com.bririrex.app.sdk.bz.usermgr.service;

import android.content.Context;

import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.bz.usermgr.model.db.TaskNao;
import com.bririrex.app.sdk.bz.usermgr.model.grade.AddRule;
import com.bririrex.app.sdk.bz.usermgr.model.task.TaskInfo;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.framework.IMsgObserver;

import java.util.ArrayList;
import java.util.List;

public class TaskService extends AbsService implements IMsgObserver {

    public TaskNao taskNao;

    private List<AddRule> taskRules = new ArrayList<>();

    private static final String TAG = "TaskService";

    // 用户当前任务信息
    private TaskInfo userTask;

    public TaskService(Context context){
        super(context);
        taskNao = new TaskNao();
    }

    /**
     * Returns the TaskNao result as is; the cached userTask is not refreshed here, and
     * queryUserTaskInfo reloads it.
     */
    public int completeTask(int taskID){
        return taskNao.completeTask(taskID);
    }

    public List<AddRule> getTaskRules() {
        return taskRules;
    }

    public TaskInfo getUserTask() {
        return userTask;
    }

    @Override
    public void preInit() {

    }

    @Override
    public void init() {

    }

    @Override
    public void initData() {

    }

    @Override
    public boolean msgArrival(int eventId, Object object) {
        return false;
    }

    public int queryAllTaskRule(){
        SvrRstWrapper rstWrapper =  taskNao.queryAllTaskRule();
        setTaskRules((List<AddRule>)rstWrapper.obj);
        return rstWrapper.faultNo;
    }

    public int queryUserTaskInfo(){
        // Stores the wrapper's object even when faultNo signals a failure.
        SvrRstWrapper rstWrapper = taskNao.queryAllUserTask();
        setUserTask((TaskInfo)rstWrapper.obj);
        return rstWrapper.faultNo;
    }

    public void setTaskRules(List<AddRule> taskRules) {
        this.taskRules = taskRules;
    }

    public void setUserTask(TaskInfo userTask) {
        this.userTask = userTask;
    }
}
