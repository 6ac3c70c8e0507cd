/*
 * Opens the web page view on the about address, which is picked by the device language.
 */
package br.com.lanbevio.mypush.v2.settings.view;

import android.content.Context;
import android.content.Intent;

import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.generic.view.PushWebView;

/**
 * The "about" page that the backend serves in the device's language.
 */
public class AboutActivity extends PushWebView {

    public static Intent getActivityIntent(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        // Only the language code of the current locale is passed, for example "pt" for pt_BR, so
        // regional variants of a language get the same address.
        intent.putExtra(EXTRA_URL, MyPushServicesHelper.getGlobalResourcesAboutUrl(
                context.getResources().getConfiguration().locale.getLanguage()));
        return intent;
    }
}
