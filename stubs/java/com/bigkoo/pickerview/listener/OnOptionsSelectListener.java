// Stand-in for the Android-PickerView library (com.bigkoo.pickerview): told the chosen row of each
// column when the options picker is confirmed.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    /** options1..3 are the chosen rows of the three columns; v is the confirm button. */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
