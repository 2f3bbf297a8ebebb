/*
 * Single-method callback interface whose onStart takes no arguments and returns nothing.
 */
package com.dx.musicbeatvideomaker.animation;

public interface AnimationStartListener
{
    void onStart();
}
