/*
 * Shows the details of one channel. onCreate caches the views, shows a progress overlay and calls
 * getChannel, which reads the channel from the launching intent and asks the server for its
 * details. On success the response is stored in mChannelDetails, and fillData fills the text views
 * from mChannel and mChannelDetails, hides the progress and loads the avatar. refreshMapView then
 * plots the channel's places and fixed pushes. On failure the error is logged, a toast is shown
 * and the activity finishes. fillData, removeCircle and the count helpers read both fields, so
 * they may run only after a successful response.
 */
package br.com.lanbevio.mypush.v2.channel.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.channel.model.ChannelDetails;
import br.com.lanbevio.mypush.channel.model.FixedPushesEntity;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.places.model.PlaceEntity;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.channel.dto.ChannelEntityDto;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.generic.view.MyPushGenericActivity;
import br.com.lanbevio.mypush.v2.maps.MapPoint;
import br.com.lanbevio.mypush.v2.maps.MapPointsFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class ChannelDetailsActivity extends MyPushGenericActivity {

    /**
     * Used as the log tag and handed to parseErrorResponse when building the error text.
     */
    public static final String TAG = ChannelDetailsActivity.class.getSimpleName();
    /**
     * Request tag passed to getChannelDetails for this screen's single request.
     */
    public static final String VOLLEY_TAG = "getChannelDetails";
    /**
     * Intent extra key; the caller must store a Gson-serialized ChannelEntityDto string under it,
     * or the screen closes at once.
     */
    public static final String CHANNEL_DETAILS_EXTRA = "CHANNEL_DETAILS_EXTRA";

    /**
     * mChannelDetails is assigned before fillData because fillData and refreshMapView read likes,
     * subscribers, places and fixed pushes from it.
     */
    Response.Listener<ChannelDetails> successListener = new Response.Listener<ChannelDetails>() {
        @Override
        public void onResponse(ChannelDetails response) {
            mChannelDetails = response;
            fillData();
            refreshMapView();
        }
    };

    /**
     * Any failure ends the screen, since nothing can be shown without the details response.
     */
    AuthErrorListener errorListener = new AuthErrorListener() {
        @Override
        public void onAuthErrorResponse(VolleyError error) {
            DebugLog.e(TAG, MyPushServicesHelper.parseErrorResponse(error, TAG));
            Toast.makeText(ChannelDetailsActivity.this, getString(R.string.v2_channel_details_error), Toast.LENGTH_LONG).show();
            ChannelDetailsActivity.this.finish();
        }
    };

    private TextView mName;
    private TextView mLikes;
    private TextView mSubscribed;
    private TextView mDescription;
    private TextView mCategory;
    private TextView mKeywords;
    private TextView mKeywords1;
    private TextView mSite;
    private TextView mCircleContainer;
    private TextView mSite1;
    private TextView mLikesTitle;

    /**
     * Channel parsed from the intent; supplies the id, name, description, category, keywords,
     * site, type and avatar URL.
     */
    private ChannelEntityDto mChannel;
    /**
     * Server response holding the counts, places and fixed pushes; it stays null until
     * successListener runs.
     */
    private ChannelDetails mChannelDetails;

    private ImageView mAvatar;

    private TextView mProfile;
    private LinearLayout mLikesAndSubscribersContainer;
    private LinearLayout mapContainer;
    private MapPointsFragment maps;

    private RelativeLayout mGenericProgressBar;
    private ScrollView mScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.v2_activity_channel_details);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before showProgress, which uses mGenericProgressBar and mScrollView assigned in
        // initViews.
        initViews();

        // Keeps the content hidden until fillData calls showProgress(false).
        showProgress(true);

        getChannel();
    }

    private void getChannel() {

        String serializedChannel = getIntent().getStringExtra(CHANNEL_DETAILS_EXTRA);

        // A null or empty extra finishes the activity and returns, so mChannel.getId() below is
        // never reached with a null mChannel.
        if (serializedChannel != null && serializedChannel.length() > 0){
            mChannel = new Gson().fromJson(serializedChannel, ChannelEntityDto.class);

        }else{
            finish();
            return;
        }

        // The call returns at once; the results arrive later through successListener or
        // errorListener.
        MyPushServicesHelper.getChannelDetails(this, mChannel.getId(), successListener, errorListener, VOLLEY_TAG);
    }


    private void initViews(){

        FragmentManager fragmentManager = getSupportFragmentManager();

        mName = (TextView) findViewById(R.id.name);
        mDescription = (TextView) findViewById(R.id.description);
        mCategory = (TextView) findViewById(R.id.category);
        mKeywords = (TextView) findViewById(R.id.keywords);
        mKeywords1 = (TextView) findViewById(R.id.keywords1);
        mSite = (TextView) findViewById(R.id.site);
        mSite1 = (TextView) findViewById(R.id.site1);
        mLikes = (TextView) findViewById(R.id.likes);
        mSubscribed = (TextView) findViewById(R.id.subscribed);
        mProfile = (TextView) findViewById(R.id.profile);
        mLikesTitle = (TextView) findViewById(R.id.likesTitle);
        mCircleContainer = (TextView) findViewById(R.id.circleContainer);
        mapContainer = (LinearLayout) findViewById(R.id.mapContainer);
        mLikesAndSubscribersContainer = (LinearLayout) findViewById(R.id.likesAndSubscribersContainer);
        mGenericProgressBar = (RelativeLayout) findViewById(R.id.genericProgressBar);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);


        // The map fragment comes from the layout, and refreshMapView later hands it its points.
        maps = (MapPointsFragment) fragmentManager.findFragmentById(R.id.maps);

        final ScrollView mainScrollView = (ScrollView) findViewById(R.id.scrollView);
        ImageView transparentImageView = (ImageView) findViewById(R.id.transparent_image);

        // Returning false on down and move leaves these events unconsumed, so they reach the views
        // beneath the transparent image. Disallowing interception also stops the ScrollView from
        // taking over drags that start there.
        transparentImageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        // Disable touch on transparent view
                        return false;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        mainScrollView.requestDisallowInterceptTouchEvent(false);
                        // On release the ScrollView may intercept again, and the event is
                        // consumed.
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        return false;

                    default:
                        // Other actions are consumed and do not change the intercept request.
                        return true;
                }
            }
        });
    }

    private void fillData(){

        getSupportActionBar().setTitle(getResources().getString(R.string.channel_details).toUpperCase());

        // toUpperCase is called directly, so the name, and below the category and its name, must
        // be non-null.
        mName.setText(mChannel.getName().toUpperCase());

        mDescription.setText(mChannel.getDescription());

        // Category
        mCategory.setText(mChannel.getCategory().getName().toUpperCase());


        // Likes and subscribers circle
        removeCircle();

        // Keywords
        if (mChannel.getKeywords() != null){
            // Rewrites the collection's text form, for example "[news, sport]" becomes "[NEWS,
            // SPORT]", then "[NEWS • SPORT]", and finally "NEWS • SPORT".
            mKeywords.setText(mChannel.getKeywords().toString().toUpperCase().replace(", ", " \u2022 ").replace("[", "").replace("]", ""));
        }else{
            // Without keywords, both keyword views are hidden.
            mKeywords.setVisibility(View.GONE);
            mKeywords1.setVisibility(View.GONE);
        }

        // Site
        if (mChannel.getSite() != null){
            // The underline spans the whole uppercase text. goToSite reads the unmodified site
            // from mChannel, not this text.
            SpannableString spanString = new SpannableString(mChannel.getSite().toUpperCase());
            spanString.setSpan(new UnderlineSpan(), 0,spanString.length(), 0);
            mSite.setText(spanString);
        }else{
            // Without a site, both site views are hidden.
            mSite.setVisibility(View.GONE);
            mSite1.setVisibility(View.GONE);
        }


        // Likes
        mLikes.setText(getLikesCountText());

        //Subscriptions
        mSubscribed.setText(getSubscriptionsCountText());

        // Type
        mProfile.setText(getChannelType());

        // Shows the content once the texts are set. The avatar loads after this point.
        showProgress(false);

        // Avatar
        mAvatar = (ImageView) findViewById(R.id.avatar);
        // Picasso loads the image asynchronously into mAvatar.
        Picasso.with(this).load(mChannel.getAvatarUrl()).into(mAvatar);

        refreshMapView();
    }

    private void removeCircle() {
        // The channel id is kept in a string resource and parsed as a long; a non-numeric value
        // throws NumberFormatException.
        String myPushChannelId = MyPushApplication.getInstance().getString(R.string.mypush_channel_id);
        long mMyPushChannelId = Long.parseLong(myPushChannelId);

        //Remove exibição do circulado caso seja o canal da MYPUSH
        if (mChannel.getId() == mMyPushChannelId){
            mLikesAndSubscribersContainer.setVisibility(View.GONE);
        }else {

            // Both counts zero hides the whole block. A single zero hides that count and
            // mCircleContainer. For example, likes 0 and subscribers 5 hides mLikes and
            // mCircleContainer but keeps mSubscribed.
            if (mChannelDetails.likes == 0 && mChannelDetails.subscribers == 0) {
                mLikesAndSubscribersContainer.setVisibility(View.GONE);
            } else if (mChannelDetails.likes == 0) {
                mLikes.setVisibility(View.GONE);
                mCircleContainer.setVisibility(View.GONE);
            } else if (mChannelDetails.subscribers == 0) {
                mSubscribed.setVisibility(View.GONE);
                mCircleContainer.setVisibility(View.GONE);
            }
        }
    }

    private String getChannelType(){
        // Only CHANNEL_TYPE_PRIVATE gets the private label; every other type value is labelled
        // public.
        return mChannel.getType() == ChannelEntityDto.CHANNEL_TYPE_PRIVATE?getString(R.string.v2_channel_details_private):getString(R.string.v2_channel_details_public);
    }

    /**
     * Zero gives an empty string, and its view is already hidden by removeCircle. A count of 1
     * gives "1 " plus the singular string. Other counts give the number plus the plural string,
     * for example 12 gives "12 " followed by the liked text.
     */
    private String getLikesCountText(){

        /*If the number of likes in that push is is zero*/
        if(mChannelDetails.likes == 0)
        {
            return "";
        }else if (mChannelDetails.likes == 1)
        {
            /*If it contains 1 like in the service*/
            return String.valueOf(mChannelDetails.likes).concat(" ").concat(getString(R.string.v2_channel_details_one_like));
        }else if(mChannelDetails.likes == 1 && mChannel.getLiked())
        {
            /*If you liked this push*/
            return getString(R.string.v2_channel_details_you_liked);
        }else
        {
            /*If you want to show the amount of likes in that service*/
            return String.valueOf(mChannelDetails.likes).concat(" ").concat(getString(R.string.v2_channel_details_liked));
        }
    }

    /**
     * Same rules as getLikesCountText, applied to subscribers. For example, 1 gives "1 " plus the
     * singular subscribed string.
     */
    private String getSubscriptionsCountText(){

        /*If the number of subscribed in that push is is zero*/
        if(mChannelDetails.subscribers == 0)
        {
            return "";
        }else if (mChannelDetails.subscribers == 1)
        {
            /*If it contains 1 people subscribed in the service*/
            return String.valueOf(mChannelDetails.subscribers).concat(" ").concat(getString(R.string.v2_channel_details_one_subscribed));
        }else if(mChannelDetails.subscribers == 1 && mChannel.getSubscribed())
        {
            /*If you subscribed this push*/
            return getString(R.string.v2_channel_details_you_subscribed);
        }else
        {
            /*If you want to show the amount of subscribed in that service*/
            return String.valueOf(mChannelDetails.subscribers).concat(" ").concat(getString(R.string.v2_channel_details_subscribed));
        }
    }

    public void goToSite(View v){
        String url = mChannel.getSite();
        if (!url.toLowerCase().startsWith("http"))
            url = "http://" + url;

        // ACTION_VIEW lets the system pick an app able to open the URL.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Exactly one of the spinner and the scroll view is visible at a time.
     */
    private void showProgress(boolean showProgress) {
        if (showProgress){
            mGenericProgressBar.setVisibility(View.VISIBLE);
            mScrollView.setVisibility(View.GONE);
        } else {
            mGenericProgressBar.setVisibility(View.GONE);
            mScrollView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow behaves like back. Returning true marks every item as handled.
        switch (item.getItemId()) {

            case android.R.id.home:
                this.onBackPressed();
                break;
        }

        return true;
    }

    private void refreshMapView(){
        // Coordinates arrive as strings and go through Double.parseDouble, which throws on null or
        // malformed values.
        List<MapPoint> points = new ArrayList<>();

        if (mChannelDetails.places != null) {
            for(PlaceEntity place : mChannelDetails.places) {
                // A place becomes PlaceWithSac when it has a non-empty attendant user name,
                // otherwise Place; its id is passed along.
                points.add(new MapPoint(Double.parseDouble(place.getLatitude()), Double.parseDouble(place.getLongitude()), place.getId(), !TextUtils.isEmpty(place.getAttendentUserName()) ? MapPoint.PointType.PlaceWithSac : MapPoint.PointType.Place, null));
            }
        }

        if (mChannelDetails.fixedPushes != null) {
            for(FixedPushesEntity push : mChannelDetails.fixedPushes) {
                // Fixed pushes have no id here, so they get -1L. The type reflects hasReceived,
                // and the push's additional values are attached.
                points.add(new MapPoint(Double.parseDouble(push.latitude), Double.parseDouble(push.longitude), -1L, push.hasReceived ? MapPoint.PointType.ReceivedPush : MapPoint.PointType.Push, push.getAditionalValues(this)));
            }
        }

        // With no points, the map container and mLikesTitle are both hidden.
        if(points.size() == 0) {
            mapContainer.setVisibility(View.GONE);
            mLikesTitle.setVisibility(View.GONE);
        }else {
            // The points are set on the fragment before the container is made visible.
            maps.setMapPoints(points);
            mapContainer.setVisibility(View.VISIBLE);
        }
    }
}
