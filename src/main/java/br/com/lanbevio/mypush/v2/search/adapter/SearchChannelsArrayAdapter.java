/*
 * Shows the channels of a GlobalSearchResult as rows with an avatar, a name and a description.
 * getCount and getItem read only the channel list and treat a missing result or list as empty.
 * getView reuses row views through the holder tag, shows a placeholder, then loads the channel
 * avatar through Picasso. setCurrentResult either replaces the result or appends another page of
 * channels, and then redraws the list.
 */
package br.com.lanbevio.mypush.v2.search.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.channel.model.ChannelEntity;
import br.com.lanbevio.mypush.search.model.GlobalSearchResult;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;

import com.squareup.picasso.Picasso;

public class SearchChannelsArrayAdapter extends SearchGenericArrayAdapter {

    public SearchChannelsArrayAdapter(Context context, int resource, GlobalSearchResult result) {
        super(context, resource, result);
    }

    @Override
    public int getCount() {
        // Either a null result or a null channel list gives zero rows.
        return result != null && result.getChannels() != null ? result.getChannels().size(): 0;
    }

    @Override
    public Object getItem(int position) {
        return result != null && result.getChannels() != null ? result.getChannels().get(position): null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView asks only for positions below getCount, which is non-zero only when the channel
        // list exists, so no null check is needed here.
        ChannelEntity currentChannel = result.getChannels().get(position);
        SearchItemHolder mHolder;
        View rowView = convertView;

        // Inflates and builds a holder only for new rows; recycled rows reuse the holder stored in
        // their tag.
        if (rowView == null) {
            rowView = LayoutInflater.from(mContext).inflate(R.layout.v2_adapter_search_generic_item, null);
            mHolder = new SearchItemHolder(rowView);
            rowView.setTag(mHolder);
        } else {
            mHolder = (SearchItemHolder) rowView.getTag();
        }

        Drawable placeholder = ResourcesCompat.getDrawable(MyPushApplication.getInstance().getResources(), R.drawable.v2_empty_icon_default, null);
        // The placeholder is set first so a recycled row does not keep showing the previous
        // channel's image while the new one loads.
        mHolder.ivImage.setImageDrawable(placeholder);

        String channelAvatarUrl = MyPushServicesHelper.getChannelSmallAvatarUrl(currentChannel.getId());
        // Loads at low priority and under the adapter's tag, so every image request from this
        // adapter can be handled as one group.
        mPicasso.load(channelAvatarUrl).priority(Picasso.Priority.LOW).placeholder(placeholder).tag(PICASSO_TAG).into(mHolder.ivImage);
        mHolder.tvTitle.setText(currentChannel.getName());
        mHolder.tvSubtitle.setText(currentChannel.getDescription());

        return rowView;
    }

    @Override
    public void setCurrentResult(GlobalSearchResult result, Boolean newPage) {
        // With newPage false, the whole result is replaced, and a null result empties the list.
        // With newPage true, the new channels are appended to the current list, and nothing is
        // appended if either list is missing; the list is redrawn in both cases.
        if(!newPage){
            this.result = result;
        } else {
            if(this.result != null && this.result.getChannels() != null && result != null && result.getChannels() != null)
                this.result.getChannels().addAll(result.getChannels());
        }

        notifyDataSetChanged();
    }
}
