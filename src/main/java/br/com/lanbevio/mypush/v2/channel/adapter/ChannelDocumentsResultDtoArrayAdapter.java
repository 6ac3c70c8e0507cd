/*
 * Binds media push entries (image, video or audio) to list rows that show an icon, a title and
 * download controls, and starts or cancels each entry's download through DownloadManager. Each
 * row's Holder records in boundItem the entry it currently shows. Every subscriber made by
 * getSubscriber checks that field before touching views, so a download keeps reporting after its
 * row is recycled without drawing on another entry. When a row is rebound while its entry is still
 * downloading, a new subscriber is swapped in so progress reaches the newly bound views.
 */
package br.com.lanbevio.mypush.v2.channel.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.execution.pushnotification.model.RecentFeedEntity;
import br.com.lanbevio.mypush.v2.channel.helper.DownloadManager;
import br.com.lanbevio.mypush.v2.channel.view.ChannelDocumentsFragment;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.main.view.FeedItem;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;

import rx.Subscriber;

public class ChannelDocumentsResultDtoArrayAdapter extends ArrayAdapter<RecentFeedEntity> {

    public final Object PICASSO_TAG = new Object();
    private List<RecentFeedEntity> mObjects;
    private Context mContext;
    /**
     * Name of the file for the latest download started from any row; each download click writes it
     * and reads it back at once, so it is not tied to one row.
     */
    private String mNamefile;


