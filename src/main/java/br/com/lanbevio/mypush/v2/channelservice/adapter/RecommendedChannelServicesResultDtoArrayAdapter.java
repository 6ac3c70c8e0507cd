/*
 * Binds recommended channel-service results to list rows. getView reuses recycled rows through a
 * Holder stored in the view's tag and resets the image to a placeholder. It then builds the
 * channel avatar URL at AVATAR_SIZE pixels and stores it on the item. Finally it queues a
 * low-priority Picasso load tagged with PICASSO_TAG, so a caller can pause, resume or cancel all
 * of this adapter's image requests at once through Picasso's tag methods.
 */
package br.com.lanbevio.mypush.v2.channelservice.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.channelservice.dto.RecommendedChannelServicesResultDto;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;

import com.squareup.picasso.Picasso;

import java.util.List;

public class RecommendedChannelServicesResultDtoArrayAdapter extends ArrayAdapter<RecommendedChannelServicesResultDto> {

    /**
     * One shared tag object for every request this adapter makes; it is public so scroll listeners
     * or screens can address the whole group.
     */
    public final Object PICASSO_TAG = new Object();

    /**
     * Field initializers run after super(...), so getContext() already returns the constructor's
     * context here. getDimension yields pixels as a float and the cast truncates, e.g. 48.75
     * becomes 48.
     */
    private final int AVATAR_SIZE = (int)getContext().getResources().
            getDimension(R.dimen.avatar_dimension_list);
    private Context mContext;
    private List<RecommendedChannelServicesResultDto> mObjects;
    private Picasso mPicasso;

    public RecommendedChannelServicesResultDtoArrayAdapter(Context context,
                                                           List<RecommendedChannelServicesResultDto> objects) {
        // No resource id is given because getView is overridden and inflates its own layout, so
        // ArrayAdapter never inflates rows itself.
        super(context, -1, objects);

        mContext = context;
        // Same list reference handed to super; getView reads items from it by position directly.
        mObjects = objects;
        mPicasso = Picasso.with(context);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendedChannelServicesResultDto item = mObjects.get(position);
        Holder holder;

        // A null convertView means no row is available for reuse, so one is inflated and its child
        // views are looked up once and cached in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.v2_adapter_service_item,
                    null);

            holder = new Holder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The placeholder is set before the load starts so a recycled row does not keep showing
        // the previous item's avatar while the new one downloads.
        Drawable placeholder = ResourcesCompat.getDrawable(MyPushApplication.getInstance().
                getResources(), R.drawable.v2_empty_icon_default, null);
        holder.ivImageService.setImageDrawable(placeholder);
        // The URL is recomputed on every bind and overwrites any avatar value already on the item.
        item.setChannelAvatar(MyPushServicesHelper.getChannelAvatarUrl(item.getChannelId(),
                AVATAR_SIZE));

        mPicasso
                .load(item.getChannelAvatar())
                .priority(Picasso.Priority.LOW)
                .placeholder(placeholder)
                .tag(PICASSO_TAG)
                .into(holder.ivImageService);

        holder.tvServiceName.setText(item.getServicename());
        holder.tvDescription.setText(item.getServicedescription());
        holder.tvChannelName.setText(item.getChannelName());
        return convertView;
    }

    private class Holder {
        public final ImageView ivImageService;
        public final TextView tvServiceName;
        public final TextView tvDescription;
        public final TextView tvAction;
        public final TextView tvChannelName;

        public Holder(View v) {
            ivImageService = (ImageView) v.findViewById(R.id.serviceImage);
            tvServiceName = (TextView) v.findViewById(R.id.serviceName);
            tvDescription = (TextView) v.findViewById(R.id.serviceDescription);
            tvAction = (TextView) v.findViewById(R.id.servicesTextViewAction);
            tvChannelName = (TextView) v.findViewById(R.id.channelNameService);

        }
    }

}
