// Stand-in for the Android-PickerView wheel (com.contrarywind): an item that tells the options
// picker the text to show for it.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
