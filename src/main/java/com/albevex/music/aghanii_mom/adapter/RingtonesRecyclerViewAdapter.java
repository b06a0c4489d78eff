/*
 * Binds a list of Ringtone objects to rows built from item_ringtone, one row per element. Each
 * bind sets a row's play icon and its download, cancel, delete and options views from the
 * ringtone's flags, so a caller changes a Ringtone and then notifies the adapter to redraw it. A
 * single listener in each holder takes the clicks of ten buttons and passes them to the callback
 * set with setItemClickCallback. It passes the holder's current adapter position with the clicked
 * view, so the receiver tells row and button apart by the view's id.
 */
package com.albevex.music.aghanii_mom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevex.music.aghanii_mom.R;
import com.albevex.music.aghanii_mom.model.Ringtone;

import java.util.ArrayList;

/**
 * The main screen's rows. A row's buttons follow its ringtone's state, and every button reports
 * itself with the row's position to the ItemClickCallback.
 */
public class RingtonesRecyclerViewAdapter extends RecyclerView.Adapter<RingtonesRecyclerViewAdapter.RingtoneViewHolder> {

    /**
     * Receives the adapter position of the clicked row and the clicked view; the view's id tells
     * which of the row's buttons was pressed.
     */
    public interface ItemClickCallback {
        void onItemClick(int p, View view);
    }

    /**
     * Kept by reference, not copied, so changes made through the caller's list show after the
     * adapter is notified; getItemCount and onBindViewHolder both read it directly.
     */
    private final ArrayList<Ringtone> ringtones;
    private final LayoutInflater inflater;
    /**
     * May stay null; onClick then drops every click.
     */
    private ItemClickCallback itemClickCallback;

    public RingtonesRecyclerViewAdapter(ArrayList<Ringtone> ringtones, Context context) {
        this.ringtones = ringtones;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItemClickCallback(ItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    @Override
    public RingtoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RingtoneViewHolder(inflater.inflate(R.layout.item_ringtone, parent, false));
    }

    @Override
    public void onBindViewHolder(RingtoneViewHolder holder, int position) {
        Ringtone ringtone = ringtones.get(position);
        holder.tvTitle.setText(ringtone.getTitle());
        holder.ibPlay.setImageResource(ringtone.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // A finished download has its id reset to 0, so a row is pending while the id is set.
        boolean pending = !ringtone.isExist() && ringtone.getDonwloadId() != 0;
        // Exactly one of delete, cancel and download is visible: delete when the file exists,
        // cancel while a download id is set, download otherwise; e.g. exist false with id 5 shows
        // cancel only, exist false with id 0 shows download only.
        holder.ibDelete.setVisibility(ringtone.isExist() ? View.VISIBLE : View.GONE);
        holder.ibCancel.setVisibility(pending ? View.VISIBLE : View.GONE);
        holder.ibDownload.setVisibility(!ringtone.isExist() && !pending ? View.VISIBLE : View.GONE);
        holder.containerOptions.setVisibility(ringtone.isShowOption() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return ringtones.size();
    }

    class RingtoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView tvTitle;
        final ImageButton ibPlay;
        final View ibDownload;
        final View ibCancel;
        final View ibDelete;
        final View containerOptions;

        RingtoneViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvRingtoneTitle);
            ibPlay = itemView.findViewById(R.id.ibPlay);
            ibDownload = itemView.findViewById(R.id.ibDownload);
            ibCancel = itemView.findViewById(R.id.ibCancel);
            ibDelete = itemView.findViewById(R.id.ibDelete);
            containerOptions = itemView.findViewById(R.id.containerOptions);
            // ibSettings and the options buttons get the same listener though they are not kept as
            // fields; every id here must exist in item_ringtone, or findViewById returns null and
            // setOnClickListener throws.
            int[] buttons = {R.id.ibPlay, R.id.ibDownload, R.id.ibCancel, R.id.ibDelete, R.id.ibSettings,
                    R.id.ibRingtone, R.id.ibNotification, R.id.ibAlarm, R.id.ibShare, R.id.ibDescription};
            for (int id : buttons) {
                itemView.findViewById(id).setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            // The field is read at click time, so a callback set after rows were bound still gets
            // their clicks.
            if (itemClickCallback != null) {
                itemClickCallback.onItemClick(getAdapterPosition(), view);
            }
        }
    }
}
