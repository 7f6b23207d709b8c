/*
 * Called once to fill each new row's empty menu; recycled rows keep the menu they already have.
 */
package com.bririrex.app.ui.widget.swipemenulstview;

/** Fills the menu that slides out from under a list row. */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
