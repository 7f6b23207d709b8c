/*
 * A fragment dialog that shows the user's score, mileage and time ranks from an AllTrackRank
 * passed in the arguments under "All_Rank". onCreateView reads that argument, clears the window
 * background and title, inflates the layout, binds the views and fills them, and onStart then
 * stretches the window to full width. Each rank shows as a large theme-coloured number followed by
 * a smaller unit string, or as a "no rank" string when the rank is 0 or its list is null or empty.
 */
package com.bririrex.app.ui.widget.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.bz.trackRank.model.AllTrackRank;

public class RankDialogFragment extends DialogFragment {

    private AllTrackRank allTrackRank;
    private TextView tvMileage;
    private TextView tvScore;
    private TextView tvTime;
    private Button btKnow;

    /**
     * Appends text and applies every given span to just the appended range, from the old builder
     * length to the new one.
     */
    private void appendDivied(SpannableStringBuilder builder,CharSequence text,Object[] spans,int flag){
        int start=builder.length();
        builder.append(text);
        for(Object span:spans){
            builder.setSpan(span,start,builder.length(),flag);
        }
    }

    /**
     * A rank of 0 shows the no-rank string. Otherwise, rank 5 becomes "5" at 18dp in the theme
     * colour, followed by the unit string at 12dp.
     */
    private void fillDataToTextView(TextView tv,int rank,int flagstr) {
        if (rank == 0) {
            tv.setText(R.string.track_rank_dialog_no_rank);
        } else {
            SpannableStringBuilder stringBuilder=new SpannableStringBuilder();
            appendDivied(stringBuilder,String.valueOf(rank),new Object[]{new ForegroundColorSpan(getContext().getResources().getColor(R.color.comm_theme_color)),
                    new AbsoluteSizeSpan(18,true)},SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            appendDivied(stringBuilder,getString(flagstr),new Object[]{new ForegroundColorSpan(getContext().getResources().getColor(R.color.black_2f)),
                    new AbsoluteSizeSpan(12,true)},SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(stringBuilder);
        }
    }

    private void fillDataToView() {
        // Only the first element of each list is shown; a null or empty list is passed on as rank
        // 0.
        if (allTrackRank.scoreRank != null && allTrackRank.scoreRank.size() > 0) {
            fillDataToTextView(tvScore, allTrackRank.scoreRank.get(0).rank,R.string.track_rank_dialog_rank_unit);
        } else {
            fillDataToTextView(tvScore, 0,R.string.track_rank_dialog_rank_unit);
        }

        if (allTrackRank.mileageRank != null && allTrackRank.mileageRank.size() > 0) {
            fillDataToTextView(tvMileage, allTrackRank.mileageRank.get(0).rank, R.string.track_rank_dialog_rank_unit);
        } else {
            fillDataToTextView(tvMileage, 0, R.string.track_rank_dialog_rank_unit);
        }

        if (allTrackRank.timeRank != null && allTrackRank.timeRank.size() > 0) {
            fillDataToTextView(tvTime, allTrackRank.timeRank.get(0).rank,R.string.track_rank_dialog_rank_unit);
        } else {
            fillDataToTextView(tvTime, 0,R.string.track_rank_dialog_rank_unit);
        }
    }

    private void initView(View view) {
        tvScore = view.findViewById(R.id.tv_score);
        tvMileage = view.findViewById(R.id.tv_mileage);
        tvTime = view.findViewById(R.id.tv_time);
        btKnow = view.findViewById(R.id.bt_i_know);
        // The only button dismisses the dialog.
        btKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The caller must set arguments with a parcelable under "All_Rank" before the dialog is
        // shown.
        allTrackRank= getArguments().getParcelable("All_Rank");
        // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // The title feature is dropped before the view is inflated and returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_track_rank, container);
        initView(view);
        fillDataToView();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        //设置宽度为屏宽
        Dialog dialog = getDialog();
        if (dialog != null) {
            // This is done in onStart, once the dialog window exists, so the full width replaces
            // the window's default size.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
