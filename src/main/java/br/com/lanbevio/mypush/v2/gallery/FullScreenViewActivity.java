/*
 * Shows a list of image URLs, passed in the launching Intent, as swipeable full-screen pages that
 * open on a requested index. onCreate reads the "imgsUrl" list and the "currentImage" index, and
 * binds the views through Holder. It then installs the toolbar with an up arrow and hands the URLs
 * to FullScreenImageAdapter on the ViewPager. Pressing the up arrow finishes the activity.
 */
package br.com.lanbevio.mypush.v2.gallery;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.v2.gallery.adapter.FullScreenImageAdapter;

import java.util.ArrayList;

public class FullScreenViewActivity extends ActionBarActivity {

	private Holder holder;
	private ArrayList<String> imagesUrl;
	private FullScreenImageAdapter mAdapter;
	private int current;
	private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_activity_gallery_scroll);

		Intent i = getIntent();
		// The extras bundle must be present, since the "imgsUrl" lookup below is called on it
		// directly.
		Bundle bundle = i.getExtras();

		// Holder has to be built after setContentView because its constructor looks up views in
		// the inflated layout.
		holder = new Holder(this);

		imagesUrl = bundle.getStringArrayList("imgsUrl");
		// When "currentImage" is absent the index defaults to 0, so the pager opens on the first
		// URL.
		current = i.getIntExtra("currentImage", 0);

		if (holder.mToolbar != null) {
			setSupportActionBar(holder.mToolbar);
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		mAdapter = new FullScreenImageAdapter(this, imagesUrl);

		holder.mViewPager.setAdapter(mAdapter);
		// The adapter is set first so that the pager has pages to jump to; for example, current 2
		// opens the third URL in the list.
		holder.mViewPager.setCurrentItem(current);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.img_viewer_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// After finish the id still matches neither later check, so the item also goes on to the
		// superclass handler.
		if (id == android.R.id.home) {
			finish();
		}

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Holder caches the three view lookups once; a field stays null if its id is not in the
	 * layout, which is why mToolbar is checked before use.
	 */
	private class Holder {
		
		public final LinearLayout mLinearLayout;
		public final ViewPager mViewPager;
		public final Toolbar mToolbar;
		
		
		public Holder(FullScreenViewActivity activity) {
			mLinearLayout = (LinearLayout)activity.findViewById(R.id.fullscreenGalleryLinearLayout);
			mViewPager = (ViewPager)activity.findViewById(R.id.pagerGallery);
			mToolbar = (Toolbar)activity.findViewById(R.id.toolbar_img);
		}
	}
}
