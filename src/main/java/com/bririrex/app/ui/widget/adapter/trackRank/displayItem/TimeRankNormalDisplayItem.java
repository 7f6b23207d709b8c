/*
 * Fills a RankNormalViewHolderController row from one TimeRank: the rank in tvLevel, the formatted
 * time in tvValue, and the user through RankDisplay.
 */
package com.bririrex.app.ui.widget.adapter.trackRank.displayItem;

import com.bririrex.app.sdk.bz.trackRank.model.TimeRank;
import com.bririrex.app.ui.widget.adapter.base.recyclerAdapter.IRecycleViewDisplayItem;
import com.bririrex.app.ui.widget.adapter.trackRank.viewholderController.RankNormalViewHolderController;
import com.bririrex.app.sdk.utils.TimeUtils;

/** A row of the driving time rank: the rank, the user and the driving time. */
public class TimeRankNormalDisplayItem implements IRecycleViewDisplayItem<TimeRank, RankNormalViewHolderController> {
    /**
     * Must be set by setDisplayData before bindView, which reads it without a null check.
     */
    private TimeRank data;

    @Override
    public void setDisplayData(TimeRank data) {
        this.data = data;
    }

    @Override
    public RankNormalViewHolderController createViewHolderController() {
        return new RankNormalViewHolderController();
    }

    @Override
    public void bindView(RankNormalViewHolderController controller, int position) {
        controller.tvLevel.setText(String.valueOf(data.rank));
        // Scaled by 1000L as in the Mine row, so 3600 is formatted as 3600000.
        controller.tvValue.setText(TimeUtils.formatDurationTime(data.time * 1000L));
        RankDisplay.showUser(controller.civUser, controller.tvName, data.user);
    }
}
