/*
 * Makes a WebView the whole content, with JavaScript on, and loads the URL from the intent; a
 * missing URL leaves a blank page. Back steps through the WebView's history before leaving the
 * activity, while the up button finishes at once. The optional menu item hands the page currently
 * shown, not the original URL, to an app chooser.
 */
package br.com.lanbevio.mypush.v2.generic.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.lanbevio.mypush.R;

/**
 * Shows the page of the "url" extra in a WebView; links open inside it. With "showMenuItems" the
 * action bar offers to open the page in another app.
 */
public class PushWebView extends AppCompatActivity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_SHOW_MENU_ITEMS = "showMenuItems";

    /**
     * Menu.FIRST is 1, so this id cannot clash with android.R.id.home.
     */
    private static final int MENU_OPEN_IN_BROWSER = Menu.FIRST;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links load inside this WebView instead of opening an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getIntent().getBooleanExtra(EXTRA_SHOW_MENU_ITEMS, false)) {
            menu.add(Menu.NONE, MENU_OPEN_IN_BROWSER, Menu.NONE, R.string.complete_with);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // webView.getUrl is null before any page loads, and the item then falls through to the
        // default handling.
        if (item.getItemId() == MENU_OPEN_IN_BROWSER && webView.getUrl() != null) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl()));
            startActivity(Intent.createChooser(browserIntent, getString(R.string.complete_with)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
