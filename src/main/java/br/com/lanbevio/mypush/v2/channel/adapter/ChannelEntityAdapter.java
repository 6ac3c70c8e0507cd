/*
 * Binds each service DTO into a recycled v2_adapter_service_item row. Avatars load through
 * Picasso, and all rows of this adapter share one tag object.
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
import br.com.lanbevio.mypush.v2.channelservice.dto.ChannelServicesEntityDto;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The services of a channel, for its services tab: avatar, name and description of each.
 */
public class ChannelEntityAdapter extends ArrayAdapter<ChannelServicesEntityDto> {

    /**
     * One tag object per adapter instance, attached to each avatar load.
     */
    public final Object PICASSO_TAG = new Object();

    public ChannelEntityAdapter(Context context, List<ChannelServicesEntityDto> services) {
        super(context, 0, services);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.v2_adapter_service_item, parent, false);
        }
        ChannelServicesEntityDto service = getItem(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.serviceImage);
        // A recycled row may still have a load pending for an earlier position. Cancelling it
        // first and resetting the default icon keeps that earlier image from landing on this row.
        Picasso.with(getContext()).cancelRequest(avatar);
        avatar.setImageResource(R.drawable.v2_empty_icon_default);
        if (service.getAvatarUrl() != null && !service.getAvatarUrl().isEmpty()) {
            Picasso.with(getContext()).load(service.getAvatarUrl()).placeholder(R.drawable.v2_empty_icon_default)
                    .tag(PICASSO_TAG).into(avatar);
        }
        ((TextView) convertView.findViewById(R.id.serviceName)).setText(service.getName());
        ((TextView) convertView.findViewById(R.id.serviceDescription)).setText(service.getDescription());
        // The row layout has a channel-name field, which this list hides because every service
        // shown belongs to the same channel.
        convertView.findViewById(R.id.channelNameService).setVisibility(View.GONE);
        return convertView;
    }
}
