/*
 * Handles VIEW intents for web and "nearme" links once a user is stored; otherwise it opens
 * MainActivity with a login-required toast. A URI containing "browser" is reopened in a browser
 * app. Profile, place and channel links start MyPushMainActivity followed by the target screen, so
 * Back returns to the main screen. Unrecognised links go through showInterceptError, which opens
 * the main screen with an error toast.
 */
package br.com.lanbevio.mypush;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.channel.view.ChannelTimeLineView;
import br.com.lanbevio.mypush.profile.view.ProfileExhibitionActivity;
import br.com.lanbevio.mypush.v2.account.view.MainActivity;
import br.com.lanbevio.mypush.v2.place.view.PlaceActivity;
import br.com.lanbevio.mypush.v2.place.view.PlaceDetailsActivity;

import java.util.List;

public class InterceptFilterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String action = intent.getAction();

        if (UserDbHelper.getUser() == null) {
            Intent loginIntent = new Intent(this, MainActivity.class);
            startActivity(loginIntent);
            Toast.makeText(this, getString(R.string.login_mandatory), Toast.LENGTH_LONG).show();

            finish();
        } else if (Intent.ACTION_VIEW.equals(action)) {
            String host = intent.getData().getHost();
            List<String> segments = intent.getData().getPathSegments();

            Uri uri = intent.getData();
            String uriString = uri.toString();

            if (uriString.toLowerCase().contains("browser")) {
                if (!uriString.startsWith("http://") && !uriString.startsWith("https://")) {
                    uriString = "http://" + uriString;
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                // The selector limits resolution to apps in the browser category, so this app does
                // not catch the link again.
                browserIntent.setSelector(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER));
                startActivity(browserIntent);
                finish();

            } else if (segments != null && segments.size() > 0) {
                if (host.equals("web.app.example")) {
                    // Requires "/users/<name>" with a non-empty name. The name is lowercased
                    // before it goes into the "userName" extra.
                    if (segments.get(0).equals("users") && segments.size() > 1 && segments.get(1) != null && segments.get(1).length() > 0) {

                        // Profile View
                        Intent mainIntent = new Intent(this, MyPushMainActivity.class);
                        Intent profileIntent = new Intent(this, ProfileExhibitionActivity.class);

                        Bundle extras = new Bundle();
                        extras.putString("userName", segments.get(1).toLowerCase().toString());
                        profileIntent.putExtras(extras);

                        Intent []intentList = new Intent []{mainIntent, profileIntent};
                        startActivities(intentList);
                        finish();

                    } else if (segments.get(0).equals("places") && segments.size() > 1 && segments.get(1) != null
                            && segments.get(1).length() > 0) {

                        // Place Details
                        Intent mainIntent = new Intent(this, MyPushMainActivity.class);
                        Intent placeIntent = new Intent(this, PlaceDetailsActivity.class);

                        Bundle extras = new Bundle();
                        try {
                            // The place id must parse as a long. "/places/42" yields 42, while
                            // "/places/abc" goes to the error screen and returns without reaching
                            // startActivities.
                            extras.putLong(PlaceActivity.PLACE_ID_EXTRA, Long.parseLong(segments.get(1)));
                        } catch (NumberFormatException e) {
                            showInterceptError();
                            return;
                        }
                        placeIntent.putExtras(extras);

                        Intent []intentList = new Intent []{mainIntent, placeIntent};
                        startActivities(intentList);
                        finish();

                    } else if (segments.size() == 1) {

                        // Channel Details
                        Intent mainIntent = new Intent(this, MyPushMainActivity.class);
                        Intent channelIntent = new Intent(this, ChannelTimeLineView.class);

                        Bundle extras = new Bundle();
                        extras.putString("idChannel", segments.get(0));
                        channelIntent.putExtras(extras);

                        Intent []intentList = new Intent []{mainIntent, channelIntent};
                        startActivities(intentList);
                        finish();

                    } else {
                        showInterceptError();
                    }

                } else if (host.equals("nearme.app.example")) {

                    // Paths starting with "places", or "search" with exactly three segments, only
                    // close this activity and start nothing. Any other path shows the error.
                    if (!segments.get(0).equals("places") &&
                            !(segments.get(0).equals("search") && segments.size() == 3)) {
                        showInterceptError();
                    } else {
                        finish();
                    }
                } else {
                    showInterceptError();
                }
            }
        }

    }

	/**
	 * Starts the main screen as a one-element activity array, then shows the intercept error toast
	 * and finishes.
	 */
	public void showInterceptError() {
        Intent mainIntent = new Intent(this, MyPushMainActivity.class);
        Intent []intentList = new Intent []{mainIntent};
        startActivities(intentList);
        Toast.makeText(this, getString(R.string.intercept_error), Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.intercept_filter, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
