/*
 * Fills a RankMineViewHolderController row from one ScoreRank: the rank, the score as a plain
 * number, and the user through RankDisplay.
 */
package com.bririrex.app.ui.widget.adapter.trackRank.displayItem;

import com.bririrex.app.sdk.bz.trackRank.model.ScoreRank;
import com.bririrex.app.ui.widget.adapter.base.recyclerAdapter.IRecycleViewDisplayItem;
import com.bririrex.app.ui.widget.adapter.trackRank.viewholderController.RankMineViewHolderController;

/** A row of the driving score rank: the rank, the user and the driving score. */
public class ScoreRankMineDisplayItem implements IRecycleViewDisplayItem<ScoreRank, RankMineViewHolderController> {
    /**
     * Must be set by setDisplayData before bindView, which reads it without a null check.
     */
    private ScoreRank data;

    @Override
    public void setDisplayData(ScoreRank data) {
        this.data = data;
    }

    @Override
    public RankMineViewHolderController createViewHolderController() {
        return new RankMineViewHolderController();
    }

    @Override
    public void bindView(RankMineViewHolderController controller, int position) {
        controller.tvMyRank.setText(String.valueOf(data.rank));
        controller.tvValue.setText(String.valueOf(data.score));
        // The score is shown without a unit, so the unit view is emptied and shows no text.
        controller.tvUnit.setText("");
        RankDisplay.showUser(controller.civMine, controller.tvName, data.user);
    }
}
