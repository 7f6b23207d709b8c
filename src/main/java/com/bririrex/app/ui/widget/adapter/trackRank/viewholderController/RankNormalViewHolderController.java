/*
 * Holds the views of an ordinary ranking row: level, avatar, name and value. getLayoutId names the
 * rank_list_item layout. initViews looks up each child by id once and keeps it in a public field,
 * so binding code can set text and images without repeated searches.
 */
package com.bririrex.app.ui.widget.adapter.trackRank.viewholderController;

import android.view.View;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.ui.widget.CircleNetworkImageView;
import com.bririrex.app.ui.widget.adapter.base.recyclerAdapter.AbsRecyclerViewHolderController;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;

public class RankNormalViewHolderController extends AbsRecyclerViewHolderController {

    public TextView tvLevel;
    public CircleNetworkImageView civUser;
    public EmojiconTextView tvName;
    public TextView tvValue;

    @Override
    protected void initViews(View view) {
        tvLevel = (TextView) view.findViewById(R.id.tv_level);
        civUser = (CircleNetworkImageView) view.findViewById(R.id.civ_user);
        // As in the current-user row, the name id comes from the cn.smssdk.gui R class, not the
        // app's R.
        tvName = (EmojiconTextView) view.findViewById(cn.smssdk.gui.R.id.tv_name);
        tvValue = (TextView) view.findViewById(R.id.tv_value);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rank_list_item;
    }
}
