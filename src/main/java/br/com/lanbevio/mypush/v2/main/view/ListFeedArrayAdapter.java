/*
 * Backs a ListView of FeedItem rows. Each item builds its own row view, and rows are recycled in a
 * bucket chosen by the item's feed type ordinal. The adapter keeps the backing list and the
 * ListView so it can redraw one visible row in place and remove rows that match a push id.
 */
package br.com.lanbevio.mypush.v2.main.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.lanbevio.mypush.R;

import java.util.List;

public class ListFeedArrayAdapter extends ArrayAdapter<FeedItem> {

    private List<FeedItem> mObjects;
    private ListView mListView;

    public ListFeedArrayAdapter(Context context, List<FeedItem> objects, ListView controlledListView) {
        super(context, R.layout.fragment_main_feed_list_item_image, objects);
        mObjects = objects;
        mListView = controlledListView;
    }

    @Override
    public int getViewTypeCount() {
        // Android needs getItemViewType to return 0 through 4, so every feed type ordinal must
        // stay below 5.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        FeedItem item = getItem(position);
        return item.getFeedType().ordinal();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FeedItem item = getItem(position);
        return item.getView(convertView, position);
    }

    public void updateViewAt(final int index, FeedItem item) {
        int firstPosition = mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount(); // This is the same as child #0
        // For example, if position 10 is the first visible one and there are no headers, index 12
        // maps to child 2; an off-screen row gives null.
        int wantedChild = index - firstPosition;
        View feedItemView = mListView.getChildAt(wantedChild);
        if(feedItemView != null) {
            FeedItemHolder feedHolder = new FeedItemHolder(feedItemView);
            item.redrawIncludesView(feedHolder, feedItemView, index);
        }
    }

    public void removePushFromList(Long pushId) {
        for(int i = 0; i < mObjects.size(); i++) {
            if(pushId.longValue() == mObjects.get(i).getPushId()) {
                // Decrementing i makes the loop recheck the element that shifted into slot i after
                // the removal.
                mObjects.remove(i--);
            }
        }
        notifyDataSetChanged();
    }

}
