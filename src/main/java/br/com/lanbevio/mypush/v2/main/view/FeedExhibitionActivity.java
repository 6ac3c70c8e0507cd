/*
 * Activity that shows activity_feed_exhibition and, after setContentView, looks up its feed panel
 * into mFeedHolder, which nothing here reads.
 */
package br.com.lanbevio.mypush.v2.main.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;

import br.com.lanbevio.mypush.R;

public class FeedExhibitionActivity extends AppCompatActivity {

    private RelativeLayout mFeedHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feed_exhibition);

        initView();
    }

    /**
     * Must run after setContentView, since findViewById searches that layout.
     */
    private void initView() {

        mFeedHolder = (RelativeLayout) findViewById(R.id.activityFeedExhibitionFeedPanelRelativeLayout);
    }
}
