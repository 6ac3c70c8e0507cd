/*
 * Feeds CardItem objects to an adapter view and lets each item inflate and bind its own row.
 */
package br.com.lanbevio.mypush.v2.main.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import br.com.lanbevio.mypush.R;

import java.util.List;

public class CardsAdapter extends ArrayAdapter<CardItem> {


    public CardsAdapter(Context context, List<CardItem> objects) {
        super(context, R.layout.fragment_main_feed_card, R.id.fragmentFeedListItemTextContentTextView, objects);
    }

    @Override
    public int getViewTypeCount() {
        // ArrayAdapter requires each getItemViewType result to lie between zero and this count
        // minus one, so the count must stay above the highest CardType ordinal.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        CardItem item =  getItem(position);
        // Using the ordinal means a recycled convertView always comes from an item of the same
        // card type, which the holder casts in each getView rely on.
        return item.getCardType().ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        CardItem cardItem = getItem(position);

        return cardItem.getView(convertView,parent);
    }
}
