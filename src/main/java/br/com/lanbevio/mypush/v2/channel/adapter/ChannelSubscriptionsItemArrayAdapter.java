/*
 * Fills subscription rows with a channel's name, description, subscriber count and post count,
 * reusing recycled views through a Holder kept in each view's tag.
 */
package br.com.lanbevio.mypush.v2.channel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.v2.channel.dto.ChannelSubscriptionsItem;

import java.util.List;

public class ChannelSubscriptionsItemArrayAdapter extends ArrayAdapter<ChannelSubscriptionsItem> {

    private List<ChannelSubscriptionsItem> mObjects;
    private Context mContext;

    public ChannelSubscriptionsItemArrayAdapter(Context context, int resource, List<ChannelSubscriptionsItem> objects) {
        super(context, resource, objects);
        this.mContext = context;
        this.mObjects = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list given to the constructor is indexed directly by position.
        final ChannelSubscriptionsItem item = mObjects.get(position);
        final Holder holder;
        // Only a fresh view is inflated and given a Holder; a recycled view returns its Holder
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.v2_fragment_channel_subscriptions_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.tvChannelName.setText(item.getName());
        holder.tvChannelDescription.setText(item.getDescripition());
        // The counts are numbers, so they are turned into strings; passing an int to setText would
        // be taken as a string resource id.
        holder.tvNumberSubscribers.setText(String.valueOf(item.getNumberSubscribers()));
        holder.tvNumberPosts.setText(String.valueOf(item.getNumberPosts()));
        return convertView;
    }
    private class Holder {

        public final ImageView ivChannelImage;
        public final TextView tvChannelName;
        public final TextView tvChannelDescription;
        public final TextView tvNumberSubscribers;
        public final TextView tvNumberPosts;

        public Holder(View v) {
            tvChannelName = (TextView) v.findViewById(R.id.channelSubsItemName);
            tvChannelDescription = (TextView) v.findViewById(R.id.channelSubsItemDescription);
            tvNumberSubscribers = (TextView) v.findViewById(R.id.channelSubsItemNumberSubscribers);
            tvNumberPosts = (TextView) v.findViewById(R.id.channelSubsItemNumberPosts);
            ivChannelImage = (ImageView) v.findViewById(R.id.channelSubsItemImage);
        }
    }

}
