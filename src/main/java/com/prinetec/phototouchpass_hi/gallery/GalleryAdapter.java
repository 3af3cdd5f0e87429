/*
 * Binds a list of CharacterData to grid cells inflated from gallery_item. A click on a cell first
 * stores that character in LockDataManager, then reports the cell's position to the one registered
 * listener. setDimming redraws every cell with the new alpha. The list is held by reference, so
 * changes its owner makes show after a notify call.
 */
package com.prinetec.phototouchpass_hi.gallery;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinetec.phototouchpass_hi.R;
import com.prinetec.phototouchpass_hi.data.CharacterData;
import com.prinetec.phototouchpass_hi.data.LockDataManager;
import com.prinetec.phototouchpass_hi.other.Utils;

import java.util.ArrayList;

/**
 * The gallery grid: each cell shows its picture and title. In change-photo mode (dimming) the
 * cells are drawn dimmed.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<CharacterData> characterData;
    /**
     * May be null, in which case a click only stores the character.
     */
    private onSelectCharacterListener listener;
    private boolean dimming = false;

    public interface onSelectCharacterListener {
        void onSelectCharacter(int position);
    }

    public GalleryAdapter(Context context, ArrayList<CharacterData> characterData) {
        this.context = context;
        this.characterData = characterData;
    }

    public void setSelectCharacterListener(onSelectCharacterListener listener) {
        this.listener = listener;
    }

    public boolean getDimming() {
        return dimming;
    }

    public void setDimming(boolean dimming) {
        this.dimming = dimming;
        // Every bound cell depends on dimming, so all of them are rebound to pick up the new
        // alpha.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView adds the cell itself, while parent still
        // supplies the layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.gallery_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final CharacterData data = characterData.get(position);
        // A path takes precedence over the drawable, so own photos show from their file and
        // samples from resources.
        Utils.showPicture(holder.image, data.getPath(), data.getImage());
        // An alpha of 0.4 dims the cell and 1 restores it.
        holder.image.setAlpha(dimming ? 0.4f : 1f);
        holder.title.setText(data.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lock screen shows the stored character; own photos are stored again by the activity.
                LockDataManager.getInstance(context).putCharacterData(data);
                if (listener != null) {
                    // getAdapterPosition gives the cell's current place rather than the position
                    // it was bound at. It is -1 (NO_POSITION) while the adapter is updating.
                    listener.onSelectCharacter(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return characterData.size();
    }

    /**
     * Caches the two subviews so binding does not search the cell each time.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.galleryImage);
            title = itemView.findViewById(R.id.galleryTitle);
        }
    }
}
