/*
 * Fills one list row per recommended professional with an avatar, full name, profession and a chat
 * button. Each bind resets the image to a placeholder, rebuilds the avatar URL from the user id
 * and loads it through Picasso. It then attaches a fresh click listener bound to that row's item.
 * Recycled rows keep their child views in a Holder stored as the row's tag.
 */
package br.com.lanbevio.mypush.v2.professional.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.chat.view.ContactChatViewer;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.professional.dto.RecommendedProfessionalsResultDto;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

import com.squareup.picasso.Picasso;

import java.util.List;

public class RecommendedProfessionalsResultDtoArrayAdapter extends ArrayAdapter<RecommendedProfessionalsResultDto> {

    public final Object PICASSO_TAG = new Object();
    /**
     * getContext works in this field initializer because initializers run after super() has stored
     * the context; the pixel dimension is truncated to int.
     */
    private final int AVATAR_SIZE = (int) getContext().getResources().getDimension(R.dimen.avatar_dimension_list);
    private Context mContext;
    private List<RecommendedProfessionalsResultDto> mObjects;
    private Picasso mPicasso;

    public RecommendedProfessionalsResultDtoArrayAdapter(final Context context, List<RecommendedProfessionalsResultDto> objects) {
        super(context, -1, objects);
        mContext = context;
        mObjects = objects;
        mPicasso = Picasso.with(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RecommendedProfessionalsResultDto item = mObjects.get(position);

        Holder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.v2_adapter_professional_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The placeholder is set directly before loading, so a recycled row never shows the
        // previous professional's avatar while the new one loads.
        Drawable placeholder = ResourcesCompat.getDrawable(MyPushApplication.getInstance().getResources(), R.drawable.v2_empty_icon_default, null);

        holder.ivImageProfessional.setImageDrawable(placeholder);

        // Overwrites the item's avatar URL on every bind with one built from the user id at
        // AVATAR_SIZE.
        item.setAvatarurl(MyPushServicesHelper.getUserAvatarUrl(item.getUserid(), AVATAR_SIZE));
        mPicasso.load(item.getAvatarurl())
                .priority(Picasso.Priority.LOW)
                .placeholder(placeholder)
                .tag(PICASSO_TAG)
                .into(holder.ivImageProfessional);

        // A null first or last name shows as the text "null", because of string concatenation.
        holder.tvProfessionalName.setText(item.getFirstname() + " " + item.getLastname());
        holder.tvDescription.setText(item.getProfession());

        // Each bind replaces the old listener with a new one that captures this row's final item,
        // so a recycled row opens the chat of the professional it currently shows.
        holder.buttonChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat target is the XMPP user derived from the professional's user name, and
                // the chat is opened from the current XMPP account.
                String user = XmppManager.getXmppUser(item.getUserName());
                Intent chatIntent = ContactChatViewer.createClearIntent(getContext(), XmppManager.getCurrentXmppAccount(), user);
                getContext().startActivity(chatIntent);
            }
        });

        return convertView;
    }

    private class Holder {

        public final ImageView ivImageProfessional;
        public final TextView tvProfessionalName;
        public final TextView tvDescription;
        public final LinearLayout buttonChat;

        public Holder(View v) {
            this.ivImageProfessional = (ImageView) v.findViewById(R.id.professionalImage);
            this.tvProfessionalName = (TextView) v.findViewById(R.id.professionalName);
            this.tvDescription = (TextView) v.findViewById(R.id.professionalProfession);
            this.buttonChat = (LinearLayout) v.findViewById(R.id.buttonChat);
        }

    }

}
