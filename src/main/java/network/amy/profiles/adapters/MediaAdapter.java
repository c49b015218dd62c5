/*
 * Adapter for a media grid: each cell shows a picture from the item's picUrl and, on click, starts
 * a screen for that item. setItems replaces the list the adapter reads. Images open
 * ImageViewActivity_ with their URL and title as extras, and any other media opens its media URL
 * through an ACTION_VIEW intent.
 */
package network.amy.profiles.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fleeber.R;
import com.fleeber.api.domain.media.MediaData;

import java.util.ArrayList;
import java.util.List;

import network.amy.media.ImageViewActivity_;

/**
 * The cells of a profile's media grid: each shows the media's picture; a picture opens in the
 * image screen, a video or a song in the app that plays it.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaHolder> {

    private final Context context;
    /**
     * Starts empty, so getItemCount is 0 until setItems is called.
     */
    private List<MediaData> items = new ArrayList<>();

    public MediaAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<MediaData> items) {
        // Keeps the given list itself and does not notify the adapter, so the grid changes only
        // when a notify call follows.
        this.items = items;
    }

    @Override
    public MediaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MediaHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media, parent, false));
    }

    @Override
    public void onBindViewHolder(MediaHolder holder, int position) {
        final MediaData media = items.get(position);
        // A null picUrl leaves the cell's image as it was.
        if (media.getPicUrl() != null) {
            holder.picture.setImageURI(Uri.parse(media.getPicUrl()));
        }
        holder.picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if (media.isImage()) {
                    intent = new Intent(context, ImageViewActivity_.class);
                    intent.putExtra("imageUrl", media.getPicUrl());
                    intent.putExtra("imageDescription", media.getTitle());
                } else {
                    // For anything that is not an image, the media URL goes to whichever app
                    // handles ACTION_VIEW for it.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(media.getMediaUrl()));
                }
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class MediaHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView picture;

        MediaHolder(View view) {
            super(view);
            picture = view.findViewById(R.id.mediaPicture);
        }
    }
}
