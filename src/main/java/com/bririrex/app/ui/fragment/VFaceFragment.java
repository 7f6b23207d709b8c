/*
 * Builds a paged emoji picker. onCreate collects four code arrays, and onCreateView inflates one
 * grid page per array, each backed by a FaceAdatper, plus one dot indicator per page that follows
 * the ViewPager's selection. Each grid cell is an ImageView whose tag holds its code and whose
 * image is the drawable named "emoji_" plus that code in the host package. A click turns that tag
 * into a SpannableString covered by an ImageSpan of the same drawable, sized by setFaceLength and
 * aligned by setAlign, and hands it to the InputFaceListener. onCreate must run before
 * onCreateView, because the pages are built from the arrays it adds.
 */
package com.bririrex.app.ui.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fennera.geometry.R;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.EmojiconUtils;
import com.bririrex.app.ui.widget.emojicon.BanSlipGridView;

import java.util.ArrayList;

public class VFaceFragment extends AbsFragment {

    private static final String TAG = "VFaceFragment";

    /**
     * One code array per pager page, in the order onCreate adds them; its size sets both the
     * number of pages and the number of dots.
     */
    private ArrayList<String[]> mFacesArrayList = new ArrayList<String[]>(4);

    /**
     * Page views are built once in onCreateView and indexed by page position; pagerAdapter
     * attaches and detaches these same instances instead of inflating new ones.
     */
    private ArrayList<View> faceViewList;

    private ViewPager mViewPager;

    //用于存放Viewpager滑动的点
    private ViewGroup viewGroupDots;

    /**
     * Index i is the dot for page i, so onPageSelected can match dots to pager positions directly.
     */
    private ImageView[] mImageViewDots = null;

    /**
     * Holds a color resource id, not a resolved color, because it is only passed to
     * setBackgroundResource.
     */
    private int pointColorRed;

    private int pointColorGray;

    private InputFaceListener mListener;

    private ArrayList<FaceAdatper> faceAdatperArrayList;

    /**
     * Each code becomes both a grid cell's tag and the suffix of a drawable name "emoji_<code>";
     * the four arrays hold 28, 28, 28 and 10 codes, so the last page is shorter.
     */
    String[] smileyCodes = new String[] { "263a", "1f603", "1f60a", "1f609",
            "1f60d", "1f618", "1f61a", "1f633", "1f614", "1f601", "1f61c",
            "1f61d", "1f612", "1f60f", "1f613", "1f60c", "1f61e", "1f616",
            "1f625", "1f630", "1f628", "1f623", "1f622", "1f62d", "1f602",
            "1f632", "1f631", "1f620" };

    String[] gestureCodes = new String[] { "1f621", "1f62a", "1f637", "1f47f",
            "1f47d", "2764", "1f494", "1f498", "1f4a2", "1f4a4", "1f4a8",
            "1f4a6", "1f525", "274c", "2b55", "1f44c", "1f44d", "1f44e",
            "270c", "1f44f", "1f64f", "1f48f", "1f491", "1f487", "1f486",
            "1f485", "1f484", "1f444" };

    String[] objectCodes = new String[] { "1f463", "26a1", "1f436", "1f42d",
            "1f437", "1f480", "1f47b", "1f385", "1f384", "1f4b0", "1f460",
            "1f6bd", "1f695", "1f3a7", "1f37b", "1f6ac", "1f48a", "1f339",
            "1f366", "1f48d", "1f382", "1f3c0", "1f3b1", "1f374", "2702",
            "1f302", "1f6be", "1f4a3" };

    String[] foodCodes = new String[] { "1f389", "1f457", "1f459", "1f3ca",
            "1f381", "1f52b", "1f35e", "1f35a", "1f35c", "1f349" };

    /**
     * Package that getIdentifier searches when resolving the "emoji_" drawables; it is set from
     * the host activity in onCreate.
     */
    private String mPackageName;

    /**
     * 对齐方式
     */
    private int mAling = ImageSpan.ALIGN_BOTTOM;

    /**
     * Edge length in pixels for the inserted emoji; zero or less keeps the drawable's intrinsic
     * size, and positive values are truncated to int, e.g. 48.7 gives 48x48 bounds.
     */
    private float mFaceLength;

    @Override
    protected boolean isSelfHandled() {
        return false;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order of these adds fixes the page order, and page 0 is the one whose dot starts
        // highlighted.
        mFacesArrayList.add(smileyCodes);
        mFacesArrayList.add(gestureCodes);
        mFacesArrayList.add(objectCodes);
        mFacesArrayList.add(foodCodes);
        mPackageName = getActivity().getPackageName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.face_fragment, container, false);
        mViewPager = (ViewPager)view.findViewById(R.id.viewpager);
        viewGroupDots = (ViewGroup)view.findViewById(R.id.vg_dot_group);
        pointColorRed = R.color.face_fragment_point_red;
        pointColorGray = R.color.face_fragment_point_gray;

