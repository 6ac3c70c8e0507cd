/*
 * Fills each row of a recommended-channels list with the channel's avatar, name, description,
 * upper-cased category and a subscribe label. Recycled row views keep their child views in a
 * Holder stored as the view's tag, so findViewById runs only once for each inflated row. Tapping
 * the label calls MyPushServicesHelper.subscribeChannel with the two listener fields. It then
 * marks the item as signed and restyles the label straight away, not from the success listener.
 * Later getView calls read that flag, so the row still shows as subscribed when it scrolls back
 * into view.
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
import br.com.lanbevio.mypush.v2.channel.dto.RecommendedChannelsResultDto;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.util.List;

public class RecommendedChannelsResultDtoArrayAdapter extends ArrayAdapter<RecommendedChannelsResultDto> {

    private Context mContext;
    private List<RecommendedChannelsResultDto> mObjects;
    /**
     * The click listeners read this field when they run, so it must hold the "signed" label before
     * any tap happens; getView sets it on every bind.
     */
    private String sign;
    private String signed;
    private int currentPosition;

    /**
     * One public tag shared by every avatar request, so callers can pause, resume or cancel all of
     * this adapter's image loads as a group through Picasso's tag methods.
     */
    public final Object PICASSO_TAG = new Object();
    private Picasso mPicasso;

    public RecommendedChannelsResultDtoArrayAdapter(final Context context, int resource, final List<RecommendedChannelsResultDto> objects) {
        super(context, resource, objects);

        mContext = context;
        mObjects = objects;
        mPicasso = Picasso.with(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The same list given to the constructor, so changes made to its items here, such as
        // setSign, are seen by the ArrayAdapter too.
        final RecommendedChannelsResultDto item = mObjects.get(position);

        sign = mContext.getResources().getString(R.string.v2_all_channels_item_sign);
        signed = mContext.getResources().getString(R.string.v2_all_channels_item_signed);
        currentPosition = position;

        Holder holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.v2_adapter_channel_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);

        } else
            holder = (Holder)convertView.getTag();

        // LOW priority lets other Picasso requests go first. The tag groups this load with the
        // rest under PICASSO_TAG.
        mPicasso.load(item.getAvatarUrl()).priority(Picasso.Priority.LOW).tag(PICASSO_TAG).into(holder.ivImageChannel);
        holder.tvChannelName.setText(item.getChannelName());
        holder.tvDescription.setText(item.getChannelDescription());
        // getCategoryName must not be null here, or toUpperCase throws while the row is being
        // drawn.
        holder.tvCategoryName.setText(item.getCategoryName().toUpperCase());

        // Both branches set the text, clickability and color, so a recycled row never keeps the
        // look of the item it last showed.
        if(item.getSign()) {
            holder.tvSigned.setText(signed);
            holder.tvSigned.setClickable(false);
            holder.tvSigned.setBackgroundColor(convertView.getResources().getColor(R.color.colorBackground));

        }else {
            holder.tvSigned.setText(sign);
            holder.tvSigned.setClickable(true);
            holder.tvSigned.setBackgroundColor(convertView.getResources().getColor(R.color.colorAccent));
        }

        // A final copy is needed so the anonymous listener below can capture the holder.
        final Holder finalHolder = holder;

        // A new listener is attached on each bind, so a recycled row's label always acts on the
        // item now shown, not on the one it was first built for.
        holder.tvSigned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MyPushServicesHelper.subscribeChannel(item.getChannelId(), true,
                recommendedSuccessListener, recommendedErrorListener);

                // Changes the shared DTO, so the next getView for this position draws the signed
                // state even before the server replies.
                item.setSign(true);
                finalHolder.tvSigned.setText(signed);
                finalHolder.tvSigned.setClickable(false);
                finalHolder.tvSigned.setBackgroundColor(v.getResources().getColor(R.color.colorBackground));
            }
        });

        return convertView;
    }

    /**
     * Nothing is done on success because the row was already updated when the label was tapped.
     */
    Response.Listener recommendedSuccessListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {

        }
    };

    AuthErrorListener recommendedErrorListener = new AuthErrorListener() {
        @Override
        public void onAuthErrorResponse(VolleyError error) {
            DebugLog.e("ERRO", error.toString());
            // The application context is used for the toast, and the error text comes from a
            // string resource.
            Toast.makeText(getContext().getApplicationContext(), R.string.error_server, Toast.LENGTH_LONG).show();
        }
    };

    private class Holder {
        public final ImageView ivImageChannel;
        public final TextView tvChannelName;
        public final TextView tvDescription;
        public final TextView tvSigned;
        public final TextView tvCategoryName;

        public Holder(View view) {
            ivImageChannel = (ImageView)view.findViewById(R.id.allChannelsImage);
            tvChannelName = (TextView)view.findViewById(R.id.allChannelName);
            tvDescription = (TextView)view.findViewById(R.id.allChannelsDescription);
            tvSigned = (TextView)view.findViewById(R.id.allChannelsTextViewSigned);
            tvCategoryName = (TextView)view.findViewById(R.id.categoryNameChannel);
        }
    }


}
