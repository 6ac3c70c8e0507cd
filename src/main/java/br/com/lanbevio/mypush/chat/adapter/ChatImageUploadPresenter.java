/*
 * Mirrors the download presenter for sending a chat message's media. It listens on
 * ChatMediaManager under the message's local URI, makes the upload button start an upload and the
 * progress container cancel it, and switches visibility as onStart, onProgress and onResult
 * arrive. Views are held weakly and skipped once collected. No external listener is notified.
 */
package br.com.lanbevio.mypush.chat.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;

import com.dorrotro.android.data.extension.file.ChatMediaManager;
import com.dorrotro.android.data.extension.file.UploadResult;
import com.dorrotro.android.data.message.MessageItem;

import java.lang.ref.WeakReference;

public class ChatImageUploadPresenter implements ChatMediaManager.ChatMediaLoadListener{

    /**
     * Weak references let the views be collected while ChatMediaManager still holds this listener.
     */
    private WeakReference<View> mProgressContainer, mUploadButton;
    private WeakReference<TextView> mProgressText;
    private MessageItem mMessage;

    /**
     * Both handlers read mMessage when clicked, so they act on whichever message is bound at that
     * moment. An empty local URI means nothing to upload or cancel.
     */
    public ChatImageUploadPresenter(MessageItem messageItem, View progreesContainer, TextView progressText, View uploadButton) {

        mProgressContainer = new WeakReference<View>(progreesContainer);
        mProgressText = new WeakReference<TextView>(progressText);
        mUploadButton = new WeakReference<View>(uploadButton);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mMessage.getLocalUri()))
                    ChatMediaManager.getInstance().requestToUpload(mMessage);
            }
        });
        progreesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = mMessage.getLocalUri();
                if (!TextUtils.isEmpty(url) && ChatMediaManager.getInstance().isUploading(url))
                    ChatMediaManager.getInstance().cancelUpload(url);
            }
        });
        setMessageItem(messageItem);

    }

    /**
     * Binding the same instance again returns at once, keeping the current registration and view
     * state. Otherwise the listener moves from the old local URI to the new one. An active upload
     * shows progress; an idle message shows the upload button; null hides both.
     */
    public void setMessageItem(MessageItem message) {
        if (mMessage == message)
            return;
        if (mMessage != null && !TextUtils.isEmpty(mMessage.getLocalUri()))
            ChatMediaManager.getInstance().removeListener(mMessage.getLocalUri(), this);

        mMessage = message;
        if (mMessage != null)
            ChatMediaManager.getInstance().registerListener(mMessage.getLocalUri(), this);

        View progressContainer = mProgressContainer.get();
        TextView progressText = mProgressText.get();
        View uploadButton = mUploadButton.get();
        boolean isUploading = message != null && ChatMediaManager.getInstance().isUploading(message.getLocalUri());
        if (progressContainer != null)
            progressContainer.setVisibility(isUploading && message != null ? View.VISIBLE : View.GONE);
        if (progressText != null)
            progressText.setVisibility(View.GONE);
        if (uploadButton != null)
            uploadButton.setVisibility(isUploading || message == null  ? View.GONE : View.VISIBLE);
    }

    /**
     * An upload has begun: progress is shown, and the button is hidden so it cannot be pressed
     * twice.
     */
    @Override
    public void onStart() {
        View progressContainer = mProgressContainer.get();
        TextView progressText = mProgressText.get();
        View uploadButton = mUploadButton.get();
        if (progressContainer != null)
            progressContainer.setVisibility(View.VISIBLE);
        if (progressText != null)
            progressText.setVisibility(View.GONE);
        if (uploadButton != null)
            uploadButton.setVisibility(View.GONE);
    }

    @Override
    public void onProgress(int progress) {
        View progressContainer = mProgressContainer.get();
        TextView progressText = mProgressText.get();
        View uploadButton = mUploadButton.get();
        if (progressContainer != null)
            progressContainer.setVisibility(View.VISIBLE);
        if (progressText != null) {
            progressText.setText(progress + "%");
            progressText.setVisibility(View.GONE);
        }
        if (uploadButton != null)
            uploadButton.setVisibility(View.GONE);
    }

    @Override
    public void onResult(int resultCode) {
        View progressContainer = mProgressContainer.get();
        TextView progressText = mProgressText.get();
        View uploadButton = mUploadButton.get();
        if (progressContainer != null)
            progressContainer.setVisibility(View.GONE);
        if (progressText != null)
            progressText.setVisibility(View.GONE);
        // resultCode is the ordinal of UploadResult.UploadResultCode. SUCCESS hides the button,
        // and any other code shows it again for a retry.
        if (uploadButton != null)
            uploadButton.setVisibility(resultCode == UploadResult.UploadResultCode.SUCCESS.ordinal() ? View.GONE : View.VISIBLE);

        // CANCELLED shows the cancelled toast, and any other failure shows the generic one.
        if (resultCode != UploadResult.UploadResultCode.SUCCESS.ordinal()) {
            View view = mProgressContainer.get();
            if (view != null) {
                Toast.makeText(view.getContext(), resultCode == UploadResult.UploadResultCode.CANCELLED.ordinal() ? R.string.chat_media_upload_canceled : R.string.chat_media_unable_upload, Toast.LENGTH_SHORT).show();
            }
        }
    }


}
