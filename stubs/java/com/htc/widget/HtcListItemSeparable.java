package com.htc.widget;

/**
 * Stand-in for the HTC platform's row tag interface (part of the device framework, not of this
 * project): HtcListView asks the tags of two neighbouring rows whether a divider goes between
 * them, and on which of the two it is drawn.
 */
public interface HtcListItemSeparable {
    boolean shouldDrawOnThis();

    boolean shouldSeparate(Object nextTag);
}
