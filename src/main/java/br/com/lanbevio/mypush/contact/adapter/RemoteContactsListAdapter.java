/*
 * Renders UserItemDTO rows showing the full name, the username or a fallback label, an avatar, and
 * a background that depends on selection. Matches of the search term are highlighted in the name.
 * The term is read from the static RemoteContactsListFragment.mSearchTerm, so the highlight
 * follows whatever that fragment last stored. Recycled row views keep their child lookups in a
 * ViewHolder stored as the view's tag.
 */
package br.com.lanbevio.mypush.contact.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.chat.adapter.AbstractContactContentInflater;
import br.com.lanbevio.mypush.contact.model.UserItemDTO;
import br.com.lanbevio.mypush.contact.ui.OnContactsInteractionListener;
import br.com.lanbevio.mypush.contact.ui.RemoteContactsListFragment;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

import com.dorrotro.android.data.message.ChatContact;

import java.util.ArrayList;
import java.util.Locale;

public class RemoteContactsListAdapter extends ArrayAdapter<UserItemDTO> {
	/**
	 * The same list given to the ArrayAdapter constructor. getValues hands this list out, and
	 * getCount reads its size.
	 */
	private final ArrayList<UserItemDTO> values;
	private final int layoutResourceId;
	private final Context context;
	private OnContactsInteractionListener mOnContactSelectedListener;
	/**
	 * Passed unchanged to updateAvatar for every row.
	 */
	private Object PICASSO_TAG;
	/**
	 * A single span instance, reused for the highlight in every row.
	 */
	private TextAppearanceSpan highlightTextSpan;

	public RemoteContactsListAdapter(Context context, int layoutResourceId,
			ArrayList<UserItemDTO> values,
			OnContactsInteractionListener mOnContactSelectedListener,
			Object PICASSO_TAG) {
		super(context, layoutResourceId, values);
		this.values = values;
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.mOnContactSelectedListener = mOnContactSelectedListener;
		this.PICASSO_TAG = PICASSO_TAG;
		highlightTextSpan = new TextAppearanceSpan(context, R.style.searchTextHiglight);
	}

	public ArrayList<UserItemDTO> getValues() {
		return values;
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an id no longer matches the same contact after the list changes.
		return position;
	}

	@Override
	public int getCount() {
		return values.size();
	}

	public class ViewHolder {
		TextView text1;
		TextView text2;
		ImageView icon;
		LinearLayout content;
	}

	/**
	 * Gets the index of the search query within the given string.
	 *
	 * @param string     the string to search within
	 * @return the start location of the query within the string, or -1 if it cannot be found
	 */
	private int indexOfSearchQuery(final String string) {
		// The comparison ignores case using the default locale. For example, name "Ana Souza" with
		// term "sou" returns 4.
		if (!TextUtils.isEmpty(RemoteContactsListFragment.mSearchTerm)) {
			return string.toLowerCase(Locale.getDefault()).indexOf(
					RemoteContactsListFragment.mSearchTerm.toLowerCase(Locale.getDefault()));
		}
		return -1;
	}
	
	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		UserItemDTO remoteContact = this.getItem(pos);
		View v = view;
		
		ViewHolder viewHolder;
		// A new row is inflated only when no recycled view is supplied. Otherwise the cached
		// holder is reused.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new ViewHolder();
			v = inflater.inflate(layoutResourceId, parent, false);
			viewHolder.text1 = (TextView) v.findViewById(android.R.id.text1);
			viewHolder.text2 = (TextView) v.findViewById(android.R.id.text2);
			viewHolder.icon = (ImageView) v.findViewById(android.R.id.icon);
			viewHolder.content = (LinearLayout) v
					.findViewById(R.id.contact_list_item);

			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		// String concatenation turns a null first or last name into the text "null".
		String name = remoteContact.firstName + " " + remoteContact.lastName;
	    int searchStart = indexOfSearchQuery(name);
		
		viewHolder.text1.setText(remoteContact.firstName + " " + remoteContact.lastName);
		// The fixed label is shown whenever the contact has no username.
		viewHolder.text2.setText(remoteContact.username != null ? remoteContact.username : "Contato do MyPush");

		if (searchStart == -1) {
			viewHolder.text1.setText(name);
	      } else {
	        SpannableString highlightedName = new SpannableString(name);
	        // The span covers from the match start for the length of the term. For example, start
	        // 4 with "sou" highlights characters 4 to 6. A flags value of 0 sets no special span
	        // flags.
	        highlightedName.setSpan(highlightTextSpan, searchStart, searchStart + RemoteContactsListFragment.mSearchTerm.length(), 0);
	        viewHolder.text1.setText(highlightedName);
	      }
		
		// The background reflects whether the listener currently holds this userId as selected.
		boolean isSelected = this.mOnContactSelectedListener
				.isContactSelected(remoteContact.userId);
		viewHolder.content
				.setBackgroundResource(isSelected ? R.drawable.channel_list_selector_unread
						: R.drawable.channel_list_selector_read);

		// The avatar is looked up through the XMPP user derived from the contact's username and
		// the current XMPP account.
		ChatContact c = new ChatContact(
				XmppManager.getCurrentXmppAccount(),
				XmppManager.getXmppUser(remoteContact.username));
		
		AbstractContactContentInflater.updateAvatar(context, viewHolder.icon, c, PICASSO_TAG);

		return v;
	}
}
