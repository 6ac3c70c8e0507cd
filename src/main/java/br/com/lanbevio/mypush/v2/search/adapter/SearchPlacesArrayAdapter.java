/*
 * Shows the places of a GlobalSearchResult as rows with an avatar, a name and a description.
 * getCount and getItem read only the place list and treat a null result or null list as empty.
 * getView reuses row views through the holder tag, shows the default placeholder, then loads the
 * place avatar through Picasso. setCurrentResult either replaces the result or appends another
 * page of places, and then redraws the list.
 */
package br.com.lanbevio.mypush.v2.search.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.places.model.PlaceSearchItem;
import br.com.lanbevio.mypush.search.model.GlobalSearchResult;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;

import com.squareup.picasso.Picasso;

public class SearchPlacesArrayAdapter extends SearchGenericArrayAdapter {

    public SearchPlacesArrayAdapter(Context context, int resource, GlobalSearchResult result) {
        super(context, resource, result);
    }

    @Override
    public int getCount() {
        // Zero rows when either the result or its place list is null.
        return result != null && result.getPlaces() != null ? result.getPlaces().size(): 0;
    }

    @Override
    public Object getItem(int position) {
        return result != null && result.getPlaces() != null ? result.getPlaces().get(position): null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Indexed without a check because ListView requests only positions below getCount.
        PlaceSearchItem currentPlace = result.getPlaces().get(position);
        SearchItemHolder mHolder;
        View rowView = convertView;

        // Only the first use of a row inflates it and builds a holder; afterwards the holder comes
        // from the tag.
        if (rowView == null) {
            rowView = LayoutInflater.from(mContext).inflate(R.layout.v2_adapter_search_generic_item, null);
            mHolder = new SearchItemHolder(rowView);
            rowView.setTag(mHolder);
        } else {
            mHolder = (SearchItemHolder) rowView.getTag();
        }

        Drawable placeholder = ResourcesCompat.getDrawable(MyPushApplication.getInstance().getResources(), R.drawable.v2_empty_icon_default, null);
        // The default placeholder is shown first so a reused row does not show the previous
        // place's image.
        mHolder.ivImage.setImageDrawable(placeholder);

        // The place id is passed as is to build the small avatar URL.
        String placeAvatarUrl = MyPushServicesHelper.getPlaceSmallAvatarUrl(currentPlace.getId());
        // Loaded at low priority under the adapter's tag, so these requests can be managed as one
        // group.
        mPicasso.load(placeAvatarUrl).priority(Picasso.Priority.LOW).placeholder(placeholder).tag(PICASSO_TAG).into(mHolder.ivImage);
        mHolder.tvTitle.setText(currentPlace.getName());
        mHolder.tvSubtitle.setText(currentPlace.getDescription());

        return rowView;
    }

    @Override
    public void setCurrentResult(GlobalSearchResult result, Boolean newPage) {
        // A false newPage swaps in the new result. A true newPage appends its places to the
        // current list, only when both lists exist; the list is redrawn regardless.
        if(!newPage){
            this.result = result;
        } else {
            if(this.result != null && this.result.getPlaces() != null && result != null && result.getPlaces() != null)
                this.result.getPlaces().addAll(result.getPlaces());
        }

        notifyDataSetChanged();
    }
}