    public ChannelDocumentsResultDtoArrayAdapter(Context context, List<RecentFeedEntity> objects) {
        // The resource id passed to the base class is -1 because getView inflates its own layout.
        super(context, -1, objects);
        this.mContext = context;
        this.mObjects = objects;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RecentFeedEntity item = mObjects.get(position);


        final Holder holder;
        // Only a fresh view is inflated and given a Holder; a recycled view hands back its Holder
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.v2_adapter_channel_document_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // This must be set before any subscriber is created or swapped below, because the
        // subscribers compare boundItem with their own item to decide whether the views still
        // belong to them.
        holder.boundItem = item;

        // Clears progress left by the entry a recycled row showed before; for a running download
        // the swapped subscriber's next onNext refills it.
        holder.tvDownloadPercentage.setText("0%");
        holder.pbDownload.setProgress(0);

        // Push types are compared with FeedType ordinals, and any type other than video or audio
        // keeps the image icon.
        int icon = R.drawable.canal_icon_document_img;
        if (item.getPush().getPushType() == FeedItem.FeedType.IMAGE.ordinal()) {
            icon = R.drawable.canal_icon_document_img;
        } else if (item.getPush().getPushType() == FeedItem.FeedType.VIDEO.ordinal()) {
            icon = R.drawable.canal_icon_document_video;
        } else if (item.getPush().getPushType() == FeedItem.FeedType.AUDIO.ordinal()) {
            icon = R.drawable.canal_icon_document_audio;
        }
        holder.ivImageDocument.setBackgroundResource(icon);


        // A non-empty header wins. Otherwise the title is the localized type name plus "_" and the
        // id, for example the image string followed by "_42" for id 42. For a type matching none
        // of the three, the title stays null and the row shows no text.
        String titleDocument = null;
        if (item.getPush().getHeader() != null && !item.getPush().getHeader().equals("")) {
            titleDocument = item.getPush().getHeader();
        } else {
            if (item.getPush().getPushType() == FeedItem.FeedType.IMAGE.ordinal()) {
                titleDocument = getContext().getResources().getString(R.string.image) + "_" + item.getPush().getId();
            } else if (item.getPush().getPushType() == FeedItem.FeedType.VIDEO.ordinal()) {
                titleDocument = getContext().getResources().getString(R.string.video) + "_" + item.getPush().getId();
            } else if (item.getPush().getPushType() == FeedItem.FeedType.AUDIO.ordinal()) {
                titleDocument = getContext().getResources().getString(R.string.audio) + "_" + item.getPush().getId();
            }
        }
        holder.tvDocumentName.setText(titleDocument);

        holder.ivIconDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row switches to the in-progress look before the download is queued.
                holder.ivIconDownload.setVisibility(View.GONE);
                holder.pbDownload.setVisibility(View.VISIBLE);
                holder.tvDownloadPercentage.setVisibility(View.VISIBLE);
                holder.ivIconCancel.setVisibility(View.VISIBLE);

                String extension = "";
                if (item.getPush().getPushType() == FeedItem.FeedType.IMAGE.ordinal()) {
                    extension = ".png";
                } else if (item.getPush().getPushType() == FeedItem.FeedType.VIDEO.ordinal()) {
                    extension = ".mp4";
                } else if (item.getPush().getPushType() == FeedItem.FeedType.AUDIO.ordinal()) {
                    extension = ".mp3";
                }

                // Built from the id and the type's extension: id 42 of type video gives "42.mp4",
                // and an unmatched type gives just "42".
                mNamefile = item.getPush().getId() + extension;

                Subscriber<Integer> subscriber = getSubscriber(holder, item);

                DownloadManager
                        .getInstance(getContext())
                        .addDownload(subscriber,
                                item.getPush().getId(),
                                MyPushServicesHelper.getPushMediaLinkUrl(item.getPush().getId()),
                                mNamefile);

            }
        });

        holder.ivIconCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only asks DownloadManager to cancel by push id. The handler changes no
                // views itself.
                DownloadManager.cancelDownload(item.getPush().getId());
            }
        });

        // The download state is looked up by push id, so a recycled row rebound to an entry
        // mid-download gets its in-progress controls back and takes over the progress reports.
        if (DownloadManager.isDownloading(item.getPush().getId())) {

            holder.ivIconDownload.setVisibility(View.GONE);
            holder.pbDownload.setVisibility(View.VISIBLE);
            holder.tvDownloadPercentage.setVisibility(View.VISIBLE);
            holder.ivIconCancel.setVisibility(View.VISIBLE);
            holder.ivDownloadComplete.setVisibility(View.GONE);
            Subscriber<Integer> subscriber = getSubscriber(holder, item);

            // The subscriber is swapped in so later callbacks reach this holder; the id is passed
            // as an int.
            DownloadManager
                    .getInstance(mContext)
                    .swapSubscriber(subscriber, (int) item.getPush().getId());

        } else {
            holder.ivIconDownload.setVisibility(View.VISIBLE);
            holder.pbDownload.setVisibility(View.GONE);
            holder.tvDownloadPercentage.setVisibility(View.GONE);
            holder.ivDownloadComplete.setVisibility(View.GONE);
            holder.ivIconCancel.setVisibility(View.GONE);
        }

        // Checked last so that a finished download overrides either branch above. The percentage
        // text's visibility is not changed here, so it keeps what the branch set.
        if (item.isDownloaded()) {
            holder.ivIconDownload.setVisibility(View.GONE);
            holder.pbDownload.setVisibility(View.GONE);
            holder.ivDownloadComplete.setVisibility(View.VISIBLE);
            holder.ivIconCancel.setVisibility(View.GONE);
        }


        return convertView;
    }

    /**
     * Each callback updates views only while the holder still shows this item. The snackbar and
     * item.setDownloaded run whether or not it does, so the entity records completion even when no
     * row displays it.
     */
    private Subscriber<Integer> getSubscriber(final Holder holder, final RecentFeedEntity item) {
        return new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
                if (holder.boundItem == item) {
                    holder.pbDownload.setVisibility(View.GONE);
                    holder.ivIconCancel.setVisibility(View.GONE);
                    holder.tvDownloadPercentage.setVisibility(View.GONE);
                    holder.ivDownloadComplete.setVisibility(View.VISIBLE);
                }
                ChannelDocumentsFragment.makeSnackBar("Download concluído com sucesso!", ContextCompat.getColor(getContext(), R.color.colorAccent));
                item.setDownloaded(true);
                if (holder.boundItem == item) {
                    holder.tvDownloadPercentage.setText("0%");
                    holder.pbDownload.setProgress(0);
                }
            }

            @Override
            public void onError(Throwable e) {
                // A cancellation shows the exception's own message; any other error is printed and
                // gets a generic message.
                if (e instanceof CancellationException) {
                    ChannelDocumentsFragment.makeSnackBar(e.getMessage(), ContextCompat.getColor(getContext(), R.color.dark_red));
                } else {
                    e.printStackTrace();
                    ChannelDocumentsFragment.makeSnackBar("Oops! Erro ao realizar o download!", ContextCompat.getColor(getContext(), R.color.dark_red));
                }

                // The row goes back to its idle look only if it still shows this item.
                if (holder.boundItem != item) {
                    return;
                }
                holder.ivIconDownload.setVisibility(View.VISIBLE);
                holder.pbDownload.setVisibility(View.GONE);
                holder.tvDownloadPercentage.setVisibility(View.GONE);
                holder.ivDownloadComplete.setVisibility(View.GONE);
                holder.ivIconCancel.setVisibility(View.GONE);
                holder.tvDownloadPercentage.setText("0%");
                holder.pbDownload.setProgress(0);

            }

            @Override
            public void onNext(Integer integer) {
                if (holder.boundItem != item) {
                    return;
                }
                // The same integer drives both the text and the bar, for example 37 gives "37%"
                // and progress 37.
                holder.tvDownloadPercentage.setText(String.format(Locale.getDefault(), "%d%%", integer));
                holder.pbDownload.setProgress(integer);
            }
        };
    }

    /**
     * Caches the row's child views so binding needs no lookups. boundItem is its only mutable
     * field and links the row to the download subscribers.
     */
    private class Holder {
        public final ImageView ivImageDocument;
        public final TextView tvDocumentName;
        public final ImageView ivIconDownload;
        public final TextView tvDownloadPercentage;
        public final ImageView ivDownloadComplete;
        public final ProgressBar pbDownload;
        public final ImageView ivIconCancel;
        public RecentFeedEntity boundItem;

        public Holder(View v) {

            ivImageDocument = (ImageView) v.findViewById(R.id.documentImage);
            tvDocumentName = (TextView) v.findViewById(R.id.documentName);
            ivIconDownload = (ImageView) v.findViewById(R.id.iconDownload);
            tvDownloadPercentage = (TextView) v.findViewById(R.id.tv_download_percentage);
            ivDownloadComplete = (ImageView) v.findViewById(R.id.iv_download_complete);
            pbDownload = (ProgressBar) v.findViewById(R.id.pb_download);
            ivIconCancel = (ImageView) v.findViewById(R.id.iconCancel);

        }
    }
}
