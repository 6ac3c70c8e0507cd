/*
 * Lists short-name services in the order given, drawing each row with a Picasso-loaded avatar,
 * title, description, type and service id. refresh cancels this adapter's pending image loads,
 * replaces the shared list in place and then notifies the view. The public holder finds the row
 * widgets once and is cached on the view, so recycled rows reuse it.
 */
package br.com.lanbevio.mypush.channel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.channel.model.ShortNameServicesDTO;

import com.squareup.picasso.Picasso;

import java.util.Collection;
import java.util.List;

public class ShortNameServiceAdapter extends ArrayAdapter<ShortNameServicesDTO.IShortNameService> {

    public final Object PICASSO_TAG = new Object();
    private List<ShortNameServicesDTO.IShortNameService> services;
    private Picasso picasso;

    public ShortNameServiceAdapter(Context context, List<ShortNameServicesDTO.IShortNameService> services) {
        // The ArrayAdapter base receives the same list object, so changes made through services
        // are what the base counts and returns.
        super(context, 0, services);
        this.services = services;
        picasso = Picasso.with(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ShortNameServicesDTO.IShortNameService service = services.get(position);

        View v = view;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.v2_short_name_search_item, null);
        }

        // Recycled rows keep their holder under R.id.id_holder, while a freshly inflated row gets
        // a new one.
        ShortNameViewHolder holder = (ShortNameViewHolder) v.getTag(R.id.id_holder);
        if (holder == null) {
            holder = new ShortNameViewHolder(v);
            v.setTag(R.id.id_holder, holder);
        }

        // Unlike the channel list, this avatar is loaded without a round transformation or a
        // placeholder.
        picasso.load(service.getAvatarUri(getContext()))
                .priority(Picasso.Priority.LOW)
                .tag(PICASSO_TAG)
                .into(holder.avatar);

        holder.name.setText(service.getTitle());
        holder.desc.setText(service.getServiceDescription());
        holder.timeIndicator.setVisibility(View.GONE);
        // Concatenating with an empty string turns the type value into text before it is set.
        holder.type.setText(""+service.getType());
        holder.id.setText(service.getServiceId());

        return v;
    }

    public void refresh(Collection<ShortNameServicesDTO.IShortNameService> items) {
        // Cancelling first stops images for old items from being set into rows that will show new
        // ones; no sort follows, so the new order is kept.
        picasso.cancelTag(PICASSO_TAG);
        services.clear();
        services.addAll(items);
        notifyDataSetChanged();
    }

    public static class ShortNameViewHolder {
        public TextView name;
        public TextView desc;
        public TextView lastNotification;
        public TextView counterNotification;
        public TextView id;
        public ImageView avatar;
        public LinearLayout timeIndicator;
        public TextView type;

        public ShortNameViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.channel_name);
            desc = (TextView) view.findViewById(R.id.channel_desc);
            lastNotification = (TextView) view.findViewById(R.id.lastNotification);
            counterNotification = (TextView) view.findViewById(R.id.counterNotification);
            id = (TextView) view.findViewById(R.id.channel_id);
            avatar = (ImageView) view.findViewById(R.id.channel_avatar);
            timeIndicator = (LinearLayout) view.findViewById(R.id.timeIndicator);
            type = (TextView) view.findViewById(R.id.item_type);
            // The holder is also stored as the plain view tag, alongside the keyed tag that
            // getView sets.
            view.setTag(this);
        }
    }
}
