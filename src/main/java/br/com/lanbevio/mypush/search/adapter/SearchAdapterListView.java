/*
 * Feeds a PinnedSectionListView with a mixed list of search entries. ISearchableItem entries
 * render as channel-style rows, and every other ISearchable renders as a header that the list
 * pins. refresh appends results to the shared list and re-sorts it, so that each header comes
 * before the items of its order group. clear empties that list. getView chooses the layout by the
 * entry's type and reuses a convertView only when its tag shows it is the same kind.
 */
package br.com.lanbevio.mypush.search.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.search.model.ISearchable;
import br.com.lanbevio.mypush.search.model.ISearchableItem;
import br.com.lanbevio.mypush.search.model.SearchableHeader;

import de.halfbit.pinnedsection.PinnedSectionListView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.velnenix.tech.instrumentation.log.DebugLog;
import com.velnenix.tech.utils.image.RoundImageTransformation;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter for search results, with pinned section headers.
 */
public class SearchAdapterListView extends ArrayAdapter<ISearchable> implements PinnedSectionListView.PinnedSectionListAdapter {


	/**
	 * These are the view type ids. getViewTypeCount returns 2 to match them, and
	 * isItemViewTypePinned pins only HEADER_VIEW.
	 */
	private static final int ITEM_VIEW 	= 0;
	private static final int HEADER_VIEW 	= 1;
	/**
	 * ArrayAdapter receives this same list object, so edits made through this field are what the
	 * superclass sees for count and position.
	 */
	private List<ISearchable> elements;
	/**
	 * One tag object per adapter is attached to every avatar request this adapter makes, which
	 * lets Picasso address those requests as a group.
	 */
	private Object PICASSO_TAG = new Object();
	private Picasso picasso;

	public SearchAdapterListView(Context context, List<ISearchable> elements) {
		super(context, 0, elements);
		this.elements = elements;
		this.picasso = Picasso.with(context);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return (elements.get(position) instanceof ISearchableItem) ? ITEM_VIEW : HEADER_VIEW;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View retView= convertView;
		if(elements.get(position) instanceof ISearchableItem){
			// An item row reuses a convertView only if its plain tag is a ViewHolder, which
			// ViewHolder's constructor sets. A header view has no plain tag, so it is replaced by
			// a freshly inflated row.
			if (retView == null || !(retView.getTag() instanceof  ViewHolder)) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				retView = inflater.inflate(R.layout.channel_item_list_read, null);
			}

			ISearchableItem item = (ISearchableItem) elements.get(position);

			// When canShow is false, the item keeps its position in the list but is collapsed with
			// GONE.
			retView.setVisibility(item.canShow(getContext()) ? View.VISIBLE : View.GONE);

			// A freshly inflated row has no holder under id_holder, so one is built and stored
			// both under that key and, through the constructor, as the plain tag.
			ViewHolder holder = (ViewHolder) retView.getTag(R.id.id_holder);
			if(holder == null) {
				holder = new ViewHolder(retView);
				retView.setTag(R.id.id_holder, holder);
			}
			if(item.hasRemoteAvatar()){
				Uri image = item.getAvatarUri(getContext());
				DebugLog.d("SearchAdapter", "Loading image " + image.toString());
				RequestCreator requestCreator = picasso.load(image);
				// Remote avatars skip storing in Picasso's memory and disk caches, load at low
				// priority and are drawn round. The local avatar serves as a placeholder only when
				// the item asks for it.
				if(item.changePlaceHolder())
					requestCreator.placeholder(item.getLocalAvatar(getContext()));
				requestCreator.transform(new RoundImageTransformation(picasso))
						.memoryPolicy(MemoryPolicy.NO_STORE)
						.networkPolicy(NetworkPolicy.NO_STORE)
						.priority(Picasso.Priority.LOW)
						.tag(PICASSO_TAG)
						.into(holder.avatar);
			} else {
				holder.avatar.setImageResource(item.getLocalAvatar(getContext()));
			}
			holder.name.setText(item.getName());
			holder.desc.setText(item.getDescription());
			holder.timeIndicator.setVisibility(View.GONE);
			// Joining with "" turns the extra value and the class name into text, and a null extra
			// prints as "null".
			holder.id.setText("" + item.getExtra());
			holder.type.setText("" + item.getClass().getName());
		}else{
			// Header views are never tagged, so a recycled view with any tag came from an item row
			// and is discarded.
			if(retView == null || retView.getTag() != null){
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				retView = inflater.inflate(R.layout.search_viewer_header, null);
				retView.setOnClickListener(null);
			}
			ISearchable headerEl = elements.get(position);
			TextView name = (TextView) retView.findViewById(R.id.headerName);
			name.setText(headerEl.getName());
		}
		return retView;
	}

	/**
	 * Empties the shared list directly and then notifies the list view, instead of going through
	 * ArrayAdapter's own clear.
	 */
	@Override
	public void clear() {
		elements.clear();
		notifyDataSetChanged();
	}

	/**
	 * Appends rather than replaces, so earlier results stay until clear is called, and the whole
	 * list is re-sorted after every call.
	 */
	public void refresh(List<? extends ISearchable> items) {
		this.elements.addAll(items);
		Collections.sort(this.elements, new Comparator<ISearchable>() {
			@Override
			public int compare(ISearchable lhs, ISearchable rhs) {
				// Lower getOrder sorts first. Within equal order, the XOR is true when exactly one
				// of the pair is a SearchableHeader, and that header goes first. Otherwise names
				// compare ignoring case. For example, a header, "beta" and "Alpha" at order 1 plus
				// an item at order 0 sort as the order-0 item, the header, "Alpha", "beta".
				if(lhs.getOrder() != rhs.getOrder())
					return lhs.getOrder() - rhs.getOrder();
				if(lhs instanceof SearchableHeader ^ rhs instanceof SearchableHeader){
					if(lhs instanceof SearchableHeader)
						return -1;
					else
						return 1;
				}
				return lhs.getName().compareToIgnoreCase(rhs.getName());
			}
		});
		notifyDataSetChanged();
	}

	/**
	 * Caches a row's child views so getView avoids repeated findViewById calls. lastNotification
	 * and counterNotification are looked up, but getView never writes to them.
	 */
	static class ViewHolder  {
		TextView name;
		TextView desc;
		TextView lastNotification;
		TextView counterNotification;
		TextView id;
		TextView type;
		ImageView avatar;
		LinearLayout timeIndicator;
		public ViewHolder(View v){
			this.name = (TextView) v.findViewById(R.id.channel_name);
			this.desc = (TextView) v.findViewById(R.id.channel_desc);
			this.lastNotification = (TextView) v.findViewById(R.id.lastNotification);
			this.counterNotification = (TextView) v.findViewById(R.id.counterNotification);
			this.id = (TextView) v.findViewById(R.id.channel_id);
			this.type = (TextView) v.findViewById(R.id.item_type);
			this.avatar = (ImageView) v.findViewById(R.id.channel_avatar);
			this.timeIndicator =  (LinearLayout) v.findViewById(R.id.timeIndicator);
			v.setTag(this);
		}
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == HEADER_VIEW;
	}
}
