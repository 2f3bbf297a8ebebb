/*
 * Single-method callback interface whose onStop takes no arguments and returns nothing.
 */
package com.dx.musicbeatvideomaker.animation;

public interface AnimationStopListener
{
    void onStop();
}
