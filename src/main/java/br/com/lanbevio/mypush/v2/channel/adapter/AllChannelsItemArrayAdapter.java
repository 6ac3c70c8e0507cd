/*
 * Binds each channel item to a row showing its name, description and a sign label, reusing rows
 * through a Holder stored as the view tag. A subscribed item shows the signed text on a plain
 * color and is not clickable; any other item shows the sign text on the layout's original
 * background and, when tapped, only shows a toast with the channel name.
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
import br.com.lanbevio.mypush.v2.channel.dto.AllChannelsItem;

import java.util.List;

public class AllChannelsItemArrayAdapter extends ArrayAdapter<AllChannelsItem> {

    private Context mContext;
    private List<AllChannelsItem> mObjects;

    public AllChannelsItemArrayAdapter(Context context, int resource, List<AllChannelsItem> list) {
        super(context, resource, list);
        this.mContext = context;
        this.mObjects = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Positions index the same list handed to the ArrayAdapter constructor, which also
        // supplies the row count.
        final AllChannelsItem allChannelsItem = mObjects.get(position);
        String sign = mContext.getResources().getString(R.string.v2_all_channels_item_sign);
        String signed = mContext.getResources().getString(R.string.v2_all_channels_item_signed);

        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.v2_fragment_all_channels_item, null);

            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        //TODO settar a imagem do canal
        holder.tvChannelName.setText(allChannelsItem.getName());
        holder.tvDescription.setText(allChannelsItem.getDescription());
        // Both branches set text, background and clickability, because a recycled row may last
        // have shown the other state.
        if (allChannelsItem.getSigned()) {
            holder.tvSigned.setText(signed);
            holder.tvSigned.setBackgroundResource(R.color.colorBackground);
            holder.tvSigned.setClickable(false);
        } else {
            holder.tvSigned.setText(sign);
            // Restores the background saved at inflation, undoing the color a signed item may have
            // set on this recycled row.
            holder.tvSigned.setBackgroundDrawable(holder.signBackground);
            holder.tvSigned.setClickable(true);
            holder.tvSigned.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(mContext, "Sign " + allChannelsItem.getName(), Toast.LENGTH_SHORT).show();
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
        public final Drawable signBackground;

        public Holder(View v) {
            this.ivImageChannel = (ImageView) v.findViewById(R.id.allChannelsImage);
            this.tvChannelName = (TextView) v.findViewById(R.id.allChannelName);
            this.tvDescription = (TextView) v.findViewById(R.id.allChannelsDescription);
            this.tvSigned = (TextView) v.findViewById(R.id.allChannelsTextViewSigned);
            // Read right after inflation, before getView changes it, so it keeps the layout's own
            // sign background.
            this.signBackground = this.tvSigned.getBackground();
        }
    }

}
