/*
 * Listener for picking an item by group and child position, adding a new item, or dismissing.
 */
package com.renriro.knshAudioBook.callback;

public interface PresetsSelectCallback {
    void select(int groupPosition, int childPosition, String text);
    void newItem(String newItem);
    void dismiss();
}
