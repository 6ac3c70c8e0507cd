/*
 * Shows the contacts of a GlobalSearchResult as rows with an avatar, a name and a description.
 * getCount and getItem read only the contact list and treat a missing result or list as empty.
 * getView reuses row views through the holder tag, shows a contact placeholder, then loads the
 * avatar by username through Picasso. setCurrentResult either replaces the whole result or appends
 * a further page of contacts, and then redraws the list.
 */
package br.com.lanbevio.mypush.v2.search.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.search.model.ContactSearchItem;
import br.com.lanbevio.mypush.search.model.GlobalSearchResult;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;

import com.squareup.picasso.Picasso;

public class SearchContactsArrayAdapter extends SearchGenericArrayAdapter {

    public SearchContactsArrayAdapter(Context context, int resource, GlobalSearchResult result) {
        super(context, resource, result);
    }

    @Override
    public int getCount() {
        // Zero rows whenever the result or its contact list is null.
        return result != null && result.getContacts() != null ? result.getContacts().size(): 0;
    }

    @Override
    public Object getItem(int position) {
        return result != null && result.getContacts() != null ? result.getContacts().get(position): null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Safe without a null check because ListView never asks for a position at or beyond
        // getCount.
        ContactSearchItem currentContact = result.getContacts().get(position);
        SearchItemHolder mHolder;
        View rowView = convertView;

        // New rows are inflated and given a holder; recycled rows take theirs back from the tag.
        if (rowView == null) {
            rowView = LayoutInflater.from(mContext).inflate(R.layout.v2_adapter_search_generic_item, null);
            mHolder = new SearchItemHolder(rowView);
            rowView.setTag(mHolder);
        } else {
            mHolder = (SearchItemHolder) rowView.getTag();
        }

        Drawable placeholder = ResourcesCompat.getDrawable(MyPushApplication.getInstance().getResources(), R.drawable.v2_empty_icon_contact, null);
        // A contact placeholder is shown first so a reused row does not display the previous
        // contact's avatar.
        mHolder.ivImage.setImageDrawable(placeholder);

        // Unlike the other search rows, contact avatars are looked up by username rather than by
        // id.
        String contactAvatarUrl = MyPushServicesHelper.getUserSmallAvatarUrl(currentContact.getUsername());
        // The shared tag groups these low-priority loads with the adapter's other image requests.
        mPicasso.load(contactAvatarUrl).priority(Picasso.Priority.LOW).placeholder(placeholder).tag(PICASSO_TAG).into(mHolder.ivImage);
        mHolder.tvTitle.setText(currentContact.getName());
        mHolder.tvSubtitle.setText(currentContact.getDescription());

        return rowView;
    }

    @Override
    public void setCurrentResult(GlobalSearchResult result, Boolean newPage) {
        // A false newPage replaces the result outright. A true newPage appends the contacts to the
        // existing list, only when both lists exist; the list is redrawn either way.
        if(!newPage){
            this.result = result;
        } else {
            if(this.result != null && this.result.getContacts() != null && result != null && result.getContacts() != null)
                this.result.getContacts().addAll(result.getContacts());
        }

        notifyDataSetChanged();
    }
}
