/*
 * Lets the user pick one channel category from a list fetched with
 * MyPushServicesHelper.getChannelCategory and returns it to the calling activity. onCreate reads
 * an optional preselected id, then the response handler turns the flat category list into a
 * sectioned one by inserting a header entry whenever the first letter changes, flagging the entry
 * whose id matches. The save menu item returns the first flagged entry's id and name with
 * RESULT_OK, or RESULT_CANCELED if none is flagged; a load error shows a toast and closes the
 * screen.
 */
package br.com.lanbevio.mypush.v2.channel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.v2.channel.adapter.ChannelCategoriesAdapter;
import br.com.lanbevio.mypush.v2.channel.dto.ChannelCategoryDto;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.generic.view.MyPushGenericActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class ChannelCategoryActivity extends MyPushGenericActivity {

    private List<ChannelCategoryDto> mCategoryList;
    private ChannelCategoriesAdapter mAdapter;
    private PinnedSectionListView mList;
    private Context mContext;
    private RelativeLayout mPreloader;
    /**
     * Intent extra key carrying the preselected category id as a string; getIntentToCreate adds it
     * only for a non-null id.
     */
    public static String CATEGORY_SELECTED = "CATEGORY_SELECTED";
    private Boolean mHasSelected = false;
    private Long mSelectedId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_channel_category);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.create_channel_categories);

        Intent intent = getIntent();

        if (intent.hasExtra(CATEGORY_SELECTED)) {
            mHasSelected = true;
            // The id arrives as text and is parsed here; a non-numeric value makes Long.parseLong
            // throw.
            mSelectedId = Long.parseLong(intent.getStringExtra(CATEGORY_SELECTED));
        }

        mCategoryList = new ArrayList<>();

        initView();
        getCategories();
    }

    private void initView() {
        mContext = this;
        mList = (PinnedSectionListView) findViewById(R.id.listViewCategory);
        mPreloader = (RelativeLayout) findViewById(R.id.genericProgressBar);
    }

    private void getCategories() {

        mPreloader.setVisibility(View.VISIBLE);

        MyPushServicesHelper.getChannelCategory(new Response.Listener<List<ChannelCategoryDto>>() {
            @Override
            public void onResponse(List<ChannelCategoryDto> response) {

                // With an empty response nothing is added, no adapter is set and the preloader
                // stays visible.
                if (response.size() != 0) {

                    //Adds the first header
                    ChannelCategoryDto header = new ChannelCategoryDto();
                    // Each header shows the uppercased first letter of its section; a category
                    // with an empty name makes charAt(0) throw.
                    header.name = String.valueOf(response.get(0).name.charAt(0)).toUpperCase();

                    // type 0 marks a section header
                    header.type = 0;
                    mCategoryList.add(header);

                    Character sectionLetter = response.get(0).name.charAt(0);
                    int count = 0;

                    while (count < response.size()) {

                        // Names are grouped only while consecutive, so the response must be
                        // ordered by first letter; a letter that reappears later gets a second
                        // header. The comparison uses the raw character, so 'a' and 'A' start
                        // separate sections even though both headers read 'A'.
                        if (response.get(count).name.charAt(0) == sectionLetter) {

                            if(mHasSelected){
                                // Marks the entry matching the preselected id so that it starts
                                // out flagged in the list.
                                if(mSelectedId.equals(response.get(count).id)){
                                    response.get(count).selected = true;
                                }
                            }

                            mCategoryList.add(response.get(count));
                            count++;
                        } else {

                            // On a new letter a header is added without advancing count, so the
                            // same item is checked again and then matches. Example: Arte, Auto,
                            // Bola gives A, Arte, Auto, B, Bola.
                            sectionLetter = response.get(count).name.charAt(0);

                            //Adds the new header
                            header = new ChannelCategoryDto();
                            header.name = String.valueOf(response.get(count).name.charAt(0)).toUpperCase();
                            header.type = 0;
                            mCategoryList.add(header);
                        }

                    }

                    setAdapter();
                    mPreloader.setVisibility(View.GONE);
                }
            }
        }, new AuthErrorListener() {
            @Override
            public void onAuthErrorResponse(VolleyError error) {
                mPreloader.setVisibility(View.GONE);
                Toast.makeText(mContext,getResources().getText(R.string.select_category_error), Toast.LENGTH_SHORT).show();
                // A failed load closes the screen instead of leaving an empty picker; with no
                // result set, the caller receives a canceled result.
                finish();
            }
        }, this);
    }

    private void setAdapter() {
        mAdapter = new ChannelCategoriesAdapter(mContext, mCategoryList);
        mList.setAdapter(mAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.v2_menu_select_category, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_category_save:
                Intent data = new Intent();
                ChannelCategoryDto category = getCategorySelected();

                if (category != null) {
                    // The caller reads the choice back under these ChannelCreateActivity keys.
                    data.putExtra(ChannelCreateActivity.CATEGORY_ID, category.id);
                    data.putExtra(ChannelCreateActivity.CATEGORY_NAME, category.name);
                    setResult(RESULT_OK, data);
                } else {
                    setResult(RESULT_CANCELED);
                }

                // The screen closes after save whether or not a category was chosen.
                finish();
        }

        return true;
    }

    /**
     * Scans headers and categories in list order and returns the first entry with selected set, or
     * null.
     */
    private ChannelCategoryDto getCategorySelected() {

        for (ChannelCategoryDto category : mCategoryList) {
            if (category.selected) {
                return category;
            }
        }
        return null;
    }

    public static Intent getIntentToCreate(Context context, String mCategoryId) {
        Intent intent = new Intent(context, ChannelCategoryActivity.class);
        if (mCategoryId != null) {
            intent.putExtra(CATEGORY_SELECTED, mCategoryId);
        }
        return intent;
    }


}
