package br.com.lanbevio.mypush.v2.chat.adapter;

import android.content.Context;

import br.com.lanbevio.mypush.chat.adapter.RecentChatsAdapterListView;

import com.dorrotro.android.data.message.LastMessageItem;

import java.util.List;

/**
 * The recent chats of the v2 chat tab: the rows of RecentChatsAdapterListView.
 */
public class MainRecentChatsAdapter extends RecentChatsAdapterListView {

    public MainRecentChatsAdapter(Context context, List<LastMessageItem> objects) {
        super(context, objects);
    }
}
