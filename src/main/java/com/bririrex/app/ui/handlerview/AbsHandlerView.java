/*
 * Base for self-contained LinearLayout sections of a screen that fetch the app's network manager
 * when created and receive lifecycle calls from their host: setContainer once the host is ready,
 * then onResume, onPause, onLowMemory, onSaveInstanceState, refreshUI and onDestroy. setContainer,
 * onResume and onPause have empty bodies here, so subclasses override only what they need, while
 * the rest must be implemented.
 */
package com.bririrex.app.ui.handlerview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.fragment.AbsFragment;

/**
 * 局部ui定义
 */
public abstract class AbsHandlerView extends LinearLayout {
  protected Context context;
  protected NetworkMgr netMgr;

  public AbsHandlerView(Context context) {
    super(context);
    this.context = context;
    netMgr = AppLib.getInstance().phoneMgr.netMgr;
  }

  public AbsHandlerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    // In the layout editor preview the app singleton is skipped, leaving netMgr null for that
    // instance.
    if (isInEditMode())
      return;
    netMgr = AppLib.getInstance().phoneMgr.netMgr;
  }

  public AbsHandlerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    netMgr = AppLib.getInstance().phoneMgr.netMgr;
  }

  /**
   * 依赖容器初始化
   */
  public void setContainer(AbsActionbarActivity container, AbsFragment fragment, Bundle savedInstanceState) {

  }

  /**
   * fragment onResume中回调
   */
  public void onResume() {
  }

  public void onPause() {
  }

  public abstract void onLowMemory();

  public abstract void onSaveInstanceState(Bundle outState);

  /**
   * 在activity onDestroy中回调
   */
  public abstract void onDestroy();

  /**
   * 刷新数据，一般在界面从不可见变成可见后调用
   */
  public abstract void refreshUI();

  public String getString(int resId) {
    return context.getString(resId);
  }

  public Drawable getDrawable(int resId) {
    return context.getResources().getDrawable(resId);
  }

  /**
   * Always posts to the shared UI handler, even when already on the main thread, so r runs later
   * rather than inline. A null runnable is ignored.
   */
  public void runOnUi(Runnable r) {
    if (null != r) {
      VApplication.getApplication().globalUiHanlder.post(r);
    }
  }
}
