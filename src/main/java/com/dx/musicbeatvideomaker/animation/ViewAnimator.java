/*
 * Builds one AnimatorSet from the animators of all the builders and plays them together. It stamps
 * one duration, interpolator and repeat count on every animator. animate makes a new ViewAnimator
 * with its first builder, the setters configure it, and start reads the builders each time it is
 * called.
 */
package com.dx.musicbeatvideomaker.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the animators of all its builders together, with one duration, interpolator and repeat
 * count.
 */
public class ViewAnimator
{
    /**
     * animate adds the first builder.
     */
    private final List<ViewAnimationBuilder> builders = new ArrayList<>();
    /**
     * This is in milliseconds. It is applied to the whole set, so it overrides each animator's own
     * duration.
     */
    private long duration = 3000;
    /**
     * Null keeps each animator's own interpolator, because start only sets one when this is
     * non-null.
     */
    private Interpolator interpolator = null;
    /**
     * Zero plays each animator once, and ValueAnimator.INFINITE loops it.
     */
    private int repeatCount = 0;

    public static ViewAnimationBuilder animate(View... views)
    {
        ViewAnimator viewAnimator = new ViewAnimator();
        ViewAnimationBuilder builder = new ViewAnimationBuilder(viewAnimator, views);
        viewAnimator.builders.add(builder);
        return builder;
    }

    public ViewAnimator setDuration(long duration)
    {
        this.duration = duration;
        return this;
    }

    public ViewAnimator setInterpolator(Interpolator interpolator)
    {
        this.interpolator = interpolator;
        return this;
    }

    public ViewAnimator setRepeatCount(int repeatCount)
    {
        this.repeatCount = repeatCount;
        return this;
    }

    public ViewAnimator start()
    {
        List<Animator> animators = new ArrayList<>();
        for (ViewAnimationBuilder builder : builders)
        {
            for (Animator animator : builder.getAnimators())
            {
                // Repeat count exists only on ValueAnimator, which includes ObjectAnimator. Other
                // Animator types play once.
                if (animator instanceof ValueAnimator)
                {
                    ((ValueAnimator) animator).setRepeatCount(repeatCount);
                }
                animators.add(animator);
            }
        }
        // The set is built fresh on each start call from the builders' current animators.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setDuration(duration);
        if (interpolator != null)
        {
            animatorSet.setInterpolator(interpolator);
        }
        animatorSet.start();
        return this;
    }
}
