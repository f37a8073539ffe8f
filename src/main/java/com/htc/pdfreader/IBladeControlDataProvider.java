package com.htc.pdfreader;

import android.view.View;

/**
 * Supplies what a blade control displays. Every per-item method takes an item index, and
 * getScrollRange() gives the item count the control uses to size its scroll length.
 */
public interface IBladeControlDataProvider {
    /**
     * Blade control queries number of items via this method to calculate it's view area and the
     * scroll length
     * @return the size of items
     */
    public int getScrollRange();

    /**
     * Blade control queries the starting/default item.
     * @return default item index.
     */
    public int getStartingIndex();

    /**
     * return an "blade-view" to Blade control to attach.
     * @param index The index of item
     * @return an "blade-view"
     */
    public View getBladeView(int index);

    /**
     * return an "hint-view" to Blade control to attach.
     * @param index The index of item
     * @return an "hint-view"
     */
    public View getHintView(int index);

    /**
     * Return a string in "Blade-View" to display.
     * @param index - The index of item to get "Blade-View"
     * @return String The "Blade-View" string
     */
    public String getBladeString(int index);

    /**
     * Return a string in "Hint-View" to display.
     * @param index The index of item to get "Hint-View"
     * @return String - The "Hint-View" string
     */
    public String getHintString(int index);

}
