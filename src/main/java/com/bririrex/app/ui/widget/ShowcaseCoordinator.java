/*
 * The guide is shown in the constructor, which build calls. The guide layout is inflated, made
 * clickable and added over the whole decor view, and each pointer's placement is posted to run
 * once the guide has been laid out. dismiss removes the overlay and then calls the listener, so
 * the next guide can be built from there.
 */
package com.bririrex.app.ui.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-time guide shown over a whole screen: a guide layout is laid over the activity, its
 * pointers moved onto the views they explain; a tap anywhere takes it away and tells the dismiss
 * listener (which may build the next guide).
 */
public class ShowcaseCoordinator {

    public interface OnDismissShowcaseLayoutListener {
        void onDismiss();
    }

    private final View guideView;
    private final ViewGroup decorView;
    private final OnDismissShowcaseLayoutListener listener;

    private ShowcaseCoordinator(Builder builder) {
        decorView = (ViewGroup) builder.activity.getWindow().getDecorView();
        // Inflating with the decor view as parent, but without attaching, lets the layout's root
        // parameters be read. The MATCH_PARENT parameters passed to addView below are the ones
        // used.
        guideView = LayoutInflater.from(builder.activity).inflate(builder.layoutId, decorView, false);
        listener = builder.listener;
        // While the overlay is clickable it takes every tap, so nothing on the screen beneath
        // reacts while it shows.
        guideView.setClickable(true);
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        decorView.addView(guideView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        for (final Showcase showcase : builder.showcases) {
            // Positions are read later through post, after the guide has been attached and laid
            // out, since before that the icons have no position in the window.
            guideView.post(new Runnable() {
                @Override
                public void run() {
                    showcase.place(guideView);
                }
            });
        }
    }

    public void dismiss() {
        decorView.removeView(guideView);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    /** A pointer of the guide: the layout holding it is moved so that its icon lies on the target. */
    private static class Showcase {
        View target;
        int iconId;
        int layoutId;

        void place(View guideView) {
            View icon = guideView.findViewById(iconId);
            View layout = guideView.findViewById(layoutId);
            // A missing view or target skips only this pointer.
            if (icon == null || layout == null || target == null) {
                return;
            }
            int[] targetPos = new int[2];
            int[] iconPos = new int[2];
            target.getLocationInWindow(targetPos);
            icon.getLocationInWindow(iconPos);
            // Both positions are in window coordinates, and the difference is added to any
            // existing translation. A target at (300, 500) and an icon at (40, 120), with no
            // translation yet, give a translation of (260, 380).
            layout.setTranslationX(layout.getTranslationX() + targetPos[0] - iconPos[0]);
            layout.setTranslationY(layout.getTranslationY() + targetPos[1] - iconPos[1]);
        }
    }

    public static class Builder {
        private final Activity activity;
        private final int layoutId;
        private final List<Showcase> showcases = new ArrayList<Showcase>();
        private OnDismissShowcaseLayoutListener listener;

        public Builder(Activity activity, int layoutId) {
            this.activity = activity;
            this.layoutId = layoutId;
        }

        /** Points the guide's icon (inside the given layout of the guide) at the target view. */
        public Builder addShowcase(View target, int iconId, int layoutId) {
            Showcase showcase = new Showcase();
            showcase.target = target;
            showcase.iconId = iconId;
            showcase.layoutId = layoutId;
            // Pointers are placed in the order they are added.
            showcases.add(showcase);
            return this;
        }

        public Builder setOnDismissShowcaseLayoutListener(OnDismissShowcaseLayoutListener listener) {
            this.listener = listener;
            return this;
        }

        /** Shows the guide. */
        public ShowcaseCoordinator build() {
            return new ShowcaseCoordinator(this);
        }
    }
}
