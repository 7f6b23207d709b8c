/*
 * Shows a bottom dialog in which the user builds a plate prefix by picking a short name in one
 * grid and a letter in a second grid. The entries are read from a bundled asset, one JSON object
 * per line, into VPlateNumber records. Picking a name reloads the letter grid with that entry's
 * letters and resets the letter selection to the first item. Each change of selection rebuilds the
 * combined text, shows it in the header label and passes it to the registered callback.
 */
package com.bririrex.app.ui.handlerview;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.widget.dialog.BottomDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlateNumberHandler extends AbsHandlerView {
    public static final String TAG = "PlateNumberHandler";
    /**
     * Name of the asset file that getPlateNumberList opens.
     */
    public static final String      CHINA_PLATE_NUMBER    = "china_plate_number";
    private int                     itemHeight;
    /**
     * Field initializers run after the superclass constructor, so the inherited context is already
     * set when the asset is read here.
     */
    ArrayList<VPlateNumber> plateNumbers = getPlateNumberList();
    /**
     * Used only to work out cell height and grid heights. A width of 1080 with hor_size 20 gives
     * width 1040 and itemHeight (1040-9*20)/8 = 107.
     */
    int columnCount = 8;
    private PlateAdapter         nameAdapter;
    private PlateAdapter         letterAdapter;
    private GridView             nameGrid;
    private GridView             letterGrid;
    private BottomDialog         dlg;
    private TextView             selectText;
    private View root;
    private VCallBack            callback;
    public PlateNumberHandler(Activity context) {
        super(context);
        root = View.inflate(context, R.layout.onroad_report_plate_nmber, null);
        nameGrid = (GridView)root.findViewById(R.id.short_name_gridview);
        letterGrid = (GridView)root.findViewById(R.id.city_letter_gridview);
        selectText = (TextView)root.findViewById(R.id.select_text);
        DisplayMetrics dm = DisplayUtils.getDisplaySize(context);
        int hor_size = context.getResources().getDimensionPixelSize(R.dimen.report_gridview_hor_size);
        int ver_size = context.getResources().getDimensionPixelSize(R.dimen.report_gridview_ver_size);
        // Uses the smaller screen side, so the sizing is the same in portrait and landscape.
        int width = Math.min(dm.widthPixels, dm.heightPixels)-2*hor_size;
        itemHeight = (width-(columnCount+1)*hor_size)/columnCount;
        // Rounds the row count up, so 34 entries give 5 rows and 32 entries give 4.
        int rowCount = plateNumbers.size()/columnCount +1;
        if(plateNumbers.size()%columnCount==0){
            rowCount = plateNumbers.size()/columnCount;
        }
        LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) nameGrid.getLayoutParams();
        layoutParams.width= LinearLayout.LayoutParams.MATCH_PARENT;
        // Height is the rows themselves plus one ver_size gap between each pair of rows, with no
        // gap after the last row.
        layoutParams.height= itemHeight*rowCount+ver_size*(rowCount-1);
        nameGrid.setLayoutParams(layoutParams);
        // The letter grid is always sized for 24 cells, which is 3 rows, whatever the current
        // letter list holds.
        int letterRowCount = 24/columnCount;
        layoutParams=(LinearLayout.LayoutParams) letterGrid.getLayoutParams();
        layoutParams.width= LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height= itemHeight*letterRowCount+ver_size*(letterRowCount-1);
        letterGrid.setLayoutParams(layoutParams);
        dlg = new BottomDialog(context, root);
        dlg.setOutsideTouchDismiss(true);
        dlg.setBackgroundAlphaEnable(true);
        // The second argument is the position selected at start: 0 for names and 1 for letters.
        // The get(0) below needs the asset to yield at least one entry.
        nameAdapter = new PlateAdapter(plateNumbers,0);
        letterAdapter = new PlateAdapter(plateNumbers.get(0).letters,1);
        nameGrid.setAdapter(nameAdapter);
        letterGrid.setAdapter(letterAdapter);
        root.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * On an IOException the error is logged and the entries parsed so far are returned. The reader
     * is closed in every case.
     */
    private ArrayList<VPlateNumber> getPlateNumberList() {
        ArrayList<VPlateNumber> plateNumbers = new ArrayList<VPlateNumber>();
        BufferedReader reader = null;
        try {
            InputStream inputStream = context.getAssets().open(CHINA_PLATE_NUMBER);
            reader= new BufferedReader(new InputStreamReader(inputStream));
            String line = reader.readLine();
            while (line!=null) {
                plateNumbers.add(new VPlateNumber(line));
                line = reader.readLine();
            }
            
        } catch (IOException e) {
            VLog.e(TAG, e);
        }finally {
            IoUtils.closeSilently(reader);
        }
        return plateNumbers;
    }

    class VPlateNumber {
        public static final String CHINA_PLATE_NUMBER = "china_plate_number";
        String shortName;
        ArrayList<String> letters = new ArrayList<String>();
        /**
         * Missing keys read as empty strings through optString. If the JSON is malformed, the
         * exception is swallowed, leaving shortName null and letters empty.
         */
        VPlateNumber(String jsonStr){
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                String name = jsonObject.optString("name");
                shortName = jsonObject.optString("short");
                JSONArray letterArray = jsonObject.optJSONArray("letters");
                for(int i=0;i<letterArray.length();i++){
                    letters.add(letterArray.optString(i));
                }
            } catch (JSONException e) {
            }
            
        }
        @Override
        public String toString() {
            // The adapter displays this value through getItem.
            return shortName;
        }
    }

    /**
     * Serves both grids: items holds VPlateNumber objects in the name grid and String letters in
     * the letter grid, and each is shown through toString. holders keeps every inflated cell so a
     * click can restyle the old selection without rebinding the grid.
     */
    public class PlateAdapter extends BaseAdapter implements View.OnClickListener{
        List                    items;
        HashSet<LetterHolder>   holders = new HashSet<LetterHolder>();
        int selectedPosition;

        public PlateAdapter(List items,int setPosition) {
            this.items = items;
            selectedPosition = setPosition;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public String getItem(int position) {
            // An out-of-range or missing list gives an empty string, so getSelectText then drops
            // that part instead of failing.
            if (items == null || position < 0 || items.size() <= position) return "";
            return items.get(position).toString();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LetterHolder holder = null;
            if (convertView == null) {
                holder = new LetterHolder();
                holder.view = View.inflate(context, R.layout.onroad_griditem_car_letter, null);
                holder.textView = (TextView)holder.view.findViewById(R.id.letter_text);
                convertView = holder.view;
                convertView.setTag(holder);
                convertView.setOnClickListener(this);
                holders.add(holder);
            } else {
                holder = (LetterHolder)convertView.getTag();
            }

            // Recycled views keep their old params, so the height is forced to itemHeight on both
            // paths.
            if (holder.view.getLayoutParams() == null) {
                AbsListView.LayoutParams lay = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, itemHeight);
                holder.view.setLayoutParams(lay);
            } else {
                AbsListView.LayoutParams lay = (AbsListView.LayoutParams)holder.view.getLayoutParams();
                lay.height = itemHeight;
                holder.view.setLayoutParams(lay);
            }
            // The position is stored in the holder so onClick can tell which item the recycled
            // cell now shows.
            holder.position = position;
            if(position==selectedPosition){
                holder.textView.setTextColor(context.getResources().getColor(R.color.comm_text_color_white));
                holder.textView.setBackgroundResource(R.drawable.onroad_griditem_car_letter_pre);
            }else{
                holder.textView.setBackgroundResource(R.drawable.onroad_griditem_car_letter_nor);
                holder.textView.setTextColor(context.getResources().getColor(R.color.comm_text_color_theme));
            }
            holder.textView.setText(getItem(position));
            return convertView;
        }

        /**
         * Swaps in a new list and resets the selection to its first item. It is used when a
         * different name is picked.
         */
        public void notifyDataSetChanged(List items) {
            notifyDataSetInvalidated();
            selectedPosition = 0;
            this.items = items;
            super.notifyDataSetChanged();
        }

        /**
         * Does nothing when the already selected cell is tapped. Otherwise it highlights the
         * tapped cell, finds the previously selected cell among holders to unhighlight it, and
         * then records the new position.
         */
        @Override
        public void onClick(View v) {
            LetterHolder vh = (LetterHolder)v.getTag();
            int position = vh.position;
            if(selectedPosition != position){
                vh.textView.setTextColor(context.getResources().getColor(R.color.comm_text_color_white));
                vh.textView.setBackgroundResource(R.drawable.onroad_griditem_car_letter_pre);
                for(LetterHolder letterHolder:holders){
                    if(selectedPosition == letterHolder.position){
                        letterHolder.textView.setTextColor(context.getResources().getColor(R.color.comm_text_color_black));
                        letterHolder.textView.setBackgroundResource(R.drawable.onroad_griditem_car_letter_nor);
                    }
                }
                selectedPosition = position;
                // Compares references to tell the name adapter from the letter adapter, because
                // only a name change must reload the letters.
                if(items == plateNumbers){
                    letterAdapter.notifyDataSetChanged(plateNumbers.get(position).letters);
                }
                // Runs after the letter list has been reset, so the reported text already uses the
                // new name's first letter.
                onSelectTextChange(getSelectText());
            }
            
        }

        class LetterHolder {
            View view;
            TextView textView;
            int position;
        }
    }

    /**
     * Pushes the current text to the callback at once, so the caller starts with the default
     * combination before any tap.
     */
    public void setOnSelectTextChangeCallBack(VCallBack callBack){
        callback = callBack;
        if(callBack!=null){
            callBack.callBack(getSelectText());
        }

    }

    /**
     * Joins the selected short name and the selected letter. An out-of-range letter position adds
     * nothing, leaving only the name.
     */
    public String getSelectText(){
        return nameAdapter.getItem(nameAdapter.selectedPosition)+letterAdapter.getItem(letterAdapter.selectedPosition);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void refreshUI() {

    }

    /**
     * Hiding, showing and the visibility check all go to the one dialog built in the constructor.
     */
    public void dismiss(){
        dlg.dismiss();
    }
    public void show(){
        dlg.show();
    }
    public boolean isShowing(){
        return dlg.isShowing();
    }

    /**
     * Called from the adapters' click handling. It keeps the header label and the external
     * callback showing the same text.
     */
    public void onSelectTextChange(String text){
        selectText.setText(text);
        if(callback!=null){
            callback.callBack(text);
        }
    }
}
