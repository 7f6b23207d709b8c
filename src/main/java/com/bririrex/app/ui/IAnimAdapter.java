/*
 * Four int getters, one each for the enter and exit of opening and closing transitions.
 */
package com.bririrex.app.ui;

public interface IAnimAdapter {

    int getOpenEnter();

    int getOpenExit();

    int getCloseEnter();

    int getCloseExit();
}
