package com.dorrotro.android.data.message;

import android.content.Context;

/**
 * A message that tells of something done in the chat rather than said: subject is a change of
 * the chat's subject.
 */
public enum ChatAction {
    subject;

    /**
     * The line shown for the action: who did it and the text it carries.
     */
    public String getText(Context context, String name, String text) {
        return name + ": " + text;
    }
}
