/*
 * Fills a RankMineViewHolderController row from one TimeRank: the rank, the time formatted by
 * TimeUtils with an empty unit view, and the user through RankDisplay.
 */
package com.bririrex.app.ui.widget.adapter.trackRank.displayItem;

import com.bririrex.app.sdk.bz.trackRank.model.TimeRank;
import com.bririrex.app.ui.widget.adapter.base.recyclerAdapter.IRecycleViewDisplayItem;
import com.bririrex.app.ui.widget.adapter.trackRank.viewholderController.RankMineViewHolderController;
import com.bririrex.app.sdk.utils.TimeUtils;

/** A row of the driving time rank: the rank, the user and the driving time. */
public class TimeRankMineDisplayItem implements IRecycleViewDisplayItem<TimeRank, RankMineViewHolderController> {
    /**
     * Must be set by setDisplayData before bindView, which reads it without a null check.
     */
    private TimeRank data;

    @Override
    public void setDisplayData(TimeRank data) {
        this.data = data;
    }

    @Override
    public RankMineViewHolderController createViewHolderController() {
        return new RankMineViewHolderController();
    }

    @Override
    public void bindView(RankMineViewHolderController controller, int position) {
        controller.tvMyRank.setText(String.valueOf(data.rank));
        // Multiplied by the long 1000L, so an int time is widened before the product and cannot
        // overflow: 3600 is passed as 3600000.
        controller.tvValue.setText(TimeUtils.formatDurationTime(data.time * 1000L));
        controller.tvUnit.setText("");
        RankDisplay.showUser(controller.civMine, controller.tvName, data.user);
    }
}
