/*
 * Wraps a FunctionCountDao so callers can record use of a function by its code. preInit must run
 * before init or updateData, because it creates the dao that both use.
 */
package com.bririrex.app.sdk.bz.statistic.service;

import android.content.Context;

import com.bririrex.app.sdk.bz.statistic.db.FunctionCountDao;
import com.bririrex.app.sdk.framework.AbsService;

public class FunctionCountService extends AbsService{
    private String TAG = "FunctionCountService";
    private FunctionCountDao dao;
    public FunctionCountService(Context ctx) {
        super(ctx);
    }

    @Override
    public void init() {
        // Hands the table setup to the dao, which stays null until preInit has run.
        dao.initData();
    }

    @Override
    public void preInit() {
        dao = new FunctionCountDao(context);
    }

    @Override
    public void initData() {

    }


    public void updateData(String functionCode) {
        // The function code is passed through unchanged; how it is counted is up to the dao.
        dao.updateData(functionCode);
    }

}
