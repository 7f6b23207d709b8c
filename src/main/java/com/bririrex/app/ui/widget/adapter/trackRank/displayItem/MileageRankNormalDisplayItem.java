/*
 * Fills a RankNormalViewHolderController row from one MileageRank; this row has no unit view, so
 * "km" is appended to the formatted mileage in the value text.
 */
package com.bririrex.app.ui.widget.adapter.trackRank.displayItem;

import com.bririrex.app.sdk.bz.trackRank.model.MileageRank;
import com.bririrex.app.ui.widget.adapter.base.recyclerAdapter.IRecycleViewDisplayItem;
import com.bririrex.app.ui.widget.adapter.trackRank.viewholderController.RankNormalViewHolderController;
import com.bririrex.app.sdk.bz.map.util.MapUtils;

/** A row of the mileage rank: the rank, the user and the mileage. */
public class MileageRankNormalDisplayItem implements IRecycleViewDisplayItem<MileageRank, RankNormalViewHolderController> {
    /**
     * Must be set by setDisplayData before bindView, which reads it without a null check.
     */
    private MileageRank data;

    @Override
    public void setDisplayData(MileageRank data) {
        this.data = data;
    }

    @Override
    public RankNormalViewHolderController createViewHolderController() {
        return new RankNormalViewHolderController();
    }

    @Override
    public void bindView(RankNormalViewHolderController controller, int position) {
        controller.tvLevel.setText(String.valueOf(data.rank));
        controller.tvValue.setText(MapUtils.formatMileage(data.mileage) + "km");
        RankDisplay.showUser(controller.civUser, controller.tvName, data.user);
    }
}