        LayoutInflater mLi = LayoutInflater.from(getActivity());
        faceViewList = new ArrayList<View>();
        faceAdatperArrayList = new ArrayList<FaceAdatper>();
        // One board view and one adapter per code array, so the four arrays give four pages.
        for (int i = 0; i < mFacesArrayList.size(); i++) {
            View boardView = mLi.inflate(R.layout.faces_board, null);
            GridView gridview = (BanSlipGridView)boardView.findViewById(R.id.gridview_faces);
            FaceAdatper mFaceADapter = new FaceAdatper(mFacesArrayList.get(i));
            faceAdatperArrayList.add(mFaceADapter);
            gridview.setAdapter(mFaceADapter);
            faceViewList.add(boardView);
        }
        // The dot count is taken from the built pages, so it always equals the pager's page count.
        mImageViewDots = new ImageView[faceViewList.size()];
        for (int i = 0; i < mImageViewDots.length; i++) {
            ImageView imageView = new ImageView(getActivity());
            int dotLen = getRes().getDimensionPixelOffset(R.dimen.pager_dot_length);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotLen, dotLen);
            int dotSpace = getRes().getDimensionPixelOffset(R.dimen.pager_dot_spacing);
            params.setMargins(dotSpace, 0, dotSpace, 0);
            imageView.setLayoutParams(params);
            mImageViewDots[i] = imageView;
            // The pager starts on page 0, so only the first dot begins highlighted and the rest
            // begin gray.
            if (i == 0) {
                mImageViewDots[i].setBackgroundResource(pointColorRed);

            } else {
                mImageViewDots[i].setBackgroundResource(pointColorGray);

            }
            viewGroupDots.addView(imageView);
        }
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Every dot is repainted on each selection so exactly one stays highlighted; e.g.
                // selecting position 2 highlights dot 2 and turns dots 0, 1 and 3 gray.
                for (int i = 0; i < mImageViewDots.length; i++) {
                    if (i == position) {
                        mImageViewDots[i].setBackgroundResource(pointColorRed);
                    } else {
                        mImageViewDots[i].setBackgroundResource(pointColorGray);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Shared by all grid cells; it reads the code from the clicked cell's tag, which getView sets
     * on every bind.
     */
    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener set, clicks are ignored and no span is built.
            if (mListener != null) {
                String faceTag = (String)v.getTag();
                SpannableString spannableString = EmojiconUtils.chanege2SpannableString(faceTag);
                // The drawable is resolved by name from the tag, so the inserted image matches the
                // one shown in the cell.
                int resId = getRes().getIdentifier("emoji_" + faceTag, "drawable", mPackageName);
                Drawable drawable = getRes().getDrawable(resId);
                if (drawable == null) {
                    return;
                }
                if (mFaceLength <= 0) {//不设置尺寸
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                } else {
                    drawable.setBounds(0, 0, (int)mFaceLength, (int)mFaceLength);
                }
                ImageSpan imageSpan = new ImageSpan(drawable, EmojiconUtils.getSpanSource(faceTag),
                        mAling);
                // The span covers the whole string, so the text is drawn as the single image.
                spannableString.setSpan(imageSpan, 0, spannableString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                mListener.onInputFace(spannableString);
            }
        }
    };

    public void setAlign(int aling) {
        mAling = aling;
    }

    public void setFaceLength(float faceLength) {
        mFaceLength = faceLength;
    }

    public void setInputFaceListener(InputFaceListener listener) {
        mListener = listener;
    }

    /**
     * Serves the prebuilt views from faceViewList; the returned key is the page view itself, which
     * isViewFromObject compares by identity.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(faceViewList.get(position));

        }

        @Override
        public int getCount() {
            return faceViewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(faceViewList.get(position));
            return faceViewList.get(position);
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            return v == obj;
        }

    };

    /**
     * Grid adapter over one code array; each item is a code string, rendered as its "emoji_"
     * drawable.
     */
    class FaceAdatper extends BaseAdapter {

        private String[] faceResourceIds;

        public FaceAdatper(String[] faceResourceIds) {
            this.faceResourceIds = faceResourceIds;
        }

        @Override
        public int getCount() {
            // A null array gives an empty grid rather than failing.
            return faceResourceIds != null ? faceResourceIds.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return faceResourceIds[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell gets its padding and click listener only once; recycled cells keep them,
            // and only the tag and image change per position.
            if (convertView == null) {
                convertView = new ImageView(getActivity());
                // 10dp padding on the left and right and 4dp at the bottom, converted to pixels
                // for the current display.
                int x = DisplayUtils.dip2px(getActivity(), 10);
                convertView.setPadding(x, 0, x,
                        DisplayUtils.dip2px(getActivity(), 4));
                convertView.setOnClickListener(mClickListener);
            }
            String reId = (String)getItem(position);
            // mClickListener reads this tag back to build the span, so it must be reset on every
            // bind; otherwise a recycled cell would insert its previous emoji.
            convertView.setTag(reId);
            int resId = getRes().getIdentifier("emoji_" + reId, "drawable", mPackageName);
            ((ImageView)convertView).setImageResource(resId);
            return convertView;
        }
    }

    /**
     * Receives each picked emoji as a SpannableString whose whole text is covered by the emoji's
     * ImageSpan.
     */
    public interface InputFaceListener {
        public void onInputFace(SpannableString spannableString);
    }

}
