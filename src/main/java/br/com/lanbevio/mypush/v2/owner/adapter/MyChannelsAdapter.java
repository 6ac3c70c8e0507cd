/*
 * Feeds a list view with channel rows. getView inflates a row or reuses a recycled one, caches its
 * child views in a Holder kept as the view tag, starts a Picasso avatar load and fills the texts.
 * refresh rebuilds the same list object the adapter was built with: it keeps channels whose status
 * is not 0, sorts them by name and notifies the view. ArrayAdapter holds that same list, so the
 * superclass sees every change refresh makes. The channel whose id equals the mypush_channel_id
 * string resource is drawn without counts.
 */
package br.com.lanbevio.mypush.v2.owner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.channel.dto.ChannelEntityDto;

import com.squareup.picasso.Picasso;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyChannelsAdapter extends ArrayAdapter<ChannelEntityDto> {

	private Context mContext;

	private List<ChannelEntityDto> mObjects;
	private Picasso mPicasso;

	/**
	 * Every avatar request carries this tag, so refresh can cancel all pending loads with one
	 * cancelTag call.
	 */
	public final Object PICASSO_TAG = new Object();

	/**
	 * Parsed once in the constructor; Long.parseLong throws NumberFormatException if the resource
	 * string is not a plain number.
	 */
	private long mMyPushChannelId;

	public MyChannelsAdapter(Context context, int resource,
			List<ChannelEntityDto> objects) {
		super(context, resource, objects);

		mContext = context;
		mObjects = objects;
		mPicasso = Picasso.with(context);

		String myPushChannelId = MyPushApplication.getInstance().getString(R.string.mypush_channel_id);
		mMyPushChannelId = Long.parseLong(myPushChannelId);
	}

	/**
	 * Built once per inflated row and stored with setTag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private class Holder {
		public final ImageView ivImageChannel;
		public final TextView tvChannelName;
		public final TextView tvDescription;
		public final TextView tvSubscriptions;
		public final TextView tvPublications;
		public final TextView tvDotSeparator;

		public Holder(View v){
			ivImageChannel = (ImageView) v.findViewById(R.id.channelImage);
			tvChannelName = (TextView) v.findViewById(R.id.channelName);
			tvDescription = (TextView) v.findViewById(R.id.channelsDescription);
			tvSubscriptions  = (TextView) v.findViewById(R.id.countSubscriptions);
			tvPublications  = (TextView) v.findViewById(R.id.countPublications);
			tvDotSeparator  = (TextView) v.findViewById(R.id.centerDotSeparator);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChannelEntityDto item = mObjects.get(position);
		Holder holder;

		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.v2_adapter_subscribed_channel_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// On a recycled row, Picasso's into replaces any request still pending for the same
		// ImageView, so an old avatar cannot land on the new item.
		mPicasso
				.load(item.getAvatarUrl())
				.priority(Picasso.Priority.LOW)
				.tag(PICASSO_TAG)
				.into(holder.ivImageChannel);

		// Both branches set both count texts and the separator's visibility, so a recycled row
		// never keeps counts or a dot from its previous channel.
		if(item.getId() == mMyPushChannelId){
			holder.tvSubscriptions.setText("");
			holder.tvPublications.setText("");
			holder.tvDotSeparator.setVisibility(View.INVISIBLE);
		} else {
			// The singular string is used only for exactly 1, so 1 gives "1 " plus the singular,
			// while 0 or 5 get the plural string.
			if(item.getSubscriptions()==1){
				holder.tvSubscriptions.setText(item.getSubscriptions()+" "+
						mContext.getResources().getString(R.string.v2_channel_subscriptions_subscriber));
			} else {
				holder.tvSubscriptions.setText(item.getSubscriptions()+" "+
						mContext.getResources().getString(R.string.v2_channel_subscriptions_subscribers));
			}

			if(item.getPublications()==1){
				holder.tvPublications.setText(item.getPublications()+" "+
						mContext.getResources().getString(R.string.v2_channel_subscriptions_publication));
			} else {
				holder.tvPublications.setText(item.getPublications()+" "+
						mContext.getResources().getString(R.string.v2_channel_subscriptions_publications));
			}

			holder.tvDotSeparator.setVisibility(View.VISIBLE);
		}

		holder.tvChannelName.setText(item.getName());
		holder.tvDescription.setText(item.getDescription());

		return convertView;
	}

	public void refresh(Collection<ChannelEntityDto> items){
		mPicasso.cancelTag(PICASSO_TAG);

		mObjects.clear();
		for (ChannelEntityDto channel : items) {
			// Channels with status 0 are left out, so the list can end up shorter than items.
			if(channel.getStatus() != 0){
				mObjects.add(channel);
			}
		}

		// Names must be non-null, because compareToIgnoreCase is called on them; "beta" sorts
		// before "Gamma" regardless of case.
		Collections.sort(mObjects, new Comparator<ChannelEntityDto>() {
			@Override
			public int compare(ChannelEntityDto lhs, ChannelEntityDto rhs) {
				String firstName = lhs.getName();
				String secondName = rhs.getName();
				return firstName.compareToIgnoreCase(secondName);
			}
		});

		// Needed for the list view to call getView again with the new contents.
		notifyDataSetChanged();
	}
}
