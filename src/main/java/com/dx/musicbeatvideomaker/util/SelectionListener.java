package com.dx.musicbeatvideomaker.util;

/**
 * Callback for a picked item: its name and its position in the list.
 */
public interface SelectionListener
{
    void onSelected(String name, int position);
}
