/*
 * Thin service that passes ranking requests to TrackRankNao. The DAO is created only in preInit,
 * so calling getTrackRankFromNetwork before preInit throws NullPointerException. On success it
 * returns what queryRanks returns, and null on failure.
 */
package com.bririrex.app.sdk.bz.trackRank.service;

import android.content.Context;

import com.bririrex.app.sdk.bz.trackRank.dao.TrackRankNao;
import com.bririrex.app.sdk.bz.trackRank.model.AllTrackRank;
import com.bririrex.app.sdk.framework.AbsService;

public class TrackRankService extends AbsService {
    private TrackRankNao trackRankNao;

    public TrackRankService(Context context) {
        super(context);
    }

    public AllTrackRank getTrackRankFromNetwork() {
        return trackRankNao.queryRanks();
    }

    @Override
    public void preInit() {
        trackRankNao = new TrackRankNao();
    }

    @Override
    public void init() {

    }

    @Override
    public void initData() {

    }
}
