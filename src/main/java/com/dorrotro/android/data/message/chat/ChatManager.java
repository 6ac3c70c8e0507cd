/*
 * Keeps in memory the unsent draft text and its selection for each chat, keyed by account and user
 * joined with a newline. Callers save with setTyped, and the getters read back the latest save. A
 * chat with nothing saved reads as an empty text with selection 0 to 0. Nothing here is persisted,
 * and the map has no synchronization.
 */
package com.dorrotro.android.data.message.chat;

import com.dorrotro.android.data.SettingsManager;

import java.util.HashMap;
import java.util.Map;

/**
 * What the user has typed but not sent in each chat, with its selection.
 */
public class ChatManager {

    private static final ChatManager instance = new ChatManager();

    private final Map<String, Typed> typed = new HashMap<String, Typed>();

    public static ChatManager getInstance() {
        return instance;
    }

    private ChatManager() {
    }

    private static class Typed {
        final String text;
        final int selectionStart;
        final int selectionEnd;

        Typed(String text, int selectionStart, int selectionEnd) {
            this.text = text;
            this.selectionStart = selectionStart;
            this.selectionEnd = selectionEnd;
        }
    }

    private Typed get(String account, String user) {
        // The newline separator keeps pairs such as "a"+"bc" and "ab"+"c" on different keys.
        Typed result = typed.get(account + "\n" + user);
        // A fresh empty draft is returned but not stored, so an unsaved chat stays out of the map.
        return result == null ? new Typed("", 0, 0) : result;
    }

    public void setTyped(String account, String user, String text, int selectionStart, int selectionEnd) {
        typed.put(account + "\n" + user, new Typed(text, selectionStart, selectionEnd));
    }

    public String getTypedMessage(String account, String user) {
        return get(account, user).text;
    }

    public int getSelectionStart(String account, String user) {
        return get(account, user).selectionStart;
    }

    public int getSelectionEnd(String account, String user) {
        return get(account, user).selectionEnd;
    }

    /**
     * Whether notifications of the chat may show its messages' text.
     */
    public boolean isShowText(String account, String user) {
        // Reads one global setting; the account and user are ignored, so every chat gets the same
        // answer.
        return SettingsManager.chatsShowText();
    }
}
