/*
 * Feeds a list view with place rows, following the same holder and Picasso pattern: getView reuses
 * or inflates a row, builds an avatar URL from the place id, a pixel size and a version suffix,
 * and fills name, description and address. refresh cancels the avatar loads still pending, calls
 * ProfileImageCacheManager.updateCurrentProfileVersion, replaces the contents of the list passed
 * to the constructor with every given place, sorts it by name and notifies the view. Because that
 * list is shared with ArrayAdapter, the superclass sees the same contents.
 */
package br.com.lanbevio.mypush.v2.owner.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.places.model.PlaceEntity;
import br.com.lanbevio.mypush.util.SharedPreferencesHelper;
import br.com.lanbevio.mypush.v2.account.utils.ProfileImageCacheManager;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;

import com.squareup.picasso.Picasso;
import com.dorrotro.android.data.Application;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyPlacesAdapter extends ArrayAdapter<PlaceEntity> {

	private List<PlaceEntity> mObjects;
	private Picasso mPicasso;
	private Context mContext;

	/**
	 * Tags every avatar request, so refresh can drop them all with one cancelTag call.
	 */
	public final Object PICASSO_TAG = new Object();
	/**
	 * Field initializers run after super(), so getContext() already returns the constructor's
	 * context here; getDimension gives pixels, and the cast truncates any fraction.
	 */
	private final int AVATAR_SIZE = (int) getContext().getResources().getDimension(R.dimen.avatar_dimension_list);
	private SharedPreferences mSharedPref;

	public MyPlacesAdapter(Context context, List<PlaceEntity> objects) {
		super(context, -1, objects);

		mContext = context;
		mObjects = objects;
		mPicasso = Picasso.with(context);
		mSharedPref = SharedPreferencesHelper.getDefaultSharedPreferences(Application.getInstance());
	}

	/**
	 * Looked up once per inflated row and kept as the view tag for reuse.
	 */
	private class Holder {
		public final ImageView ivImagePlace;
		public final TextView tvPlaceName;
		public final TextView tvDescription;
		public final TextView tvAddress;
		public final TextView tvCategoryName;


		public Holder(View v){
			ivImagePlace = (ImageView) v.findViewById(R.id.placeImage);
			tvPlaceName = (TextView) v.findViewById(R.id.placeName);
			tvDescription = (TextView) v.findViewById(R.id.placeDescription);
			tvAddress  = (TextView) v.findViewById(R.id.placeAddress);
			tvCategoryName  = (TextView) v.findViewById(R.id.categoryPlaceName);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlaceEntity item = mObjects.get(position);
		Holder holder;

		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.v2_adapter_my_places_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// The suffix comes from ProfileImageCacheManager, whose version refresh updates before the
		// list is redrawn, so rows drawn afterwards request URLs built with the current suffix.
		String url = MyPushServicesHelper.getPlaceAvatarUrl(item.getId(), AVATAR_SIZE);
		url += ProfileImageCacheManager.getCurrentProfileVersionUrlSufix();

		mPicasso
				.load(url)
				.priority(Picasso.Priority.LOW)
				.tag(PICASSO_TAG)
				.into(holder.ivImagePlace);
		holder.tvPlaceName.setText(item.getName());
		holder.tvDescription.setText(item.getDescription());

		// The neighborhood is appended only when non-null, so "Rua A" with "Centro" shows "Rua A -
		// Centro" and with null shows "Rua A".
		String address = item.getAddress();
		if(item.getNeighborhood() != null){
			address += " - "+item.getNeighborhood();
		}
		holder.tvAddress.setText(address);

		return convertView;
	}

	public void refresh(Collection<PlaceEntity> items) {
		// Pending loads are cancelled before the list changes, so they cannot fill rows that are
		// about to be rebound.
		mPicasso.cancelTag(PICASSO_TAG);
		ProfileImageCacheManager.updateCurrentProfileVersion();

		mObjects.clear();
		// Unlike a filtered refresh, every given place is kept.
		mObjects.addAll(items);

		// Names must be non-null, since compareToIgnoreCase is called on them.
		Collections.sort(mObjects, new Comparator<PlaceEntity>() {
			@Override
			public int compare(PlaceEntity lhs, PlaceEntity rhs) {
				String firstName = lhs.getName();
				String secondName = rhs.getName();
				return firstName.compareToIgnoreCase(secondName);
			}
		});

		notifyDataSetChanged();
	}
}
