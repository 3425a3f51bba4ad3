/*
 * Lists servers in a RecyclerView, one item_location row per Server, showing its flag image loaded
 * through Glide, its display name and a Premium or Free badge. Row taps go to an optional
 * ItemClickListener set with setClickListener, along with the row position and its Server. addData
 * and setData both switch to a new list reference and redraw every row.
 */
package app.java.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.java.model.Server;
import app.java.vpn.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.ViewHolder> {
    /**
     * Read on every bind and count, so it must not be null; addData or setData may replace it.
     */
    private ArrayList<Server> serverList;
    private Context context;
    private ItemClickListener mClickListener;

    public LocationAdapter(Context context, ArrayList<Server> serverList) {
        this.context = context;
        this.serverList = serverList;
    }

    /**
     * Empties the list currently held, which may be the one given to the constructor, then keeps
     * the given list itself by reference instead of copying it.
     */
    public void addData(ArrayList<Server> serverList) {
        this.serverList.clear();
        this.serverList = serverList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView flagImage;
        TextView typeText;
        TextView nameText;

        ViewHolder(View itemView) {
            super(itemView);
            flagImage = itemView.findViewById(R.id.iv_flag);
            typeText = itemView.findViewById(R.id.ivType);
            nameText = itemView.findViewById(R.id.tv_name);
        }
    }

    @Override
    public int getItemCount() {
        return serverList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Server server = serverList.get(position);
        Log.wtf("-thisss", "Flag URl : " + server.getFlagImageUrl());
        Glide.with(context).load(server.getFlagImageUrl()).into(holder.flagImage);

        holder.nameText.setText(server.getDisplayString());

        // Only the value 3 shows the Premium badge; any other value, for example 1, falls to Free.
        int accountType = server.getIsFreeOrTrialOrPremium();
        if (accountType == 3) {
            holder.typeText.setText("Premium");
            holder.typeText.setBackgroundResource(R.drawable.premium_background_bullet);
        } else {
            holder.typeText.setText("Free");
            holder.typeText.setBackgroundResource(R.drawable.free_background_bullet);
        }

        // The position and server are captured at bind time; with no listener set, taps do
        // nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) mClickListener.onItemClick(v, position, server);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_location, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Unlike addData, leaves the old list untouched and just switches to the new reference.
     */
    public void setData(ArrayList<Server> serverList) {
        this.serverList = serverList;
        notifyDataSetChanged();
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position, Server server);
    }
}
