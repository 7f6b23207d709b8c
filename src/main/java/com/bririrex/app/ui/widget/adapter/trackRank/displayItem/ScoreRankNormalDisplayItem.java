/*
 * Fills a RankNormalViewHolderController row from one ScoreRank: the rank in tvLevel, the score as
 * a plain number with no unit, and the user through RankDisplay.
 */
package com.bririrex.app.ui.widget.adapter.trackRank.displayItem;

import com.bririrex.app.sdk.bz.trackRank.model.ScoreRank;
import com.bririrex.app.ui.widget.adapter.base.recyclerAdapter.IRecycleViewDisplayItem;
import com.bririrex.app.ui.widget.adapter.trackRank.viewholderController.RankNormalViewHolderController;

/** A row of the driving score rank: the rank, the user and the driving score. */
public class ScoreRankNormalDisplayItem implements IRecycleViewDisplayItem<ScoreRank, RankNormalViewHolderController> {
    /**
     * Must be set by setDisplayData before bindView, which reads it without a null check.
     */
    private ScoreRank data;

    @Override
    public void setDisplayData(ScoreRank data) {
        this.data = data;
    }

    @Override
    public RankNormalViewHolderController createViewHolderController() {
        return new RankNormalViewHolderController();
    }

    @Override
    public void bindView(RankNormalViewHolderController controller, int position) {
        controller.tvLevel.setText(String.valueOf(data.rank));
        controller.tvValue.setText(String.valueOf(data.score));
        RankDisplay.showUser(controller.civUser, controller.tvName, data.user);
    }
}
