/*
 * Holds the views of the ranking row that shows the current user: avatar, name, own rank, unit and
 * value. getLayoutId names the rank_mine_list_item layout. initViews looks up each child of an
 * inflated row by id once and keeps it in a public field, so binding code can fill the row without
 * searching again.
 */
package com.bririrex.app.ui.widget.adapter.trackRank.viewholderController;

import android.view.View;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.ui.widget.CircleNetworkImageView;
import com.bririrex.app.ui.widget.adapter.base.recyclerAdapter.AbsRecyclerViewHolderController;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;

public class RankMineViewHolderController extends AbsRecyclerViewHolderController {

    public CircleNetworkImageView civMine;
    public EmojiconTextView tvName;
    public TextView tvMyRank;
    public TextView tvUnit;
    public TextView tvValue;

    @Override
    protected void initViews(View view) {
        civMine = (CircleNetworkImageView) view.findViewById(R.id.civ_user);
        // The name id is taken from the cn.smssdk.gui R class, while the other lookups use the
        // app's own R class.
        tvName = (EmojiconTextView) view.findViewById(cn.smssdk.gui.R.id.tv_name);
        tvMyRank = (TextView) view.findViewById(R.id.tv_my_rank);
        tvUnit = (TextView) view.findViewById(R.id.tv_unit);
        tvValue = (TextView) view.findViewById(R.id.tv_value);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rank_mine_list_item;
    }
}
