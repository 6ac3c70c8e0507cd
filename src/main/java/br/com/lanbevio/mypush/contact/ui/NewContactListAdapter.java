/*
 * Lists contact DTOs with those whose hasMypush is true first, each row showing a name, an avatar
 * and an invite button for contacts without MyPush. Two lists are kept: mContactsList, the
 * caller's own list, which is sorted and then rewritten in place by filter, and mArraylist, a
 * sorted copy holding the full set that filter draws from. filter rebuilds the shown list by
 * case-insensitive substring match on displayName and refreshes the view.
 */
package br.com.lanbevio.mypush.contact.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class NewContactListAdapter extends BaseAdapter {

	// Declare Variables
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * This is the caller's list itself, so sorting and filtering change it for the caller too.
	 */
	private List<NewContactUserDto> mContactsList = null;
	private Picasso mPicasso;
	private final int AVATAR_SIZE = 64;
	public final Object PICASSO_TAG = new Object();
	/**
	 * The full, unfiltered set in sorted order; filter copies from it.
	 */
	private ArrayList<NewContactUserDto> mArraylist;

	// Contacts that have MyPush come first
	Comparator<NewContactUserDto> myComparator = new Comparator<NewContactUserDto>() {

		@Override
		public int compare(NewContactUserDto obj1, NewContactUserDto obj2) {
			// Example: obj1 with MyPush and obj2 without gives -1, putting obj1 first;
			// Collections.sort is stable, so contacts within each group keep their original order.
			int mypush = 0;

			if (obj1.hasMypush && !obj2.hasMypush) {
				mypush = -1;
			} else if (obj1.hasMypush && obj2.hasMypush) {
				mypush = 0;
			} else if (!obj1.hasMypush && !obj2.hasMypush) {
				mypush = 0;
			} else if (!obj1.hasMypush && obj2.hasMypush) {
				mypush = 1;
			}

			return mypush;

		};
	};

	public NewContactListAdapter(Context context, List<NewContactUserDto> arrayList) {
		mContext = context;
		mContactsList = arrayList;
		mInflater = LayoutInflater.from(mContext);
		this.mArraylist = new ArrayList<NewContactUserDto>();
		this.mArraylist.addAll(arrayList);
		mPicasso = Picasso.with(context);

		Collections.sort(mContactsList, myComparator);

		// Both lists are sorted so a reset filter restores the same order.
		Collections.sort(mArraylist, myComparator);

	}

	public class ViewHolder {
		TextView displayName;
		ImageView avatar;
		Button invite;
	}

	@Override
	public int getCount() {
		return mContactsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mContactsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever filter alters the list.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.new_contact_list_item, null);
			// Locate the views of the item layout
			holder.displayName = (TextView) view.findViewById(R.id.nameContactItem);
			holder.invite = (Button) view.findViewById(R.id.contactListInvite);
			holder.avatar = (ImageView) view.findViewById(R.id.avatarContactItem);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Set the results into the views
		holder.displayName.setText(mContactsList.get(position).displayName);
		if (mContactsList.get(position).hasMypush) {
			holder.invite.setVisibility(View.GONE);
		} else {
			holder.invite.setVisibility(View.VISIBLE);
		}
		// The listener is set on every bind, because the view may be recycled from another row.
		holder.invite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, mContext.getResources().getString(R.string.invite_body) + UserDbHelper.getUser().getUserName());
				mContext.startActivity(Intent.createChooser(intent, mContext.getResources().getString(R.string.invite)));
			}
		});

		// The placeholder is set first so a recycled view does not show the previous row's avatar
		// while the new one loads.
		holder.avatar.setImageResource(R.drawable.v2_empty_icon_contact);
		// Server avatars by userId at size 64 take precedence, then the local uriAvatar.
		if (mContactsList.get(position).hasAvatar) {
			String url = MyPushServicesHelper.getUserAvatarUrl(mContactsList.get(position).userId, AVATAR_SIZE);
			mPicasso.load(url).priority(Picasso.Priority.LOW).tag(PICASSO_TAG).into(holder.avatar);
		} else if (mContactsList.get(position).uriAvatar != null) {
			mPicasso.load(mContactsList.get(position).uriAvatar).priority(Picasso.Priority.LOW).tag(PICASSO_TAG).into(holder.avatar);
		} else {
			// Cancels any load still pending for this recycled view, so an old row's image does
			// not arrive after the placeholder.
			mPicasso.cancelRequest(holder.avatar);
			holder.avatar.setImageResource(R.drawable.v2_empty_icon_contact);
		}

		return view;
	}

	// Filters the list by display name
	public void filter(String charText) {
		// Example: "ANA" is lower-cased and matches "Mariana"; an empty string restores the whole
		// sorted set.
		charText = charText.toLowerCase(Locale.getDefault());
		mContactsList.clear();
		if (charText.length() == 0) {
			mContactsList.addAll(mArraylist);
		} else {
			for (NewContactUserDto contact : mArraylist) {
				if (contact.displayName.toLowerCase(Locale.getDefault()).contains(charText)) {
					mContactsList.add(contact);
				}
			}
		}
		notifyDataSetChanged();
	}

}
