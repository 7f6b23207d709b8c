/*
 * The contract the adapter relies on for each list item.
 */
package com.bririrex.app.ui.widget.adapter.base.recyclerAdapter;

/**
 * One row of a UniversalRecyclerViewAdapter: its data, the controller that makes its views (rows
 * of one item class share their views), and how the data fills them.
 */
public interface IRecycleViewDisplayItem<D, C extends AbsRecyclerViewHolderController> {

    void setDisplayData(D data);

    /**
     * The adapter calls it on the first item seen of each class, so it must not depend on that
     * item's data.
     */
    C createViewHolderController();

    void bindView(C controller, int position);
}
