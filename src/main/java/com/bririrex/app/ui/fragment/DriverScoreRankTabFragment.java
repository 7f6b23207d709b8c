/*
 * Shows the driving-score ranking as a list in a tab. The rank data arrives as a Parcelable under
 * "All_Rank" in the fragment arguments; its score list is turned into display items and handed to
 * a generic RecyclerView adapter. The first entry is rendered with the user's own item type and
 * the rest with the normal type. A hint layout is shown when the data marks the user as having no
 * friends.
 */
package com.bririrex.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.bz.trackRank.model.AllTrackRank;
import com.bririrex.app.sdk.bz.trackRank.model.ScoreRank;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.ui.widget.adapter.ConvertFountional;
import com.bririrex.app.ui.widget.adapter.base.recyclerAdapter.IRecycleViewDisplayItem;
import com.bririrex.app.ui.widget.adapter.base.recyclerAdapter.UniversalRecyclerViewAdapter;
import com.bririrex.app.ui.widget.adapter.trackRank.displayItem.ScoreRankMineDisplayItem;
import com.bririrex.app.ui.widget.adapter.trackRank.displayItem.ScoreRankNormalDisplayItem;

import java.util.List;

public class DriverScoreRankTabFragment extends AbsFragment {
    private static final String TAG = DriverScoreRankTabFragment.class.getName();
    private UniversalRecyclerViewAdapter mAdapter;
    /** 当前登录用户信息 */
    private User currentUser;
    private RelativeLayout rlytNoFriendHint;
    /** 所有排行榜数据*/
    private AllTrackRank allTrackRank;

    private List<ScoreRank> scoreRankList;


    private List<IRecycleViewDisplayItem> convertAdapterDataType(List<ScoreRank> dataList){
        // The index decides the item type, so the user's own rank must be element 0 of the list;
        // every later element is drawn as a normal row.
        return ConvertFountional.forEach(dataList, new ConvertFountional.Processor<ScoreRank, IRecycleViewDisplayItem>(){
            @Override
            public IRecycleViewDisplayItem process(ScoreRank data, int idx) {
                IRecycleViewDisplayItem displayItem ;
                if(idx == 0){
                    //第一项是用户自己
                    displayItem = new ScoreRankMineDisplayItem();
                    displayItem.setDisplayData(data);
                }else{
                    displayItem = new ScoreRankNormalDisplayItem();
                    displayItem.setDisplayData(data);
                }
                return displayItem;
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rank_fragment_layout, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        rlytNoFriendHint = (RelativeLayout)view.findViewById(R.id.rlyt_no_friend_hint);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        Bundle bundle = getArguments();
        // Expects the arguments to carry the AllTrackRank parcel under "All_Rank"; without it the
        // list stays null.
        this.allTrackRank = bundle.getParcelable("All_Rank");
        if(allTrackRank != null){
            this.scoreRankList = this.allTrackRank.scoreRank;
        }
        mAdapter = new UniversalRecyclerViewAdapter(getContext());
        recyclerView.setAdapter(mAdapter);
        // The list is converted once here, and the view does not reload the data afterward.
        mAdapter.setList(convertAdapterDataType(scoreRankList));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        if (isNoFriend()) {
            rlytNoFriendHint.setVisibility(View.VISIBLE);
        } else {
            rlytNoFriendHint.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * 判断是否没有好友
     */
    private boolean isNoFriend(){
        // Missing rank data counts as having friends, so the no-friend hint stays hidden.
        if(this.allTrackRank == null){
            return false;
        }
        return this.allTrackRank.isNoFriend;
    }
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    protected boolean isTabBarHidden() {
        return false;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
