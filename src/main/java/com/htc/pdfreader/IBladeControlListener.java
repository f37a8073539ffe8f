package com.htc.pdfreader;

/**
 * Receives blade scroll events; note the height delta comes before the width.
 */
public interface IBladeControlListener {
    
    /**
     * Scrolling event occurs when scrolling someplace else.
     * @param delta_height
     * @param delta_width
     */
    public void onScroll(int delta_height, int delta_width);


}
