package com.htc.pdfreader;

/**
 * A blade control is set up with one STYLE_* value and OPTION_* bits. They are separate
 * parameters, so OPTION_WITH_HINT and STYLE_SCROLLBAR sharing 0x01 does not clash.
 */
public interface IBladeControl {
    /** the default option */
    public static final int OPTION_NONE = 0x0;
    /** the blade with hint view */
    public static final int OPTION_WITH_HINT = 0x01;
    /** the scroll bar style */
    public static final int STYLE_SCROLLBAR = 0x01;
    /** the center scroller style */
    public static final int STYLE_CENTER_SCROLLER = 0x02;

    /**
     * Initializes the Blade Control
     * @param style the blade control style
     * @param options blade control options
     * @param provider data , view and string provider
     * @param listener notify scroll state
     * @return true if initialization success, otherwise false.
     */
    public boolean initialize(int style, int options, IBladeControlDataProvider provider,
            IBladeControlListener listener);

    /**
     * Notify the Blade Control that the Data Provider's content has been changed.
     */
    public void callbackDataUpdated();

    /**
     * Scrolls the content directly
     * @param index
     */
    public void scrollTo(int index);

    /**
     * get the IBladeControlDataProvider
     * @return the IBladeControlDataProvider
     */
    public IBladeControlDataProvider getDataProvider();

}
