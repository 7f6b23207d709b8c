/*
 * Exposes task-manager methods over VTask values, whose type parameters give the parameter and
 * result types; the class holds no fields, so instances share no state.
 */
package com.bririrex.app.sdk.utils;

import com.bririrex.app.sdk.utils.bean.VTask;

import java.util.List;

/**
 * 描述：任务管理器
 */

public class VTaskMgr {

    public VTaskMgr() {
    }

    public VTaskMgr(int i) {
    }

    public void addTask(VTask<?, ?> task) {

    }

    public void cancelTask(VTask<?, ?> task) {
        VTask<Integer, List> task1 = obtainTask(Integer.class, List.class);
        task1.getParams();
        task1.getResult();
    }

    public <Params, Result> VTask<Params, Result> obtainTask(Class<Params> p, Class<Result> r) {
        return null;
    }


}
