/*
 * Feeds a RecyclerView from a list of mixed display items. getItemViewType numbers each item class
 * on first sight, onCreateViewHolder asks the first item of that class for a controller and wraps
 * its inflated view, and onBindViewHolder lets each item fill its row's controller.
 */
package com.bririrex.app.ui.widget.adapter.base.recyclerAdapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter of display items of any kinds: each item class is a view type, whose
 * rows are made by the item's controller and filled by the item. Items are IRecycleViewDisplayItem;
 * callers may type the adapter more loosely.
 */
public class UniversalRecyclerViewAdapter<T>
        extends RecyclerView.Adapter<UniversalRecyclerViewAdapter.ControllerViewHolder> {

    static class ControllerViewHolder extends RecyclerView.ViewHolder {
        /**
         * Kept so onBindViewHolder can hand each item the controller whose views it fills.
         */
        final AbsRecyclerViewHolderController controller;

        ControllerViewHolder(AbsRecyclerViewHolderController controller) {
            super(controller.getRootView());
            this.controller = controller;
        }
    }

    private Context context;
    private List<T> list = new ArrayList<T>();
    /**
     * viewTypes and typeSamples grow together: index n holds a class and the first item of it
     * seen. For [A1, B1, A2], A1 gets 0, B1 gets 1 and A2 reuses 0. setList clears neither.
     */
    private List<Class<?>> viewTypes = new ArrayList<Class<?>>();
    private List<T> typeSamples = new ArrayList<T>();

    public UniversalRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<T> list) {
        // The list is kept, not copied, and every row is rebound.
        this.list = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        T item = list.get(position);
        // Items must be non-null, since the type comes from getClass.
        int type = viewTypes.indexOf(item.getClass());
        if (type < 0) {
            viewTypes.add(item.getClass());
            typeSamples.add(item);
            type = viewTypes.size() - 1;
        }
        return type;
    }

    @Override
    public ControllerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Relies on getItemViewType having registered viewType, which RecyclerView calls before
        // creating a holder for it.
        AbsRecyclerViewHolderController controller = ((IRecycleViewDisplayItem) typeSamples.get(viewType)).createViewHolderController();
        controller.createView(context, parent);
        return new ControllerViewHolder(controller);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(ControllerViewHolder holder, int position) {
        ((IRecycleViewDisplayItem) list.get(position)).bindView(holder.controller, position);
    }
}
