// Stand-in for GPUImage's GPUImageFilterGroup (plain: holds the filters of the chain).
package jp.co.cyberagent.android.gpuimage;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {

    protected List<GPUImageFilter> mFilters;

    public GPUImageFilterGroup() {
        this(null);
    }

    /**
     * Keeps the list as given; GPUImageFilterGroup also flattens nested groups for drawing.
     */
    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        mFilters = filters == null ? new ArrayList<GPUImageFilter>() : filters;
    }

    @Override
    public void onInit() {
        super.onInit();
        for (GPUImageFilter filter : mFilters) {
            filter.init();
        }
    }

    @Override
    public void onDestroy() {
        for (GPUImageFilter filter : mFilters) {
            filter.destroy();
        }
        super.onDestroy();
    }
}
