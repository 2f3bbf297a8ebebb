/*
 * Settings panel for a bar spectrum, with mode radio images (bar or none), a cycle-color switch, a
 * color picker and width and height seek bars. Each control updates the fragment's state fields
 * and reports the change to the SpectrumListener set by the host. isBarSpectrum, cycleColor and
 * barColor are fields, so setupListeners redraws the radios, switch and color swatch from them
 * each time the view is created and the panel shows the last choices again. The lookups in
 * onCreateView must run before setupListeners and applySizes, which use the views.
 */
package com.dx.musicbeatvideomaker.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.dx.musicbeatvideomaker.util.AppUtils;

import musicbit.wavemusic.particle.ly.mbit.bitmaster.photovideomaker.R;

import yuku.ambilwarna.AmbilWarnaDialog;

public class SpectrumFragment extends Fragment
{

    LinearLayout barSpectrumContainer;
    private ImageView barSpectrumRadio;
    private ImageView noneSpectrumRadio;

    private ImageView changeColorButton;
    private SeekBar barWidthSeekBar;
    private SeekBar barHeightSeekBar;
    private ImageView barHeightText;
    private ImageView barWidthText;
    private ImageView changeColorText;
    private ImageView cycleColorText;
    public ImageView colorImage;
    public SpectrumListener listener;
    private Context context;
    public ImageView cycleColorSwitch;
    /**
     * Starts in bar mode and changes only through selectBarSpectrum and selectNoneSpectrum.
     */
    private boolean isBarSpectrum = true;

    /**
     * Public, so the host can set it before the view is built and the switch will show it.
     */
    public boolean cycleColor = false;

    ConstraintLayout container;
    /**
     * Current bar color, white until the picker returns OK; the picker also opens with this color.
     */
    public int barColor = Color.WHITE;


