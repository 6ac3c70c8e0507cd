/*
 * Binds channel suggestion rows that show a name, a description, an avatar loaded by Picasso, and
 * a checkbox. The checked state lives on the list items, not on the views, so it survives row
 * recycling. A checkbox tap and a tap anywhere on the row both write to the item at the row's
 * position, and each bind copies the item's flag back into the checkbox.
 */
package br.com.lanbevio.mypush.v2.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.v2.account.view.ChannelSuggestionItem;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChannelSuggestionItemArrayAdapter extends ArrayAdapter<ChannelSuggestionItem> {

    private final Context mContext;
    /**
     * Same list given to ArrayAdapter; the click listeners read it at tap time through the bound
     * position.
     */
    private ArrayList<ChannelSuggestionItem> mObjects;

    public ChannelSuggestionItemArrayAdapter(Context context, int resource, ArrayList<ChannelSuggestionItem> objects) {
        super(context, resource, objects);
        this.mContext = context;
        this.mObjects = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChannelSuggestionItem item = this.mObjects.get(position);
        Holder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.v2_fragment_channel_suggestion_item, null);
            holder = new Holder(convertView, item);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            // Removes the previous listener before rebinding, so the checkbox stops writing into
            // the item it showed before.
            holder.channelCheckBox.setOnCheckedChangeListener(null);
            convertView.setOnClickListener(null);
        }

        // This listener is set before the setChecked call below, so that call fires it with the
        // item's own value and leaves the model unchanged.
        holder.channelCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mObjects.get(position).setChecked(isChecked);
            }
        });

        final Holder holder1 = holder;
        // A row tap toggles the model first and then mirrors it into the checkbox. The checkbox
        // listener then writes the same value back, so false becomes true and stays true.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mObjects.get(position).setChecked(!mObjects.get(position).isChecked());
                holder1.channelCheckBox.setChecked(mObjects.get(position).isChecked());
            }
        });

        holder.channelNameTextView.setText(item.getChannelName());
        holder.channelDescriptionTextView.setText(item.getChannelDescription());
        // Restores this item's state on a recycled checkbox, which may still show the previous
        // item's tick.
        holder.channelCheckBox.setChecked(item.isChecked());
        Picasso.with(this.mContext).load(item.getAvatarUrl()).into(holder.channelAvatarImageView);

        return convertView;
    }

    private class Holder {
        public final TextView channelNameTextView;
        public final TextView channelDescriptionTextView;
        public final ImageView channelAvatarImageView;
        public final CheckBox channelCheckBox;
        public final ChannelSuggestionItem channelSuggestionItem;

        public Holder(View view, ChannelSuggestionItem item) {
            this.channelNameTextView = (TextView) view.findViewById(R.id.fragmentChannelSuggestionChannelNameTextView);
            this.channelDescriptionTextView = (TextView) view.findViewById(R.id.fragmentChannelSuggestionChannelDescriptionTextView);
            this.channelAvatarImageView = (ImageView) view.findViewById(R.id.fragmentChannelSuggestionAvatarImageView);
            this.channelCheckBox = (CheckBox) view.findViewById(R.id.fragmentMainInteractionLinearLayout);
            this.channelSuggestionItem = item;
        }
    }
}
