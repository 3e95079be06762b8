package com.telmevia.xiaozhitiao.view.titles;

import android.content.Context;
import android.graphics.Typeface;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * A MagicIndicator title that, besides switching between the normal and the selected colour, shows
 * the selected title in bold.
 */
public class SimplePagerTitleView2 extends SimplePagerTitleView {

    public SimplePagerTitleView2(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        setTypeface(Typeface.DEFAULT);
    }
}
