/*
 * Shows the time leaderboard from an AllTrackRank passed in the fragment arguments under the key
 * "All_Rank". onCreateView unpacks its timeRank list, turns each entry into a display item for a
 * UniversalRecyclerViewAdapter, and shows a no-friends hint when the data carries that flag. The
 * first entry becomes the mine-style item and every later one a normal row, so the order of the
 * list in the data decides which entry gets the mine-style item.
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
import com.bririrex.app.sdk.bz.trackRank.model.TimeRank;
import com.bririrex.app.ui.widget.adapter.ConvertFountional;
import com.bririrex.app.ui.widget.adapter.base.recyclerAdapter.IRecycleViewDisplayItem;
import com.bririrex.app.ui.widget.adapter.base.recyclerAdapter.UniversalRecyclerViewAdapter;
import com.bririrex.app.ui.widget.adapter.trackRank.displayItem.TimeRankMineDisplayItem;
import com.bririrex.app.ui.widget.adapter.trackRank.displayItem.TimeRankNormalDisplayItem;

import java.util.List;

/**
 * 时间里程榜
 */
public class TimeRankTabFragment extends AbsFragment {
    private static final String TAG = MileageRankTabFragment.class.getName();

    private UniversalRecyclerViewAdapter mAdapter;

    private RelativeLayout rlytNoFriendHint;

    private AllTrackRank allTrackRank;

    private List<TimeRank> timeRankList;
    
    /**
     * Converts through ConvertFountional.forEach with an index-aware processor: index 0 yields
     * TimeRankMineDisplayItem and all others TimeRankNormalDisplayItem, each carrying its TimeRank
     * as display data.
     */
    private List<IRecycleViewDisplayItem> convertAdapterDataType(List<TimeRank> timeRanks) {
        ConvertFountional.Processor<TimeRank, IRecycleViewDisplayItem> function = new ConvertFountional.Processor<TimeRank, IRecycleViewDisplayItem>() {

            @Override
            public IRecycleViewDisplayItem process(TimeRank timeRank, int index) {
                IRecycleViewDisplayItem recycleItem;
                if(index == 0) {
                    recycleItem = new TimeRankMineDisplayItem();
                    recycleItem.setDisplayData(timeRank);
                } else {
                    recycleItem = new TimeRankNormalDisplayItem();
                    recycleItem.setDisplayData(timeRank);
                }
                return recycleItem;
            }
        };

        return ConvertFountional.forEach(timeRanks,function);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rank_fragment_layout, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        rlytNoFriendHint = (RelativeLayout)rootView.findViewById(R.id.rlyt_no_friend_hint);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        Bundle bundle = getArguments();
        // The parcelable may be missing; then timeRankList stays unset and the no-friends hint
        // stays hidden.
        allTrackRank = bundle.getParcelable("All_Rank");

        if (allTrackRank != null) {
            timeRankList = allTrackRank.timeRank;
        }

        mAdapter = new UniversalRecyclerViewAdapter<Object>(getContext());
        recyclerView.setAdapter(mAdapter);

        // The items are built once here from the unpacked list, after the adapter is attached to
        // the view.
        mAdapter.setList(convertAdapterDataType(timeRankList));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        
        // The hint shows only when rank data exists and its isNoFriend flag is true.
        if (isNoFriend()) {
            rlytNoFriendHint.setVisibility(View.VISIBLE);
        } else {
            rlytNoFriendHint.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private boolean isNoFriend() {
        return allTrackRank != null && allTrackRank.isNoFriend;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }
    
    @Override
    public String getTitle() {
        return null;
    }
}
