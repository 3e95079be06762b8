// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): what the listeners and the
// callers see of a SmartRefreshLayout.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    /** Ends the refresh now. */
    RefreshLayout finishRefresh();

    /** Ends the refresh after delayed milliseconds. */
    RefreshLayout finishRefresh(int delayed);

    /** Ends the loading of more now. */
    RefreshLayout finishLoadMore();

    /** Ends the loading of more after delayed milliseconds. */
    RefreshLayout finishLoadMore(int delayed);
}
