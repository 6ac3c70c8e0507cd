/*
 * Wraps the splash pager so v2 account code can register listeners of this package's type. Each
 * registration adds an adapter listener to the parent pager, and that adapter forwards both
 * callbacks.
 */
package br.com.lanbevio.mypush.v2.account.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The splash Pager as the v2 account screens name it; it hands its events to this package's
 * OnPageChangeListener.
 */
public class Pager extends br.com.lanbevio.mypush.splash.Pager {

    public Pager(Context context) {
        super(context);
    }

    public Pager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnPageChangeListener(final OnPageChangeListener listener) {
        // Forwarding passes Pager.this rather than the pager argument, so the listener receives
        // this subclass. The parent pager holds the adapter, not the listener itself.
        addOnPageChangeListener(new br.com.lanbevio.mypush.splash.OnPageChangeListener() {
            @Override
            public void onPageCountChange(br.com.lanbevio.mypush.splash.Pager pager) {
                listener.onPageCountChange(Pager.this);
            }

            @Override
            public void onPageChange(br.com.lanbevio.mypush.splash.Pager pager) {
                listener.onPageChange(Pager.this);
            }
        });
    }
}
