package com.bririrex.app.sdk.provider;

import android.net.Uri;

/**
 * 数据库内容提供者的约定：VYProvider 的 authority，各 Dao 的 CONTENT_URI 都挂在 BASE_CONTENT_URI 下
 */
public class VYDdpContract {
    public static final String CONTENT_AUTHORITY = "com.geometry.apps.camera.c05";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
}