    /**
     * Redraws the controls from the fields before wiring listeners, so restoring the view sends no
     * listener calls.
     */
    private void setupListeners()
    {
        colorImage.setBackgroundColor(barColor);
        if (isBarSpectrum)
        {
            barSpectrumRadio.setImageResource(R.drawable.radio_press);
            noneSpectrumRadio.setImageResource(R.drawable.radio_unpress);
        }
        else
        {
            barSpectrumRadio.setImageResource(R.drawable.radio_unpress);
            noneSpectrumRadio.setImageResource(R.drawable.radio_press);
        }

        // Height range is 0 to 30; with the cutoff below, only 11 to 30 ever reach the listener.
        barHeightSeekBar.setMax(30);

        if (cycleColor)
        {
            cycleColorSwitch.setImageResource(R.drawable.on);
        }
        else
        {
            cycleColorSwitch.setImageResource(R.drawable.off);
        }
        cycleColorSwitch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Flips the flag and its image together, then reports the new value, e.g. a tap
                // while off shows on and calls onCycleColorChanged(true).
                if (cycleColor)
                {
                    cycleColor = false;
                    cycleColorSwitch.setImageResource(R.drawable.off);
                }
                else
                {
                    cycleColor = true;
                    cycleColorSwitch.setImageResource(R.drawable.on);
                }
                listener.onCycleColorChanged(cycleColor);
            }
        });

        barSpectrumRadio.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                selectBarSpectrum();
            }
        });
        noneSpectrumRadio.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                selectNoneSpectrum();
            }
        });
        changeColorButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Uses the AmbilWarnaDialog library, opened on the current color. Only OK changes
                // the swatch, the field and the listener; cancel leaves all three as they were.
                new AmbilWarnaDialog(context, barColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        colorImage.setBackgroundColor(color);
                        barColor = color;
                        listener.onColorChanged(color);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                        // cancel was selected by the user
                    }

                }).show();
            }
        });
        barWidthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b)
            {
                try
                {
                    // Width reports every progress value, including 0, and only when a listener is
                    // set.
                    if (listener != null)
                    {
                        listener.onBarWidthChanged(progress);
                    }
                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });
        barHeightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b)
            {
                // Values of 10 and below are dropped, so dragging to 5 leaves the listener with
                // the last height above 10.
                if (progress > 10)
                {
                    try
                    {
                        listener.onBarHeightChanged(progress);
                    }
                    catch (NullPointerException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });
    }

    /**
     * Every view passed here must have been found in onCreateView, so this runs after the lookups.
     */
    private void applySizes()
    {
        AppUtils.setSize(barSpectrumRadio, 49, 49);
        AppUtils.setSize(container, 1080,1080);
        AppUtils.setSize(noneSpectrumRadio, 49, 49);
        AppUtils.setSize(barWidthText, 276, 80);
        AppUtils.setSize(barHeightText, 276, 80);
        AppUtils.setSize(changeColorText, 276, 80);
        AppUtils.setSize(changeColorButton, 276, 80);
        AppUtils.setSize(cycleColorText, 276, 80);
        AppUtils.setSize(cycleColorSwitch, 115, 66);

        AppUtils.setMargins(barSpectrumContainer, 0, 200, 0, 0);
        AppUtils.setMargins(barSpectrumRadio, 20, 0, 0, 0);
        AppUtils.setMargins(noneSpectrumRadio, 20, 0, 0, 0);
        AppUtils.setMargins(barWidthText, 40, 10, 0, 0);
        AppUtils.setMargins(barHeightText, 40, 10, 0, 0);
        AppUtils.setMargins(changeColorText, 40, 10, 0, 0);
        AppUtils.setMargins(cycleColorText, 40, 10, 0, 0);
        AppUtils.setMargins(colorImage, 10, 10, 0, 10);
    }

    /**
     * Public, so the host can switch modes from code. It updates the field and both radio images
     * together so they stay in step, then notifies the listener, which must be set by then.
     */
    public void selectBarSpectrum()
    {
        isBarSpectrum = true;
        barSpectrumRadio.setImageResource(R.drawable.radio_press);
        noneSpectrumRadio.setImageResource(R.drawable.radio_unpress);
        listener.onSpectrumModeChanged(true);
    }

    /**
     * Mirror of selectBarSpectrum that reports false to the listener.
     */
    public void selectNoneSpectrum()
    {
        isBarSpectrum = false;
        barSpectrumRadio.setImageResource(R.drawable.radio_unpress);
        noneSpectrumRadio.setImageResource(R.drawable.radio_press);
        listener.onSpectrumModeChanged(false);
    }

    /**
     * The only place the listener is set; unlike the music fragment, this one doesn't take it from
     * the host on attach.
     */
    public void setListener(SpectrumListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_spectrum_fragement, container, false);
        // Kept for the color picker dialog, which is created on click.
        context = getContext();

        // bar spectrum
        barSpectrumContainer = v.findViewById(R.id.bar_spectrum_container);
        this.container = v.findViewById(R.id.spectrum_fragement_container);

        // change color
        cycleColorSwitch = v.findViewById(R.id.cycle_color_switch);
        colorImage = v.findViewById(R.id.color_image);

        // others fragment contents
        barSpectrumRadio = v.findViewById(R.id.bar_spectrum_radiobutton);
        noneSpectrumRadio = v.findViewById(R.id.none_spectrum_radiobutton);

        changeColorButton = v.findViewById(R.id.change_color_button);
        barWidthSeekBar = v.findViewById(R.id.bar_width_seekbar);
        barHeightSeekBar = v.findViewById(R.id.bar_height_seekbar);

        barHeightText = v.findViewById(R.id.bar_height_text);
        barWidthText = v.findViewById(R.id.bar_width_text);
        changeColorText = v.findViewById(R.id.change_color_text);
        cycleColorText = v.findViewById(R.id.cycle_color_text);

        setupListeners();
        applySizes();
        return v;
    }

    /**
     * Host callbacks; width and height receive raw seek bar progress values, not pixels.
     */
    public interface SpectrumListener
    {
        void onSpectrumModeChanged(boolean isBarSpectrum);

        void onCycleColorChanged(boolean cycleColor);

        void onColorChanged(int color);

        void onBarWidthChanged(int width);

        void onBarHeightChanged(int height);
    }

}
