/*
 * Shows a mileage ranking list taken from an AllTrackRank parcelable passed in the arguments under
 * the key "All_Rank". onCreateView inflates the layout and sets up a vertical RecyclerView with a
 * UniversalRecyclerViewAdapter. It converts the rank's mileageRank list into display items, with
 * the first entry rendered differently from the rest. It then shows or hides a no-friend hint
 * based only on the parcel's isNoFriend flag. The fragment has no title bar and a null title.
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
import com.bririrex.app.sdk.bz.trackRank.model.MileageRank;
import com.bririrex.app.ui.widget.adapter.ConvertFountional;
import com.bririrex.app.ui.widget.adapter.base.recyclerAdapter.IRecycleViewDisplayItem;
import com.bririrex.app.ui.widget.adapter.base.recyclerAdapter.UniversalRecyclerViewAdapter;
import com.bririrex.app.ui.widget.adapter.trackRank.displayItem.MileageRankMineDisplayItem;
import com.bririrex.app.ui.widget.adapter.trackRank.displayItem.MileageRankNormalDisplayItem;

import java.util.List;

public class MileageRankTabFragment extends AbsFragment{
    private static final String TAG = MileageRankTabFragment.class.getName();
    /**
     * Created and filled once in onCreateView; the list is not refreshed afterwards.
     */
    private UniversalRecyclerViewAdapter mAdapter;
    private List<MileageRank> mileageRankList;
    private AllTrackRank allTrackRank;
    private RelativeLayout rlytNoFriendHint;

    public MileageRankTabFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rank_fragment_layout, container, false);
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        rlytNoFriendHint = (RelativeLayout) view.findViewById(R.id.rlyt_no_friend_hint);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);

        Bundle data = getArguments();
        // If the argument is missing, mileageRankList stays null and that null is handed to the
        // converter unchanged.
        allTrackRank = data.getParcelable("All_Rank");
        if (allTrackRank != null){
            mileageRankList = allTrackRank.mileageRank;
        }
        mAdapter = new UniversalRecyclerViewAdapter<>(getContext());
        recyclerView.setAdapter(mAdapter);

        mAdapter.setList(convertAdapterDataType(mileageRankList));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The hint depends only on the isNoFriend flag, not on whether the list has entries, so a
        // list and the hint can be visible together.
        if (isNoFriend()){
            rlytNoFriendHint.setVisibility(View.VISIBLE);
        } else {
            rlytNoFriendHint.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Maps each MileageRank to a display item by index: for a three-entry list, index 0 becomes a
     * MileageRankMineDisplayItem and indexes 1 and 2 become MileageRankNormalDisplayItem.
     */
    private List<IRecycleViewDisplayItem> convertAdapterDataType(List<MileageRank> source) {
        return ConvertFountional.forEach(source, new ConvertFountional.Processor<MileageRank, IRecycleViewDisplayItem>() {
            @Override
            public IRecycleViewDisplayItem process(MileageRank param, int position) {
                if (position == 0) {
                    IRecycleViewDisplayItem item = new MileageRankMineDisplayItem();
                    item.setDisplayData(param);
                    return item;
                } else {
                    IRecycleViewDisplayItem item = new MileageRankNormalDisplayItem();
                    item.setDisplayData(param);
                    return item;
                }
            }
        });
    }

    /**
     * Returns true only when the parcel was present and its isNoFriend flag is set, so a missing
     * parcel hides the hint.
     */
    private boolean isNoFriend(){
        if (allTrackRank != null && allTrackRank.isNoFriend){
            return true;
        }
        return false;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    public String getTitle() {
        return null;
    }
}
