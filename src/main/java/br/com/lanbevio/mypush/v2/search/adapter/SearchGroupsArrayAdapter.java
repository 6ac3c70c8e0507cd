/*
 * Shows the contact groups of a GlobalSearchResult as rows with an avatar, a name and a
 * description. getCount and getItem read only the group list and treat a null result or null list
 * as empty. getView reuses row views through the holder tag, shows a group placeholder, then loads
 * the group avatar through Picasso. setCurrentResult either replaces the result or appends another
 * page of groups, and then redraws the list.
 */
package br.com.lanbevio.mypush.v2.search.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.search.model.ContactGroupSearchItem;
import br.com.lanbevio.mypush.search.model.GlobalSearchResult;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;

import com.squareup.picasso.Picasso;

public class SearchGroupsArrayAdapter extends SearchGenericArrayAdapter {

    public SearchGroupsArrayAdapter(Context context, int resource, GlobalSearchResult result) {
        super(context, resource, result);
    }

    @Override
    public int getCount() {
        // A missing result or group list counts as zero rows.
        return result != null && result.getGroups() != null ? result.getGroups().size(): 0;
    }

    @Override
    public Object getItem(int position) {
        return result != null && result.getGroups() != null ? result.getGroups().get(position): null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reached only for positions below getCount, so the group list is known to exist here.
        ContactGroupSearchItem currentGroup = result.getGroups().get(position);
        SearchItemHolder mHolder;
        View rowView = convertView;

        // Only new rows are inflated; recycled rows reuse the holder stored in their tag.
        if (rowView == null) {
            rowView = LayoutInflater.from(mContext).inflate(R.layout.v2_adapter_search_generic_item, null);
            mHolder = new SearchItemHolder(rowView);
            rowView.setTag(mHolder);
        } else {
            mHolder = (SearchItemHolder) rowView.getTag();
        }

        Drawable placeholder = ResourcesCompat.getDrawable(MyPushApplication.getInstance().getResources(), R.drawable.v2_empty_icon_group, null);
        // The group placeholder replaces whatever image a recycled row last showed until the new
        // avatar arrives.
        mHolder.ivImage.setImageDrawable(placeholder);

        // The group id is turned into a string by appending an empty string, because the avatar
        // URL helper takes a string id.
        String groupAvatarUrl = MyPushServicesHelper.getGroupSmallAvatarUrl(currentGroup.getId() + "");
        // The low-priority load carries the adapter's tag so it can be managed along with its
        // other image requests.
        mPicasso.load(groupAvatarUrl).priority(Picasso.Priority.LOW).placeholder(placeholder).tag(PICASSO_TAG).into(mHolder.ivImage);
        mHolder.tvTitle.setText(currentGroup.getName());
        mHolder.tvSubtitle.setText(currentGroup.getDescription());

        return rowView;
    }

    @Override
    public void setCurrentResult(GlobalSearchResult result, Boolean newPage) {
        // Replaces the result when newPage is false. When it is true, the new groups are appended
        // only if both group lists exist; the list is redrawn in every case.
        if(!newPage){
            this.result = result;
        } else {
            if(this.result != null && this.result.getGroups() != null && result != null && result.getGroups() != null)
                this.result.getGroups().addAll(result.getGroups());
        }

        notifyDataSetChanged();
    }
}
