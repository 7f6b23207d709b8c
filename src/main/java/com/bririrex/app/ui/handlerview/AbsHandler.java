/*
 * Gives helper objects that drive one part of a screen a shared context, a root view and the app's
 * network manager, plus shortcuts that resolve ids and resources through them. Subclasses supply
 * onResume, onPause, onDestroy and refreshUI, which their owners call.
 */
package com.bririrex.app.ui.handlerview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;

public abstract class AbsHandler {
  protected Context context;
  protected View rootView;
  protected NetworkMgr netMgr;

  public AbsHandler(Context context, View rootView) {
    this.context = context;
    netMgr = AppLib.getInstance().phoneMgr.netMgr;
    // setRootView can be overridden and runs here, before a subclass's own field initialisers and
    // constructor body, so an override must not rely on those.
    setRootView(rootView);
  }

  protected void setRootView(View rootView) {
    this.rootView = rootView;
  }

  /**
   * Unlike the view setters below, this does not check rootView for null.
   */
  public View findViewById(int id) {
    return rootView.findViewById(id);
  }

  public String getString(int resId) {
    return context.getString(resId);
  }

  public int getColor(int resId) {
    return context.getResources().getColor(resId);
  }

  public Drawable getDrawable(int resId) {
    return context.getResources().getDrawable(resId);
  }

  public View getRootView() {
    return rootView;
  }

  public abstract void onResume();

  public abstract void onPause();

  public abstract void onDestroy();

  public abstract void refreshUI();

  public String getString(int id, Object... formatArgs) {
    return context.getString(id, formatArgs);
  }

  public void setOnClickListener(View.OnClickListener listener) {
    if (null != rootView) {
      rootView.setOnClickListener(listener);
    }
  }

  public void setVisibility(int visibility) {
    if (null != rootView) {
      rootView.setVisibility(visibility);
    }
  }

  public void setBackgroundResource(int resid) {
    if (null != rootView) {
      rootView.setBackgroundResource(resid);
    }
  }
}
