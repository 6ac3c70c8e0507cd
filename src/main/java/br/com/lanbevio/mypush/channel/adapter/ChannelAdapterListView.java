/*
 * Backs a list of channels, drawing each row with a round avatar loaded by Picasso plus the name,
 * description and id. The adapter and its ArrayAdapter base share one list, so refresh rewrites
 * that list in place, sorts it by name without regard to case and notifies the view. Avatar loads
 * carry a tag owned by this adapter, which lets refresh cancel only its own pending requests
 * before the rows change.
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
import br.com.lanbevio.mypush.channel.model.ChannelEntity;
import br.com.lanbevio.mypush.search.model.ISearchable;

import com.squareup.picasso.Picasso;
import com.velnenix.tech.utils.image.RoundImageTransformation;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChannelAdapterListView extends ArrayAdapter<ChannelEntity> {
    /**
     * One tag object per adapter instance, so cancelling it never touches other adapters' image
     * requests.
     */
    public final Object PICASSO_TAG = new Object();
    private List<ChannelEntity> channels;
    private Picasso picasso;

    public ChannelAdapterListView(Context context, List<ChannelEntity> channels) {
        // Resource id 0 is never used because getView inflates its own layout.
        super(context, 0, channels);
        this.channels = channels;
        picasso = Picasso.with(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ChannelEntity channel = channels.get(position);

        View v = view;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.channel_item_list_read, null);
        }

        // Holders are cached under R.id.id_holder so that recycled rows skip repeated findViewById
        // lookups.
        ViewHolder holder = (ViewHolder) v.getTag(R.id.id_holder);
        if (holder == null) {
            holder = new ViewHolder(v);
            v.setTag(R.id.id_holder, holder);
        }

        picasso.load(channel.getAvatarUri(getContext()))
                .priority(Picasso.Priority.LOW)
                .transform(new RoundImageTransformation(picasso))
                .tag(PICASSO_TAG)
                .into(holder.avatar);

        holder.name.setText(channel.getName());
        holder.desc.setText(channel.getDescription());
        // The time indicator is hidden on every row, including recycled ones.
        holder.timeIndicator.setVisibility(View.GONE);
        holder.id.setText(""+channel.getId());

        return v;
    }

    public void refresh(Collection<ChannelEntity> items) {
        // Pending avatar loads are cancelled first, so images for the old list do not land in rows
        // being reused for new items.
        picasso.cancelTag(PICASSO_TAG);
        channels.clear();
        channels.addAll(items);
        // Sorts alphabetically without regard to case, e.g. "beta" before "Gamma"; the comparator
        // reads names through ISearchable, which ChannelEntity must provide.
        Collections.sort(channels, new Comparator<ISearchable>() {
            @Override
            public int compare(ISearchable lhs, ISearchable rhs) {
                String firstName = lhs.getName();
                String secondName = rhs.getName();
                return firstName.compareToIgnoreCase(secondName);
            }
        });
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView name;
        TextView desc;
        TextView lastNotification;
        TextView counterNotification;
        TextView id;
        ImageView avatar;
        LinearLayout timeIndicator;


        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.channel_name);
            desc = (TextView) view.findViewById(R.id.channel_desc);
            lastNotification = (TextView) view.findViewById(R.id.lastNotification);
            counterNotification = (TextView) view.findViewById(R.id.counterNotification);
            id = (TextView) view.findViewById(R.id.channel_id);
            avatar = (ImageView) view.findViewById(R.id.channel_avatar);
            timeIndicator = (LinearLayout) view.findViewById(R.id.timeIndicator);
            // The holder is also stored as the plain view tag, alongside the keyed tag that
            // getView sets.
            view.setTag(this);
        }
    }
}
