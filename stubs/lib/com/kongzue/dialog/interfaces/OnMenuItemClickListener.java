// Stand-in for the Kongzue DialogV3 library (com.kongzue.dialog), not served by any registry: only the members this app calls.
// Java, so that callers can implement it both with a non-null String parameter and with a String? lambda.
package com.kongzue.dialog.interfaces;

/** Gets the tapped menu entry's text and index. */
public interface OnMenuItemClickListener {
    void onClick(String text, int index);
}
