/*
 * Stand-in for ExoPlayer r2.0 (com.google.android.exoplayer2): a media file or stream at a uri. Its length
 * is read with the framework's MediaMetadataRetriever; a failure is reported to the event
 * listener on its handler, as a load error.
 */
package com.google.android.exoplayer2.source;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.HashMap;

public final class ExtractorMediaSource implements MediaSource {

    private final Uri uri;
    private final Handler eventHandler;
    private final EventListener eventListener;

    /**
     * dataSourceFactory and extractorsFactory are ignored in this stub, unlike ExoPlayer, which
     * loads the media through the first and parses it with extractors from the second.
     */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, DefaultExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public long loadDuration() throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                retriever.setDataSource(uri.toString(), new HashMap<String, String>());
            } else {
                retriever.setDataSource(uri.getPath());
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration == null) {
                throw new IOException("No duration in " + uri);
            }
            return Long.parseLong(duration);
        } catch (final IOException | RuntimeException e) {
            final IOException error = e instanceof IOException ? (IOException) e : new IOException(e.getMessage(), e);
            if (eventHandler != null && eventListener != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        eventListener.onLoadError(error);
                    }
                });
            }
            throw error;
        } finally {
            retriever.release();
        }
    }

    public interface EventListener {
        void onLoadError(IOException error);
    }
}
