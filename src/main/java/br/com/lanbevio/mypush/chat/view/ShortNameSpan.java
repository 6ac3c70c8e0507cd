/*
 * A clickable text span that, when tapped, opens ShortNameActivity and passes the stored short
 * name under the "shortName" extra.
 */
package br.com.lanbevio.mypush.chat.view;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import br.com.lanbevio.mypush.channel.view.ShortNameActivity;

/**
 * Shortcut representation.
 */
public class ShortNameSpan extends ClickableSpan {

    /**
     * Held for the span's lifetime and used to start the activity on click.
     */
    private Context context;

    private String shortName;

    public ShortNameSpan(Context context, final String shortName) {
        super();
        this.context = context;
        this.shortName = shortName;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(context, ShortNameActivity.class);
        intent.putExtra("shortName", shortName);
        context.startActivity(intent);
    }
}
