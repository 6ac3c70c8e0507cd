/*
 * Binds channel search results to rows showing an avatar, name, description, category and a
 * subscribe button. On each bind the avatar URL is rebuilt from the channel id and a pixel size
 * from resources, and then loaded by Picasso behind a default icon. A tap sends a subscribe
 * request through MyPushServicesHelper. If it fails with an auth error, the item is set back to
 * unsubscribed, the list is redrawn, and the shared listener logs the error and shows a
 * server-error toast.
 */
package br.com.lanbevio.mypush.v2.channel.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.channel.dto.ChannelsResultDto;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.util.List;

public class ChannelsResultDtoArrayAdapter extends ArrayAdapter<ChannelsResultDto> {

    public final Object PICASSO_TAG = new Object();
    /**
     * A field initializer runs after the super constructor, so getContext() is already set here.
     * getDimension returns pixels as a float, and the cast cuts off the fraction, so 48.75 becomes
     * 48.
     */
    private final int AVATAR_SIZE = (int) getContext().getResources().getDimension(R.dimen.avatar_dimension_list);
    private Picasso mPicasso;
    private List<ChannelsResultDto> mObjects;
    private Context mContext;
    private String signed;
    private String sign;


    public ChannelsResultDtoArrayAdapter(Context context, List<ChannelsResultDto> objects) {
        // The resource id -1 is passed because getView inflates its own layout.
        super(context, -1, objects);
        this.mContext = context;
        this.mObjects = objects;
        this.mPicasso = Picasso.with(context);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChannelsResultDto item = mObjects.get(position);

        // Both labels are read again on each bind and kept in fields, because the click listener
        // uses the signed label too.
        sign = mContext.getResources().getString(R.string.v2_all_channels_item_sign);
        signed = mContext.getResources().getString(R.string.v2_all_channels_item_signed);

        final Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.v2_adapter_channel_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The default icon is set at once so a recycled row does not keep showing the previous
        // channel's avatar. It also serves as Picasso's placeholder while the new image loads.
        Drawable imageDefault = ResourcesCompat.getDrawable(MyPushApplication.getInstance().getResources(), R.drawable.v2_empty_icon_default, null);
        holder.ivImageChannel.setImageDrawable(imageDefault);

        // The URL is computed on each bind and overwrites whatever avatar URL the item held
        // before.
        item.setAvatarurl(MyPushServicesHelper.getChannelAvatarUrl(item.getChannelId(), AVATAR_SIZE));

        mPicasso.load(item.getAvatarUrl())
                .priority(Picasso.Priority.LOW)
                .placeholder(imageDefault)
                .tag(PICASSO_TAG)
                .into(holder.ivImageChannel);
        holder.tvChannelName.setText(item.getChannelName());
        holder.tvDescription.setText(item.getChannelDescription());
        holder.tvCategoryName.setText(item.getCategoryName().toUpperCase());

        // A subscribed row shows the signed label on the background colour and cannot be clicked;
        // otherwise it shows the sign label on the accent colour.
        if (item.getSign()) {
            holder.tvSigned.setText(signed);
            holder.tvSigned.setClickable(false);
            holder.tvSigned.setBackgroundColor(convertView.getResources().getColor(R.color.colorBackground));
        } else {
            holder.tvSigned.setText(sign);
            holder.tvSigned.setClickable(true);
            holder.tvSigned.setBackgroundColor(convertView.getResources().getColor(R.color.colorAccent));
        }

        // The row is marked subscribed at once, without waiting for the response. The success
        // listener does nothing; a failure marks it unsubscribed again.
        holder.tvSigned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyPushServicesHelper.subscribeChannel(item.getChannelId(), true, successListener, new AuthErrorListener() {
                    @Override
                    public void onAuthErrorResponse(VolleyError authError) {
                        item.setSign(false);
                        notifyDataSetChanged();
                        errorListener.onAuthErrorResponse(authError);
                    }
                });
                item.setSign(true);
                holder.tvSigned.setText(signed);
                holder.tvSigned.setClickable(false);
                holder.tvSigned.setBackgroundColor(v.getResources().getColor(R.color.colorBackground));
            }
        });
        // setOnClickListener makes a view clickable again, so clickability is reapplied after it
        // from the item's flag.
        holder.tvSigned.setClickable(!item.getSign());
        return convertView;
    }


    /**
     * Shared success callback for every row; it does nothing.
     */
    Response.Listener successListener = new Response.Listener<Object>() {
        @Override
        public void onResponse(Object o) {
        }
    };

    /**
     * Runs after the per-click listener has reverted the item. It logs the error and shows the
     * server-error text as a long toast through the application context.
     */
    AuthErrorListener errorListener = new AuthErrorListener() {
        @Override
        public void onAuthErrorResponse(VolleyError authError) {
            DebugLog.e("ERRO", authError.toString());

            Toast.makeText(getContext().getApplicationContext(), getContext().getResources().getString(R.string.error_server), Toast.LENGTH_LONG).show();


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
