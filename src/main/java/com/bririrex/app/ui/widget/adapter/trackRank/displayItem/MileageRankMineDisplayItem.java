/*
 * Fills a RankMineViewHolderController row from one MileageRank: the rank number, the mileage
 * formatted by MapUtils with "km" in its own unit view, and the user through RankDisplay.
 */
package com.bririrex.app.ui.widget.adapter.trackRank.displayItem;

import com.bririrex.app.sdk.bz.trackRank.model.MileageRank;
import com.bririrex.app.ui.widget.adapter.base.recyclerAdapter.IRecycleViewDisplayItem;
import com.bririrex.app.ui.widget.adapter.trackRank.viewholderController.RankMineViewHolderController;
import com.bririrex.app.sdk.bz.map.util.MapUtils;

/** A row of the mileage rank: the rank, the user and the mileage. */
public class MileageRankMineDisplayItem implements IRecycleViewDisplayItem<MileageRank, RankMineViewHolderController> {
    /**
     * Set by setDisplayData; bindView reads it without a null check, so it must be set before the
     * row is bound.
     */
    private MileageRank data;

    @Override
    public void setDisplayData(MileageRank data) {
        this.data = data;
    }

    @Override
    public RankMineViewHolderController createViewHolderController() {
        return new RankMineViewHolderController();
    }

    @Override
    public void bindView(RankMineViewHolderController controller, int position) {
        controller.tvMyRank.setText(String.valueOf(data.rank));
        controller.tvValue.setText(MapUtils.formatMileage(data.mileage));
        controller.tvUnit.setText("km");
        RankDisplay.showUser(controller.civMine, controller.tvName, data.user);
    }
}
