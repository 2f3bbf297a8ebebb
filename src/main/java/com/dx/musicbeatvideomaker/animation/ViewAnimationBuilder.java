/*
 * Collects float property animators for one or more views. Each property call adds one
 * ObjectAnimator per view and returns this builder, so calls chain. Duration and interpolator
 * settings go to the ViewAnimator host given at construction. Values pass through scaleToDensity
 * first, which converts them with the first view's display density when scaling is on.
 */
package com.dx.musicbeatvideomaker.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimationBuilder
{
    private boolean started;
    /**
     * Grows by one animator per view on each animateProperty call; getAnimators returns this same
     * list, so callers see later additions.
     */
    private final List<Animator> animators = new ArrayList<>();
    private final ViewAnimator host;
    private boolean useDensity = false;

    private Interpolator interpolator = null;
    /**
     * Targets of every animator; getFirstView and dpToPx read element 0, so both need at least one
     * view.
     */
    private final View[] views;

    public ViewAnimationBuilder(ViewAnimator host, View... views)
    {
        this.host = host;
        this.views = views;
    }

    /**
     * Sets an AccelerateInterpolator on the host and returns the host rather than this builder, so
     * a chain continues on the host's methods.
     */
    public ViewAnimator applyAccelerate()
    {
        host.setInterpolator(new AccelerateInterpolator());
        return host;
    }

    public List<Animator> getAnimators() {
        return animators;
    }

    public ViewAnimationBuilder setDuration(long duration)
    {
        host.setDuration(duration);
        return this;
    }

    public Interpolator getInterpolator()
    {
        return interpolator;
    }

    // Converts the values from dp to px only when density scaling is enabled
    public float[] scaleToDensity(float... input)
    {
        // With scaling off the caller's own array is returned; with it on a new array is filled,
        // e.g. 10 at density 2.0 becomes 20.
        if (!useDensity)
        {
            return input;
        }
        else
        {
            float[] output = new float[input.length];
            for (int i = 0; i < input.length; i++)
            {
                output[i] = dpToPx(input[i]);
            }
            return output;
        }
    }

    public View getFirstView()
    {
        return views[0];
    }

    public boolean isStarted()
    {
        return started;
    }

    public ViewAnimationBuilder animateProperty(String propertyName, float... values)
    {
        for (View view : views)
        {
            // scaleToDensity runs once per view on the same values, so two views and one call add
            // two animators with equal keyframes.
            animators.add(ObjectAnimator.ofFloat(view, propertyName, scaleToDensity(values)));
        }
        return this;
    }


    public ViewAnimationBuilder scaleUniformly(float v)
    {
        // Keyframes 1, v, 1 go out to scale v and back to 1 on both axes; v = 1.2 grows the views
        // by 20 percent, then restores them.
        scaleY(1, v,1);
        scaleX(1, v,1);
        return this;
    }

    public ViewAnimationBuilder scaleX(float... targets)
    {
        return animateProperty("scaleX", targets);
    }

    public ViewAnimationBuilder scaleY(float... targets)
    {
        return animateProperty("scaleY", targets);
    }

    public float dpToPx(float dp)
    {
        // The first view's context supplies the density for every view; at density 3.0, 16 dp
        // becomes 48 px.
        float scale = views[0].getContext().getResources().getDisplayMetrics().density;
        return dp * scale;
    }

}
