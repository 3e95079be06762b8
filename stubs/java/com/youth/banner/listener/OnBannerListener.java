// Stand-in for the Banner library (com.youth.banner): the tap listener of a Banner.
package com.youth.banner.listener;

public interface OnBannerListener {
    /** Called with the index (in the list given to setImages) of the tapped page. */
    void OnBannerClick(int position);
}
