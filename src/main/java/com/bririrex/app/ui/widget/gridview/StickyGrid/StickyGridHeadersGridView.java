/*
 * A StickyGridHeadersSimpleAdapter given to this grid is wrapped in a SectionAdapter, which lays
 * out a flat list of cells. Each section gets a header cell in the first column, blanks to the
 * row's end, then its items and more blanks, so every header and section starts at column 0.
 * Header cells are HeaderCells that measure the header at the grid's full width and draw it past
 * their own edge, which is why clipping is off. The cell list depends on the column count, so it
 * is built lazily and rebuilt when onMeasure sees the count change or the wrapped adapter reports
 * a change.
 */
package com.bririrex.app.ui.widget.gridview.StickyGrid;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView that starts each section of a StickyGridHeadersSimpleAdapter on a new row under its
 * header; the header spans the grid's width. Other adapters show as in a plain grid.
 */
public class StickyGridHeadersGridView extends GridView {

    public StickyGridHeadersGridView(Context context) {
        super(context);
        // Header views draw beyond their cell into the blanks to the right, so children must not
        // be clipped.
        setClipChildren(false);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any other adapter goes to the grid unchanged.
        if (adapter instanceof StickyGridHeadersSimpleAdapter) {
            adapter = new SectionAdapter((StickyGridHeadersSimpleAdapter) adapter);
        }
        super.setAdapter(adapter);
    }

    int columns() {
        // At least 1, so padRow's modulo never divides by zero, even while the grid reports no
        // columns.
        return Math.max(1, getNumColumns());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The column count comes out of the grid's own measure, so the check runs after it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ListAdapter adapter = getAdapter();
        // Cells built for another column count would put headers in mid-row; notifyDataSetChanged
        // clears them, and the next getCount rebuilds them for the new count.
        if (adapter instanceof SectionAdapter && ((SectionAdapter) adapter).isStale()) {
            ((SectionAdapter) adapter).notifyDataSetChanged();
        }
    }

    /** A header cell: lays its header out as wide as the grid. */
    private class HeaderCell extends FrameLayout {
        HeaderCell(Context context) {
            super(context);
            setClipChildren(false);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            View header = getChildAt(0);
            // The grid's width, not the cell's: the cell is one column wide, but the header must
            // span the row.
            int width = StickyGridHeadersGridView.this.getWidth();
            if (header != null && width > 0) {
                header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                // The cell keeps the width its column gave it and takes the header's height, so
                // the row is as tall as the header.
                setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
            } else {
                // With no header yet, or before the grid has a width, it measures as a plain
                // FrameLayout.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            View header = getChildAt(0);
            if (header != null) {
                // Laid out at its full measured width from the cell's left edge, so it reaches
                // over the blank cells to its right; the clipping turned off on the cell and on
                // the grid lets it show.
                header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            }
        }
    }

    /**
     * Grid cells: for each section a header cell and blanks to the row's end, then the section's
     * items and blanks to the row's end.
     */
    private class SectionAdapter extends BaseAdapter {
        /**
         * Header and blank take the first two types, and the wrapped adapter's types are shifted
         * up by 2, so getViewTypeCount adds 2.
         */
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_BLANK = 1;
        private final StickyGridHeadersSimpleAdapter adapter;
        /** Per cell: the item position, or -1 - item position for a header, or null for a blank. */
        private final List<Integer> cells = new ArrayList<Integer>();
        /** The column count the cells were built for. */
        private int builtColumns;

        SectionAdapter(StickyGridHeadersSimpleAdapter adapter) {
            this.adapter = adapter;
            // A change in the wrapped data clears the cells through the override below, so they
            // are rebuilt from the new data.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public void notifyDataSetChanged() {
            // Clearing first makes the next cells() call rebuild, before the grid reads the new
            // count.
            cells.clear();
            super.notifyDataSetChanged();
        }

        private List<Integer> cells() {
            // An empty list stands for "not built"; with no items it stays empty and getCount is
            // 0.
            if (cells.isEmpty() && adapter.getCount() > 0) {
                int columns = columns();
                builtColumns = columns;
                for (int i = 0; i < adapter.getCount(); i++) {
                    // A section starts at the first item or wherever the header id changes, so
                    // items must come grouped by id; an id that comes back later starts a new
                    // header.
                    if (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1)) {
                        // The first padRow fills the last row of the section before; the second
                        // fills the header's row. e.g. 3 columns, items 0 and 1 under one id and 2
                        // under another: header, blank, blank, 0, 1, blank, header, blank, blank,
                        // 2, which is 10 cells.
                        padRow(columns);
                        // -1 - i keeps every header negative, even for item 0 (which gives -1); -1
                        // - cell turns it back.
                        cells.add(-1 - i);
                        padRow(columns);
                    }
                    cells.add(i);
                }
            }
            return cells;
        }

        private boolean isStale() {
            // Never stale while not built, so an empty list triggers no needless notify.
            return !cells.isEmpty() && builtColumns != columns();
        }

        private void padRow(int columns) {
            while (cells.size() % columns != 0) {
                cells.add(null);
            }
        }

        @Override
        public int getCount() {
            return cells().size();
        }

        @Override
        public Object getItem(int position) {
            Integer cell = cells().get(position);
            // Headers and blanks have no item; only cells of 0 or more map to the wrapped adapter.
            return cell != null && cell >= 0 ? adapter.getItem(cell) : null;
        }

        @Override
        public long getItemId(int position) {
            Integer cell = cells().get(position);
            // -1 for headers and blanks.
            return cell != null && cell >= 0 ? adapter.getItemId(cell) : -1;
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            Integer cell = cells().get(position);
            if (cell == null) {
                return TYPE_BLANK;
            }
            return cell < 0 ? TYPE_HEADER : adapter.getItemViewType(cell) + 2;
        }

        @Override
        public boolean isEnabled(int position) {
            Integer cell = cells().get(position);
            // Headers and blanks can't be clicked or selected.
            return cell != null && cell >= 0 && adapter.isEnabled(cell);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Integer cell = cells().get(position);
            if (cell == null) {
                // Blanks are empty Views; a recycled view is reused as it is, since the grid
                // recycles by view type and TYPE_BLANK is used only for blanks.
                return convertView != null ? convertView : new View(getContext());
            }
            if (cell < 0) {
                // The instanceof check makes sure only a HeaderCell is reused here.
                HeaderCell headerCell = convertView instanceof HeaderCell ? (HeaderCell) convertView
                        : new HeaderCell(getContext());
                View old = headerCell.getChildAt(0);
                // getHeaderView gets the position of the section's first item and the old header
                // to reuse; if it returns another view, that view replaces the one in the cell.
                View header = adapter.getHeaderView(-1 - cell, old, headerCell);
                if (header != old) {
                    headerCell.removeAllViews();
                    headerCell.addView(header);
                }
                return headerCell;
            }
            // Items get the wrapped adapter's own recycled views, which the +2 type shift keeps
            // apart from headers and blanks.
            return adapter.getView(cell, convertView, parent);
        }
    }
}
