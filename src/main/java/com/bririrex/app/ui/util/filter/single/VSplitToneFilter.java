package com.bririrex.app.ui.util.filter.single;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Split toning stage of some filter groups; they keep a field of it but add none to their
 * chain, so it takes no settings and passes the picture through.
 */
public class VSplitToneFilter extends GPUImageFilter {
}
