/*
 * Binds the user's subscribed channels into rows showing avatar, name, description, subscriber and
 * publication counts, and an optional status badge. The constructor parses the app's own channel
 * id from a string resource once. getView compares each item's id with it and blanks the counts
 * for that channel. The badge strip is hidden at the start of every bind and shown only for the
 * first state that matches, checked in the order private, blocked, silenced. Rows are recycled
 * through a Holder kept in the view's tag.
 */
package br.com.lanbevio.mypush.v2.channel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.channel.dto.ChannelEntityDto;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SubscribedChannelEntityDtoArrayAdapter extends ArrayAdapter<ChannelEntityDto> {

    private Context mContext;
    private List<ChannelEntityDto> mObjects;
    public final Object PICASSO_TAG = new Object();
    private Picasso mPicasso;
    /**
     * Parsed once here so getView compares plain long values instead of parsing on every row.
     */
    private long mMyPushChannelId;

    public SubscribedChannelEntityDtoArrayAdapter(Context context, int resource, List<ChannelEntityDto> objects) {
        super(context, resource, objects);
        mContext = context;
        mObjects = objects;
        mPicasso = Picasso.with(context);
        final String myPushChannelId = MyPushApplication.getInstance().getString(R.string.mypush_channel_id);
        // Long.parseLong throws NumberFormatException if the mypush_channel_id resource is not a
        // decimal number, so building the adapter fails in that case.
        mMyPushChannelId = Long.parseLong(myPushChannelId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChannelEntityDto item = mObjects.get(position);

        Holder holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.v2_adapter_subscribed_channel_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else
            holder = (Holder)convertView.getTag();

        // Reset on every bind because a recycled row may still show another channel's badge; the
        // chain below turns it back on only when a state matches.
        holder.llChannelStatus.setVisibility(View.GONE);
        mPicasso.load(item.getAvatarUrl()).priority(Picasso.Priority.LOW).tag(PICASSO_TAG).into(holder.ivImageChannel);

        // The app's own channel shows no counts. INVISIBLE rather than GONE keeps the dot
        // separator's space in the row.
        if(item.getId() == mMyPushChannelId){
            holder.tvSubscriptions.setText("");
            holder.tvPublications.setText("");
            holder.tvDotSeparator.setVisibility(View.INVISIBLE);

        }else{
            // For example, a subscription count of 12 is turned into "12 " followed by the
            // localized subscribers label.
            holder.tvSubscriptions.setText(item.getSubscriptions() + " " +
                    mContext.getResources().getString(R.string.v2_channel_subscriptions_subscribers));
            holder.tvPublications.setText(item.getPublications() + " " +
                    mContext.getResources().getString(R.string.v2_channel_subscriptions_publications));
            holder.tvDotSeparator.setVisibility(View.VISIBLE);
        }

        holder.tvChannelName.setText(item.getName());
        holder.tvDescription.setText(item.getDescription());

        // Only one badge is shown: a channel that is both private and blocked shows the private
        // badge, because the else-if chain stops at the first match.
        if(item.getType() == ChannelEntityDto.CHANNEL_TYPE_PRIVATE) {
            holder.llChannelStatus.setVisibility(View.VISIBLE);
            holder.tvChannelStatus.setText(convertView.getContext().getString(R.string.privado));
            // Glide decodes the drawable resource as a bitmap into the status icon. The icon and
            // text change together for each state.
            Glide.with(convertView.getContext()).load(R.drawable.canal_privado_pb).asBitmap().into(holder.ivChannelStatus);

        } else if(item.getBlocked()) {
            holder.llChannelStatus.setVisibility(View.VISIBLE);
            holder.tvChannelStatus.setText(convertView.getContext().getString(R.string.bloqueado));
            Glide.with(convertView.getContext()).load(R.drawable.canal_bloqueado_pb).asBitmap().into(holder.ivChannelStatus);

        } else if(item.getSilenced()) {
            holder.llChannelStatus.setVisibility(View.VISIBLE);
            holder.tvChannelStatus.setText(convertView.getContext().getString(R.string.silenciado));
            Glide.with(convertView.getContext()).load(R.drawable.canal_silenciado_pb).asBitmap().into(holder.ivChannelStatus);
        }

        return convertView;
    }

    private class Holder {
        public final ImageView ivImageChannel;
        public final TextView tvChannelName;
        public final TextView tvDescription;
        public final TextView tvSubscriptions;
        public final TextView tvPublications;
        public final TextView tvDotSeparator;
        /**
         * Container for the status icon and text, so one visibility change shows or hides the
         * whole badge.
         */
        public final LinearLayout llChannelStatus;
        public final ImageView ivChannelStatus;
        public final TextView tvChannelStatus;

        public Holder(View view) {
            ivImageChannel = (ImageView)view.findViewById(R.id.channelImage);
            tvChannelName = (TextView)view.findViewById(R.id.channelName);
            tvDescription = (TextView)view.findViewById(R.id.channelsDescription);
            tvSubscriptions = (TextView)view.findViewById(R.id.countSubscriptions);
            tvPublications = (TextView)view.findViewById(R.id.countPublications);
            tvDotSeparator = (TextView)view.findViewById(R.id.centerDotSeparator);
            llChannelStatus = (LinearLayout)view.findViewById(R.id.ll_channel_status);
            ivChannelStatus = (ImageView)view.findViewById(R.id.iv_channel_status);
            tvChannelStatus = (TextView)view.findViewById(R.id.tv_channel_status);
        }
    }
}
