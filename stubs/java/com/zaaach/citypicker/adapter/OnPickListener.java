// Stand-in for the CityPicker library (com.zaaach.citypicker): the caller's listener of the picker.
package com.zaaach.citypicker.adapter;

import com.zaaach.citypicker.model.City;

public interface OnPickListener {
    /** position: 0 the located city, 1.. the hot cities in order, -1 a typed name. */
    void onPick(int position, City data);

    /** The user asks to locate again; answer with CityPicker.locateComplete. */
    void onLocate();

    void onCancel();
}
