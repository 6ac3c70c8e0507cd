/*
 * Lets Volley's HurlStack request path run over an OkHttp client: the stack keeps its
 * HttpURLConnection handling and only changes how each connection is opened.
 */
package com.velnenix.tech.instrumentation.cloudconnector;

import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A Volley HurlStack that opens its connections through OkHttp.
 */
public class OkHttpStack extends HurlStack {
    private final OkUrlFactory factory;

    public OkHttpStack(OkHttpClient client) {
        factory = new OkUrlFactory(client);
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        // Each URL is opened through the factory built from the given client.
        return factory.open(url);
    }
}
