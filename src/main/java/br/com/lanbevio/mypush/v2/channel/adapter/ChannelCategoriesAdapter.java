/*
 * Feeds a pinned-section list of channel categories, where each item's type picks either a section
 * header (type 0, pinned while scrolling) or a category row with a radio button. Selection lives
 * in each item's selected flag, so rows rebuilt on scroll show it again, and tapping a radio
 * button leaves exactly one category selected across the whole list.
 */
package br.com.lanbevio.mypush.v2.channel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.v2.channel.dto.ChannelCategoryDto;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.List;

public class ChannelCategoriesAdapter extends ArrayAdapter<ChannelCategoryDto> implements PinnedSectionListView.PinnedSectionListAdapter {

    private List<ChannelCategoryDto> mList;
    private Context mContext;


    public ChannelCategoriesAdapter(Context context, List<ChannelCategoryDto> list) {
        super(context, 0, list);
        mContext = context;
        mList = list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ChannelCategoryDto item = getItem(position);

        // tipo 0: cabeçalho de seção
        if (item.type == 0) {
            // Header views carry no tag, so a tagged view was built for a category row and is not
            // reused here.
            if(convertView == null || convertView.getTag() != null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.v2_channel_category_header, null);
            }
            TextView categoryHeader = (TextView) convertView.findViewById(R.id.channelCategoryHeader);
            categoryHeader.setText(item.name);
        } else {
            if(convertView == null || convertView.getTag() != null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.v2_channel_category_item, null);

                Holder itemHolder = new Holder(convertView);
                convertView.setTag(itemHolder);
            }

            Holder holder = (Holder) convertView.getTag();
            holder.description.setText(item.name);
            // The checked state is reapplied from the item on each bind, since the view may have
            // shown another category.
            holder.radioButton.setChecked(item.selected);
            holder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: with A selected, tapping B sets B true and A false, then redraws so
                    // A's button unchecks; headers in the list are cleared too.
                    item.selected = true;

                    for(ChannelCategoryDto ccDto : mList) {
                        if(ccDto != item) {
                            ccDto.selected = false;
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {

        // The item's type is returned directly, so every type must lie between 0 and 2 to fit the
        // three view types.
        return getItem(position).type;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only headers stay pinned at the top.
        return viewType == 0;
    }

    private class Holder {
        final TextView description;
        final RadioButton radioButton;

        private Holder(View view) {
            description = (TextView) view.findViewById(R.id.categoryDescription);
            radioButton = (RadioButton) view.findViewById(R.id.categoryRadioButton);
        }
    }

}
