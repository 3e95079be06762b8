// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): called at the end of the
// list or on a pull up there.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
