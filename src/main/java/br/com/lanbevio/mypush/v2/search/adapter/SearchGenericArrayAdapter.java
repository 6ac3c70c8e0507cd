/*
 * Base for the search-result adapters. It holds the context, the current GlobalSearchResult, a
 * Picasso instance, an image request tag and a row holder. The ArrayAdapter is built without a
 * backing list, so each subclass overrides getCount and getItem to read its own list from result.
 * Each subclass also implements getView and setCurrentResult.
 */
package br.com.lanbevio.mypush.v2.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.search.model.GlobalSearchResult;

import com.squareup.picasso.Picasso;

public abstract class SearchGenericArrayAdapter extends ArrayAdapter {

    protected Context mContext;
    protected GlobalSearchResult result;
    /**
     * A separate object is created for each adapter, so the image requests of one adapter can be
     * paused or cancelled in Picasso without affecting another.
     */
    public final Object PICASSO_TAG = new Object();
    protected Picasso mPicasso;

    /**
     * Looks up the image and the two text views once per inflated row, so recycled rows need no
     * further view lookups.
     */
    protected class SearchItemHolder {

        public final ImageView ivImage;
        public final TextView tvTitle;
        public final TextView tvSubtitle;

        public SearchItemHolder(View v) {
            ivImage = (ImageView) v.findViewById(R.id.searchImageView);
            tvTitle = (TextView) v.findViewById(R.id.searchTextViewTitle);
            tvSubtitle = (TextView) v.findViewById(R.id.searchTextViewSubtitle);
        }
    }

    public SearchGenericArrayAdapter(Context context, int resource, GlobalSearchResult result) {
        super(context, resource);
        this.mContext = context;
        this.result = result;
        this.mPicasso = Picasso.with(context);
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    /**
     * newPage false replaces the stored result; newPage true adds the incoming page's items to the
     * current list.
     */
    public abstract void setCurrentResult(GlobalSearchResult result, Boolean newPage);
}
