/*
 * Callback that receives a value of type T and a flag, and returns a boolean.
 */
package com.bririrex.app.ui.widget.dialog;

public interface DlgCallBack<T> {

	public boolean numCallBack(T object, boolean isNum);
}
