/*
 * Binds unsubscribed channel items into the same row layout the recommended-channels adapter uses,
 * filling only the name, description and subscribe label; no avatar is loaded. Items already
 * signed show the signed text on the background color and are made unclickable. Other items get
 * back the label's original background, which Holder saved, and a click listener that only shows a
 * toast with the channel name.
 */
package br.com.lanbevio.mypush.v2.channel.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.v2.channel.dto.UnsubscribedChannelsItem;

import java.util.List;

public class UnsubscribedChannelsItemArrayAdapter extends ArrayAdapter<UnsubscribedChannelsItem> {

    private Context mContext;
    private List<UnsubscribedChannelsItem> mObjects;

    public UnsubscribedChannelsItemArrayAdapter(Context context, int resource, List<UnsubscribedChannelsItem> objects) {
        super(context, resource, objects);

        mContext = context;
        mObjects = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final UnsubscribedChannelsItem item = mObjects.get(position);

        // Kept as locals because no listener needs them after getView returns.
        final String signEnable = mContext.getResources().getString(R.string.v2_all_channels_item_sign);
        final String signableDisabled = mContext.getResources().getString(R.string.v2_all_channels_item_signed);

        Holder holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.v2_adapter_channel_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else
            holder = (Holder)convertView.getTag();

        holder.tvChannelName.setText(item.getName());
        holder.tvDescription.setText(item.getDescription());

        if(item.getSigned()){
            holder.tvSigned.setText(signableDisabled);
            // The color resource is applied as the background, replacing whatever drawable the
            // layout gave the label.
            holder.tvSigned.setBackgroundResource(R.color.colorBackground);
            holder.tvSigned.setClickable(false);
        }else{
            holder.tvSigned.setText(signEnable);
            // Restores the layout's own background, because a recycled row may still carry the
            // color set by the signed branch.
            holder.tvSigned.setBackgroundDrawable(holder.signedDefaultBackground);
            holder.tvSigned.setClickable(true);

            // The listener is attached only in this branch, so it captures the item this unsigned
            // row is now showing.
            holder.tvSigned.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(mContext, "Sign " + item.getName(), Toast.LENGTH_SHORT).show();
                }
            });
        }
        return convertView;
    }

    private class Holder {
        public final ImageView ivImageChannel;
        public final TextView tvChannelName;
        public final TextView tvDescription;
        public final TextView tvSigned;
        /**
         * Saved at construction, before any bind changes the label, so it holds the background
         * defined in the layout.
         */
        public final Drawable signedDefaultBackground;

        public Holder(View view) {
            ivImageChannel = (ImageView)view.findViewById(R.id.allChannelsImage);
            tvChannelName = (TextView)view.findViewById(R.id.allChannelName);
            tvDescription = (TextView)view.findViewById(R.id.allChannelsDescription);
            tvSigned = (TextView)view.findViewById(R.id.allChannelsTextViewSigned);
            signedDefaultBackground = tvSigned.getBackground();
        }
    }
}
