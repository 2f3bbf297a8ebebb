/*
 * Shows a horizontal list of effects, one thumbnail per folder name under the app's effects asset
 * directory. The fragment acts as its adapter's selection listener. A tap sends the folder name
 * and its position to the fragment, which forwards them to the listener given through setListener
 * if one is set. The recycler is rebuilt each time the view is created.
 */
package com.dx.musicbeatvideomaker.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.dx.musicbeatvideomaker.util.AppUtils;
import com.dx.musicbeatvideomaker.util.SelectionListener;

import java.util.ArrayList;
import java.util.Arrays;

import musicbit.wavemusic.particle.ly.mbit.bitmaster.photovideomaker.R;

public class EffectsFragment extends Fragment implements SelectionListener
{

    /**
     * Looked up in the hosting activity's layout, not in this fragment's view, so it depends on
     * the activity holding that id.
     */
    LottieAnimationView animationView;
    /**
     * Outer receiver of selections; it may stay null, in which case taps go nowhere.
     */
    SelectionListener listener;
    private RecyclerView effectsRecycler;

    private ArrayList<String> getEffectNames()
    {
        // Wraps the returned folder names in an ArrayList whose order fixes both the list order
        // and the position reported on selection.
        return new ArrayList<String>(Arrays.asList(AppUtils.listAssetFolders("effects", getContext())));
    }

    private void setupRecycler()
    {
        // Passing this fragment as the adapter's listener routes taps through onSelected below, so
        // the outer listener can be set or changed after the recycler is built.
        EffectsAdapter adapter = new EffectsAdapter(getEffectNames(), this);

        effectsRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        effectsRecycler.setAdapter(adapter);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Forwarding point between the adapter and the outer listener; the null check lets the
     * fragment run with no listener set.
     */
    @Override
    public void onSelected(String path, int position) {
        if(listener!=null){
            listener.onSelected(path, position);
        }
    }

    /**
     * The recycler is looked up before setupRecycler, which sets its layout manager and adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_particle_effect, container, false);
        animationView = getActivity().findViewById(R.id.animationview);
        effectsRecycler = view.findViewById(R.id.effects_recycler);

        setupRecycler();

        return view;
    }

    public class EffectsAdapter extends RecyclerView.Adapter<EffectsAdapter.EffectViewHolder>
    {

        ArrayList<String> effectNames;
        public SelectionListener listener;

        EffectsAdapter(ArrayList<String> effectNames, SelectionListener listener)
        {
            this.effectNames = effectNames;
            this.listener = listener;

        }

        @Override
        public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new EffectViewHolder(LayoutInflater.from(EffectsFragment.this.getContext()).inflate(R.layout.effects_item, parent, false));
        }

        @Override
        public void onBindViewHolder(EffectViewHolder holder, int position)
        {
            // Thumbnails come from fixed drawables by position, effect0 for 0 through effect9 for
            // 9, not from the asset folders; positions past 9 match no case and get no image set
            // here.
            switch (position)
            {
                case 0:
                    holder.effectImage.setImageResource(R.drawable.effect0);
                    break;
                case 1:
                    holder.effectImage.setImageResource(R.drawable.effect1);
                    break;
                case 2:
                    holder.effectImage.setImageResource(R.drawable.effect2);
                    break;
                case 3:
                    holder.effectImage.setImageResource(R.drawable.effect3);
                    break;
                case 4:
                    holder.effectImage.setImageResource(R.drawable.effect4);
                    break;
                case 5:
                    holder.effectImage.setImageResource(R.drawable.effect5);
                    break;
                case 6:
                    holder.effectImage.setImageResource(R.drawable.effect6);
                    break;
                case 7:
                    holder.effectImage.setImageResource(R.drawable.effect7);
                    break;
                case 8:
                    holder.effectImage.setImageResource(R.drawable.effect8);
                    break;
                case 9:
                    holder.effectImage.setImageResource(R.drawable.effect9);
                    break;
            }

            holder.effectImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Uses the position this holder was bound with, so tapping the third thumbnail
                    // sends effectNames.get(2) and 2.
                    listener.onSelected(effectNames.get(position), position);
                }
            });
        }

        @Override
        public int getItemCount()
        {
            // The count follows the asset folder list, not the number of drawables the switch
            // covers.
            return this.effectNames.size();
        }


        class EffectViewHolder extends RecyclerView.ViewHolder
        {

            ImageView effectImage;

            EffectViewHolder(View rootview)
            {
                super(rootview);
                // The item layout's ImageView has the same id name as the activity's Lottie view;
                // this lookup searches only within the item view.
                effectImage = rootview.findViewById(R.id.animationview);

                AppUtils.setSize(effectImage, 187, 187);
            }
        }

    }


}
