/*
 * Renders places as list rows using the channel row layout. Each row gets a name, a description
 * and a rounded avatar fetched by Picasso, and its time indicator is hidden. The backing list is
 * the same object given to ArrayAdapter. refresh first cancels tagged image loads, then replaces
 * that list's contents in place, sorts them by name ignoring case and notifies observers.
 */
package br.com.lanbevio.mypush.places.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.places.model.PlaceEntity;

import com.squareup.picasso.Picasso;
import com.velnenix.tech.utils.image.RoundImageTransformation;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlaceAdapter extends ArrayAdapter<PlaceEntity> {
    /**
     * Per-adapter tag on every avatar request, so callers can pause, resume or cancel them as a
     * group.
     */
    public final Object PICASSO_TAG = new Object();

    /**
     * The same list object passed to the superclass, so in-place changes here change what
     * ArrayAdapter counts and returns.
     */
    private List<PlaceEntity> places;

    private Picasso picasso;

    public PlaceAdapter(Context context, List<PlaceEntity> places) {
        super(context, 0, places);

        this.places = places;
        this.picasso = Picasso.with(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        PlaceEntity place = places.get(position);
        View v = view;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so layout params declared on the XML root are not applied.
            v = vi.inflate(R.layout.channel_item_list_read, null);
        }

        // The holder is stored under the id_holder key so a recycled row skips the findViewById
        // calls.
        ViewHolder holder = (ViewHolder) v.getTag(R.id.id_holder);

        if (holder == null) {
            holder = new ViewHolder(v);

            v.setTag(R.id.id_holder, holder);
        }


        picasso
                .load(PlaceContentInflater.getPlaceAvatarUrl(getContext(), place.getId()))
                .priority(Picasso.Priority.HIGH)
                .transform(new RoundImageTransformation(picasso))
                .tag(PICASSO_TAG)
                .into(holder.avatar);
        holder.name.setText(place.getName());
        holder.desc.setText(place.getDescription());
        // Set on every bind, so recycled rows are hidden as well as new ones.
        holder.timeIndicator.setVisibility(View.GONE);

        return v;
    }

    public void refresh(Collection<PlaceEntity> items) {
        // Pending loads are cancelled before the rows they target are replaced.
        picasso.cancelTag(PICASSO_TAG);

        places.clear();
        places.addAll(items);

        // Sorting in place keeps the list reference that ArrayAdapter holds. Names compare
        // ignoring case, so "alpha", "Beta", "gamma" stay in that order; the left-hand name must
        // be non-null.
        Collections.sort(places, new Comparator<PlaceEntity>() {
            @Override
            public int compare(PlaceEntity lhs, PlaceEntity rhs) {
                String firstName = lhs.getName();
                String secondName = rhs.getName();

                return firstName.compareToIgnoreCase(secondName);
            }
        });

        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views, looked up once by id when the holder is created.
     */
    static class ViewHolder {
        TextView name, desc, lastNotification, counterNotification;

        ImageView avatar;

        LinearLayout timeIndicator;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.channel_name);
            desc = (TextView) view.findViewById(R.id.channel_desc);
            lastNotification = (TextView) view.findViewById(R.id.lastNotification);
            counterNotification = (TextView) view.findViewById(R.id.counterNotification);
            avatar = (ImageView) view.findViewById(R.id.channel_avatar);
            timeIndicator = (LinearLayout) view.findViewById(R.id.timeIndicator);

            view.setTag(this);
        }
    }
}
