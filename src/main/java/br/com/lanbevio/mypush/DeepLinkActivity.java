/*
 * Routes an incoming deep link for a signed-in user. getAction sorts the URI into push, place,
 * channel or other, and getNextIntentData takes its last path piece as the id. The matching
 * MyPushServicesHelper call fetches the item and opens its screen, or onApiError shows a not-found
 * toast. Other links go to a system chooser, and a signed-out user is sent to the main tabbed
 * screen. For the three fetched types this activity finishes only inside the callbacks.
 */
package br.com.lanbevio.mypush;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.places.model.PlaceResponse;
import br.com.lanbevio.mypush.v2.channel.dto.ChannelEntityDto;
import br.com.lanbevio.mypush.v2.channel.view.ChannelActivity;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.feed.dto.PushEntityDto;
import br.com.lanbevio.mypush.v2.feed.view.PushDetailActivity;
import br.com.lanbevio.mypush.v2.main.view.MyPushMainTabbedActivity;
import br.com.lanbevio.mypush.v2.place.view.PlaceActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeepLinkActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (UserDbHelper.getUser() != null) {
            // Load Action Intent, Action and Data
            Intent intent = getIntent();
            String action = intent.getAction();
            Uri data = intent.getData();

            // Test some actions
            TYPE actionType = getAction(data);
            String sendData = getNextIntentData(data);
            // Used only in the default branch, to forward the unrecognised link to another app.
            Intent outIntent;

            switch (actionType) {
                case CHANNEL:
                    openChannelActivity(sendData, TYPE.CHANNEL);
                    break;
                case PUSH:
                    openPushActivity(sendData, TYPE.PUSH);
                    break;
                case PLACE:
                    openPlaceActivity(sendData, TYPE.PLACE);
                    break;
                default:
                    outIntent = new Intent(Intent.ACTION_VIEW, data);
                    startActivity(Intent.createChooser(outIntent, getString(R.string.other_deepelink)));
                    finish();
                    break;
            }

            // Logs the action, URI, chosen type and extracted id at error level on every signed-in
            // path.
            Log.e(getClass().getCanonicalName(), String.format("Action: %s || Data: %s || Activity: %s || NextIntentData: %s", action, data.toString(), actionType, sendData));
        } else {
            Toast.makeText(this, "Usuário não logado!", Toast.LENGTH_LONG).show();
            // With no stored user, the link is dropped and the main tabbed screen opens instead.
            Intent outIntent = MyPushMainTabbedActivity.getActivityIntent(this);
            startActivity(outIntent);
            finish();
        }
    }

    private void openPlaceActivity(String sendData, final TYPE type) {
        MyPushServicesHelper.getPlace(sendData, new Response.Listener<PlaceResponse>() {
            @Override
            public void onResponse(PlaceResponse response) {
                // The place name and id come from the server response, not from the link.
                Intent outIntent = PlaceActivity.getActivityIntent(DeepLinkActivity.this, response.getPlace().getName(), response.getPlace().getId());
                startActivity(outIntent);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onApiError(type);
            }
        }, null);
    }

    /**
     * The type is passed in only to choose the word that replaces "{action}" in the not-found
     * message; OTHER leaves it empty.
     */
    private void onApiError(TYPE type) {
        String action = "";
        switch (type){
            case CHANNEL:
                action = "canal";
                break;
            case PUSH:
                action = "push";
                break;
            case PLACE:
                action = "local";
                break;
            default:
                break;
        }

        Toast.makeText(this, getString(R.string.deeplink_not_found).replace("{action}", action), Toast.LENGTH_LONG).show();

        finish();
    }

    private void openPushActivity(String sendData, final TYPE type) {
        MyPushServicesHelper.getPublicPushDetail(sendData, new Response.Listener<PushEntityDto>() {
            @Override
            public void onResponse(PushEntityDto response) {
                Intent outIntent = PushDetailActivity.getActivityIntent(DeepLinkActivity.this, response.getId(), null);
                startActivity(outIntent);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onApiError(type);
            }
        }, null);
    }

    private void openChannelActivity(final String sendData, final TYPE type) {
        MyPushServicesHelper.getChannel(sendData, new Response.Listener<ChannelEntityDto>() {
            @Override
            public void onResponse(ChannelEntityDto response) {
                Intent intent = ChannelActivity.getActivityIntent(DeepLinkActivity.this, response.getName(), response.getId());
                startActivity(intent);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onApiError(type);
            }
        }, null);

    }

    private String getNextIntentData(Uri data) {
        String[] parts = data.toString().split("/");

        return parts[parts.length-1];
    }

    public static TYPE getAction(Uri data){
        // Lowercased first, so the matching ignores case.
        String inputStr = data.toString().toLowerCase();

        Pattern push = Pattern.compile(".*\\/push\\/.*");
        Matcher pushMatch = push.matcher(inputStr);

        Pattern places = Pattern.compile(".*\\/places\\/.*");
        Matcher placesMatch = places.matcher(inputStr);

        // Push is tested before places, so a URI that contains both "/push/" and "/places/" is
        // treated as a push.
        if (pushMatch.matches()){
            return TYPE.PUSH;
        } else if (placesMatch.matches()){
            return TYPE.PLACE;
        } else if (inputStr.split("/").length == 4 && inputStr.contains("app.example")) {
            return TYPE.CHANNEL;
        }

        return TYPE.OTHER;
    }

    public enum TYPE{
        PUSH, PLACE, CHANNEL, OTHER
    }
}
