/*
 * Binds channel DTOs to rows that show an avatar loaded by Picasso, the name, the description, the
 * category and a subscribe button. A tap sends a subscribe request through MyPushServicesHelper.
 * If the request fails with an auth error, the per-click listener sets the item back to
 * unsubscribed, redraws the whole list through notifyDataSetChanged, and then hands the error to
 * the shared listener, which logs it and shows a toast.
 */
package br.com.lanbevio.mypush.v2.channel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.v2.channel.dto.ChannelEntityDto;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.util.List;

public class ChannelEntityDtoArrayAdapter extends ArrayAdapter<ChannelEntityDto> {

    /**
     * Every avatar request is tagged with this per-adapter object, so callers can pause or cancel
     * all of this adapter's image loads as one group.
     */
    public final Object PICASSO_TAG = new Object();
    private Picasso mPicasso;
    private List<ChannelEntityDto> mObjects;
    private Context mContext;
    private String signed;
    private String sign;

    /**
     * The resource is passed to the base class, but getView always inflates its own fixed layout.
     */
    public ChannelEntityDtoArrayAdapter(Context context, int resource, List<ChannelEntityDto> objects) {
        super(context, resource, objects);
        this.mContext = context;
        this.mObjects = objects;
        this.mPicasso = Picasso.with(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChannelEntityDto item = mObjects.get(position);
        // Both labels are read again on each bind and kept in fields, because the click listener
        // uses the signed label too.
        sign =  mContext.getResources().getString(R.string.v2_all_channels_item_sign);
        signed = mContext.getResources().getString(R.string.v2_all_channels_item_signed);

        final Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.v2_adapter_channel_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Picasso drops an earlier request into the same recycled ImageView, so a late avatar from
        // the previous item does not land here.
        mPicasso.load(item.getAvatarUrl()).priority(Picasso.Priority.LOW).tag(PICASSO_TAG).into(holder.ivImageChannel);
        holder.tvChannelName.setText(item.getName());
        holder.tvDescription.setText(item.getDescription());
        // Text is set only for a non-null category; with null, the view keeps the text it already
        // has.
        if (item.getCategoryName() != null) {
            holder.tvCategoryName.setText(item.getCategoryName().toUpperCase());
        }

        // A subscribed row shows the signed label on the background colour and cannot be clicked;
        // otherwise it shows the sign label on the accent colour.
        if (item.getSubscribed()) {
            holder.tvSigned.setText(signed);
            holder.tvSigned.setClickable(false);
            holder.tvSigned.setBackgroundColor(convertView.getResources().getColor(R.color.colorBackground));
        } else {
            holder.tvSigned.setText(sign);
            holder.tvSigned.setClickable(true);
            holder.tvSigned.setBackgroundColor(convertView.getResources().getColor(R.color.colorAccent));
        }

        // The listener is set again on every bind so it captures the current item and holder. The
        // row is marked subscribed at once, without waiting for the response, and the success
        // listener does nothing; a failure marks it unsubscribed again.
        holder.tvSigned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyPushServicesHelper.subscribeChannel(item.getId(), true, subscribeSuccessListener, new AuthErrorListener() {
                    @Override
                    public void onAuthErrorResponse(VolleyError authError) {
                        item.setSubscribed(false);
                        notifyDataSetChanged();
                        subscribeErrorListener.onAuthErrorResponse(authError);
                    }
                });
                item.setSubscribed(true);
                holder.tvSigned.setText(signed);
                holder.tvSigned.setClickable(false);
                holder.tvSigned.setBackgroundColor(v.getResources().getColor(R.color.colorBackground));
            }
        });
        // setOnClickListener makes a view clickable again, so clickability has to be reapplied
        // after it from the subscribed flag.
        holder.tvSigned.setClickable(!item.getSubscribed());

        return convertView;
    }


    /**
     * Shared success callback for every row; it does nothing.
     */
    Response.Listener subscribeSuccessListener = new Response.Listener<Object>() {
        @Override
        public void onResponse(Object o) {
        }
    };

    /**
     * Runs after the per-click listener has reverted the item. It logs the error and shows a long
     * toast through the application context.
     */
    AuthErrorListener subscribeErrorListener = new AuthErrorListener() {

        @Override
        public void onAuthErrorResponse(VolleyError authError) {
            DebugLog.e("ChannelEntityDtoArrayAdapter", authError.toString());
            Toast.makeText(getContext().getApplicationContext(), R.string.error_subscribe_channel, Toast.LENGTH_LONG).show();


        }
    };


    /**
     * Caches the row's child views so a recycled row binds without new lookups.
     */
    private class Holder {
        public final ImageView ivImageChannel;
        public final TextView tvChannelName;
        public final TextView tvDescription;
        public final TextView tvSigned;
        public final TextView tvCategoryName;

        public Holder(View v) {

            ivImageChannel = (ImageView) v.findViewById(R.id.channelImage);
            tvChannelName = (TextView) v.findViewById(R.id.channelName);
            tvDescription = (TextView) v.findViewById(R.id.channelsDescription);
            tvSigned = (TextView) v.findViewById(R.id.channelsTextViewSigned);
            tvCategoryName = (TextView) v.findViewById(R.id.categoryNameChannel);

        }
    }
}
