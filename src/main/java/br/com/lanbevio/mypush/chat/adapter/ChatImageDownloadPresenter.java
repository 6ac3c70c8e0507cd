/*
 * Keeps one chat message's download controls in step with ChatMediaManager. It registers itself as
 * the load listener for the message's remote URI and makes the download button start a download
 * and the progress container cancel it. It then switches their visibility as onStart, onProgress
 * and onResult arrive. Views are held weakly, and each update skips any that are gone.
 * setMessageItem rebinds a recycled row, and an optional PostDownloadListerner hears when a
 * download starts, succeeds or fails.
 */
package br.com.lanbevio.mypush.chat.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;

import com.dorrotro.android.data.extension.file.ChatMediaManager;
import com.dorrotro.android.data.extension.file.DownloadChatMediaTask;
import com.dorrotro.android.data.message.MessageItem;

import java.lang.ref.WeakReference;

public class ChatImageDownloadPresenter implements ChatMediaManager.ChatMediaLoadListener {
    /**
     * startDownload follows onStart; postDownloadSuccess or postDownloadFail follows onResult.
     */
    public interface PostDownloadListerner {
        void startDownload ();
        void postDownloadSuccess ();
        void postDownloadFail();
    }

    /**
     * Weak references let the views be collected while ChatMediaManager still holds this listener.
     */
    private WeakReference<View> mProgressContainer, mDownloadButton;
    private WeakReference<TextView> mProgressText;
    private MessageItem mMessage;

    private PostDownloadListerner listerner;

    /**
     * The click handlers read mMessage at click time, so they follow later setMessageItem calls.
     * setMessageItem runs last so the views start in the right state.
     */
    public ChatImageDownloadPresenter(MessageItem messageItem, View progreesContainer, TextView progressText, View downloadButton) {
        mProgressContainer = new WeakReference<View>(progreesContainer);
        mProgressText = new WeakReference<TextView>(progressText);
        mDownloadButton = new WeakReference<View>(downloadButton);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A message with no remote URI has nothing to fetch, so the click does nothing.
                if (!TextUtils.isEmpty(mMessage.getRemoteUri()))
                    ChatMediaManager.getInstance().requestToDownload(mMessage);
            }
        });
        progreesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = mMessage.getRemoteUri();
                if (!TextUtils.isEmpty(url) && ChatMediaManager.getInstance().isDownloading(url))
                    ChatMediaManager.getInstance().cancelDownload(url);
            }
        });
        setMessageItem(messageItem);
    }

    public void setPostDownloadListener (PostDownloadListerner listerner) {
        this.listerner = listerner;
    }

    /**
     * The listener is removed from the old URI before the new one is added, so a recycled row only
     * reacts to its current message. An active download shows the progress container and hides the
     * button; an idle message shows the button; a null message hides both. The percentage text
     * stays hidden until the first onProgress.
     */
    public void setMessageItem(MessageItem message) {
        if (mMessage != null && !TextUtils.isEmpty(mMessage.getRemoteUri())) {
            ChatMediaManager.getInstance().removeListener(mMessage.getRemoteUri(), this);
        }
        mMessage = message;
        if (mMessage != null)
            ChatMediaManager.getInstance().registerListener(mMessage.getRemoteUri(), this);
        View progressContainer = mProgressContainer.get();
        TextView progressText = mProgressText.get();
        View downloadButton = mDownloadButton.get();
        boolean isDownloading = message != null && ChatMediaManager.getInstance().isDownloading(message.getRemoteUri());
        if (progressContainer != null)
            progressContainer.setVisibility(isDownloading && message != null ? View.VISIBLE : View.GONE);
        if (progressText != null)
            progressText.setVisibility(View.GONE);
        if (downloadButton != null)
            downloadButton.setVisibility(isDownloading || message == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onStart() {
        View progressContainer = mProgressContainer.get();
        TextView progressText = mProgressText.get();
        View downloadButton = mDownloadButton.get();
        if (progressContainer != null)
            progressContainer.setVisibility(View.VISIBLE);
        if (progressText != null)
            progressText.setVisibility(View.GONE);
        if (downloadButton != null)
            downloadButton.setVisibility(View.GONE);

        if (listerner != null)
            listerner.startDownload();
    }

    @Override
    public void onProgress(int progress) {
        View progressContainer = mProgressContainer.get();
        TextView progressText = mProgressText.get();
        View downloadButton = mDownloadButton.get();
        if (progressContainer != null)
            progressContainer.setVisibility(View.VISIBLE);
        if (progressText != null) {
            progressText.setText(progress + "%");
            progressText.setVisibility(View.VISIBLE);
        }
        if (downloadButton != null)
            downloadButton.setVisibility(View.GONE);
    }

    @Override
    public void onResult(int resultCode) {
        View progressContainer = mProgressContainer.get();
        TextView progressText = mProgressText.get();
        View downloadButton = mDownloadButton.get();
        if (progressContainer != null)
            progressContainer.setVisibility(View.GONE);
        if (progressText != null)
            progressText.setVisibility(View.GONE);
        if (downloadButton != null) {
            // resultCode is the ordinal of DonwloadResult. SUCCESS hides the button; any other
            // code shows it again for a retry. The listener is only told while the button view is
            // still reachable.
            if (resultCode == DownloadChatMediaTask.DonwloadResult.SUCCESS.ordinal()) {
                downloadButton.setVisibility(View.GONE);
                if (listerner != null)
                    listerner.postDownloadSuccess();
            } else {
                downloadButton.setVisibility(View.VISIBLE);
                if (listerner != null)
                    listerner.postDownloadFail();
            }
        }

        // CANCELLED gets the cancelled toast, and every other failure gets the generic one. The
        // toast needs the progress container for a Context.
        if (resultCode != DownloadChatMediaTask.DonwloadResult.SUCCESS.ordinal()) {
            View view = mProgressContainer.get();
            if (view != null) {
                Toast.makeText(view.getContext(), resultCode == DownloadChatMediaTask.DonwloadResult.CANCELLED.ordinal() ? R.string.chat_media_download_cancelled :  R.string.chat_media_unable_download, Toast.LENGTH_SHORT).show();
            }
        }

    }
}
