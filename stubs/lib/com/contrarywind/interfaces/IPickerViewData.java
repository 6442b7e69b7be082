// Stand-in for Android-PickerView (com.bigkoo.pickerview / com.contrarywind), not served by any registry: only the
// members this app calls. Java, so that Kotlin callers can read the text both as pickerViewText and getPickerViewText().
package com.contrarywind.interfaces;

/** An item of an options picker that supplies its own wheel text. */
public interface IPickerViewData {
    String getPickerViewText();
}
