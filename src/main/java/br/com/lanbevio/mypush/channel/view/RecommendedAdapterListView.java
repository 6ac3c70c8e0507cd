/*
 * Adapter for a pinned-section list that mixes section headers and channel rows held in one
 * backing list. refresh regroups its input: each item without an image starts a section, and the
 * image items after it belong to that section. Each section is then sorted by name and written
 * back header-first. getView picks the layout by item class and reuses a recycled view only when
 * its tag marks it as the right kind. Avatars load through Picasso under one shared tag, so
 * refresh can cancel all pending loads at once.
 */
package br.com.lanbevio.mypush.channel.view;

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
import br.com.lanbevio.mypush.channel.controller.RecommendedItem;
import br.com.lanbevio.mypush.channel.model.ChannelItem;
import br.com.lanbevio.mypush.channel.model.TitleItem;

import de.halfbit.pinnedsection.PinnedSectionListView;
import com.squareup.picasso.Picasso;
import com.velnenix.tech.instrumentation.log.DebugLog;
import com.velnenix.tech.utils.image.RoundImageTransformation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecommendedAdapterListView extends ArrayAdapter<RecommendedItem> implements PinnedSectionListView.PinnedSectionListAdapter {
    /**
     * A plain object used only for its identity as a request tag; being static, it is shared by
     * every instance.
     */
    public static final Object PICASSO_TAG = new Object();
    private Picasso picasso;
    private List<RecommendedItem> recommendeds;
    private static final int ITEM_VIEW = 0;
    private static final int HEADER_VIEW = 1;

    public RecommendedAdapterListView(Context context, List<RecommendedItem> recommendeds) {
        // The resource id is 0 because getView inflates its own layouts; the same list is kept so
        // ArrayAdapter's count follows refresh's edits.
        super(context, 0, recommendeds);
        this.recommendeds = recommendeds;
        picasso = Picasso.with(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        RecommendedItem item = recommendeds.get(position);
        View v = view;

        if (recommendeds.get(position) instanceof ChannelItem) {
            // Channel rows carry their ViewHolder as the plain tag, so a recycled header view,
            // whose tag is null, is never reused for a channel row.
            if(v == null || !(v.getTag() instanceof ViewHolder)) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.channel_item_list_read, null);
            }
            ChannelItem element = (ChannelItem) recommendeds.get(position);
            // The holder is also stored under the id_holder key, and this keyed lookup decides
            // whether it must be created.
            ViewHolder holder = (ViewHolder) v.getTag(R.id.id_holder);

            if (holder == null) {
                holder = new ViewHolder(v);
                v.setTag(R.id.id_holder, holder);
            }

            // Load image
            if (element.hasImage()) {
                Uri imageUri = element.imageUrl(getContext());
                DebugLog.d("SearchAdapter", "Loading image " + imageUri.toString());
                picasso.load(((ChannelItem)item).imageUrl(getContext()))
                        .priority(Picasso.Priority.LOW)
                        .transform(new RoundImageTransformation(picasso))
                        .tag(PICASSO_TAG)
                        .into(holder.avatar);
            }

            holder.name.setText(element.getName());
            holder.desc.setText(element.getDescription());
            // Recommended rows show no time, so the indicator is hidden on each bind.
            holder.timeIndicator.setVisibility(View.GONE);
            // The numeric id is turned into text by concatenating it with an empty string.
            holder.id.setText(""+((ChannelItem) item).getId());
        }
        else{
            // Any view with a non-null tag is a channel row, so a new header is inflated instead
            // of reusing it.
            if ((v == null || v.getTag() != null)) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.search_viewer_header,
                        null);

                v.setOnClickListener(null);
            }
            TitleItem element = (TitleItem) recommendeds.get(position);
            TextView textView = (TextView) v.findViewById(R.id.headerName);
            textView.setText(element.getName());
        }
        return v;
    }

    class ViewHolder {
        TextView name;
        TextView desc;
        TextView lastNotification;
        TextView counterNotification;
        ImageView avatar;
        LinearLayout timeIndicator;
        TextView id;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.channel_name);
            desc = (TextView) view.findViewById(R.id.channel_desc);
            lastNotification = (TextView) view.findViewById(R.id.lastNotification);
            counterNotification = (TextView) view.findViewById(R.id.counterNotification);
            id = (TextView) view.findViewById(R.id.channel_id);
            avatar = (ImageView) view.findViewById(R.id.channel_avatar);
            timeIndicator = (LinearLayout) view.findViewById(R.id.timeIndicator);
            // This plain tag is the marker getView checks before reusing a view as a channel row.
            view.setTag(this);
        }
    }

    /**
     * The first element of content must have no image, because image items are appended to the
     * current section list, which is null until a header is seen. For example, [Title A, "beta",
     * "Alpha"] becomes [Title A, "Alpha", "beta"].
     */
    public void refresh(Collection<RecommendedItem> content) {
        // Pending avatar loads for the old rows are cancelled before the list they were bound to
        // is cleared.
        picasso.cancelTag(PICASSO_TAG);
        recommendeds.clear();

        List<List<RecommendedItem>> itemsPlaces = new ArrayList<List<RecommendedItem>>();

        List<RecommendedItem> recommendItems = null;
        List<RecommendedItem> recommendTitle = new ArrayList<RecommendedItem>();

        //Itens de cada seção
        for(RecommendedItem element : content) {
            //Item sem imagem é o título de uma nova seção
            if(!element.hasImage()) {
                recommendItems = new ArrayList<RecommendedItem>();
                itemsPlaces.add(recommendItems);
                recommendTitle.add(element);
            } else {
                recommendItems.add(element);
            }
        }

        // Index i matches titles to sections because both lists are appended in the same branch of
        // the loop above.
        for (int i = 0; i < itemsPlaces.size(); i++) {
            Collections.sort(itemsPlaces.get(i), new Comparator<RecommendedItem>() {
                @Override
                public int compare(RecommendedItem lhs, RecommendedItem rhs) {
                    String firstName = lhs.getName();
                    String secondName = rhs.getName();
                    // Case-insensitive, so "alpha" sorts before "Beta"; a null name would throw
                    // here.
                    return firstName.compareToIgnoreCase(secondName);
                }
            });
            recommendeds.add(recommendTitle.get(i));
            recommendeds.addAll(itemsPlaces.get(i));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the list keep separate recycle pools for headers and channel rows.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (recommendeds.get(position) instanceof TitleItem ? HEADER_VIEW : ITEM_VIEW);
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only header rows stay pinned at the top while their section scrolls.
        return viewType == HEADER_VIEW;
    }
}
