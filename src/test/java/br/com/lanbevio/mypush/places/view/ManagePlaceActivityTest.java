/*
 * Robolectric tests of the place edit and create screen against LocalBackend on localhost.
 * FoundAddress shadows Geocoder so address lookups return one fixed São Paulo address and record
 * whether any lookup ran on the main thread. Edit tests share openForEdit, which answers the
 * categories-and-services and place requests and waits until the loaded name fills the title
 * field. They then press save and inspect the JSON body of the update request, or the toast and
 * finishing state. The create test goes through MapsActivity and feeds its result back to the edit
 * screen.
 */
package br.com.lanbevio.mypush.places.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.maps.MapsActivity;
import br.com.lanbevio.mypush.testing.LocalBackend;

/**
 * The shadow applies to every test in this class, so no test here reaches a real geocoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagePlaceActivityTest.FoundAddress.class)
public class ManagePlaceActivityTest {

    /** The geocoding service (a hosted one) finds one complete address, by name or by point. */
    @Implements(Geocoder.class)
    public static class FoundAddress {
        /** Set once a lookup runs on the main thread, where it holds the screen up. */
        public static volatile boolean onMainThread;

        /**
         * Reporting a geocoder as present lets any code that checks isPresent go on to the lookup
         * methods below.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            return address();
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return address();
        }

        private static List<Address> address() {
            // The OR keeps the flag set once any lookup has run on the main thread; only the map
            // test resets it, just before opening the map.
            onMainThread |= Looper.myLooper() == Looper.getMainLooper();
            Address address = new Address(Locale.getDefault());
            // The map test expects the fields filled from this address: CEP 01000-000, address
            // "Rua A, 10", city, state and country. No neighborhood-like field is set, and that
            // test expects the neighborhood field left editable.
            address.setAddressLine(0, "Rua A, 10 - São Paulo");
            address.setThoroughfare("Rua A");
            address.setSubThoroughfare("10");
            address.setPostalCode("01000-000");
            address.setLocality("São Paulo");
            address.setAdminArea("SP");
            address.setCountryName("Brasil");
            address.setLatitude(-23.5);
            address.setLongitude(-46.6);
            return Collections.singletonList(address);
        }
    }

    /**
     * Stores a user with id 7, which matches the ownerId in the place answer that openForEdit
     * serves.
     */
    private static void logIn() {
        UserEntity user = UserDbHelper.createOrUpdateCredentials("ana", "secret", "token-1");
        user.setId(7);
        UserDbHelper.createOrUpdate(user);
    }

    /** The edit screen as the place's own screen opens it, once the place has been loaded into it. */
    private static ManagePlaceActivity openForEdit(LocalBackend backend, String servicesValues) throws Exception {
        // Two categories, Bares (id 1) and Padarias (id 2), and one service, wi-fi (id 10), with
        // one parameter, Senha (id 100). Because the place's category is id 2, the spinner must
        // select position 1.
        backend.answer("GET", "/places/categoriesandservices", 200, "{\"categories\":[{\"id\":1,\"name\":\"Bares\"},"
                + "{\"id\":2,\"name\":\"Padarias\"}],\"services\":[{\"id\":10,\"name\":\"wi-fi\",\"parameters\":[{\"id\":100,\"name\":\"Senha\"}]}]}");
        // servicesValues is pasted as raw JSON, so callers pass a JSON array such as "[]". The
        // custom service "café" is expected back in the saved body.
        backend.answer("GET", "/places/42", 200, "{\"place\":{\"id\":42,\"ownerId\":7,\"name\":\"Padaria\",\"description\":\"Pães\","
                + "\"category\":{\"id\":2,\"name\":\"Padarias\"},\"address\":\"Rua A, 10\",\"neighborhood\":\"Centro\",\"cep\":\"01000-000\","
                + "\"city\":\"São Paulo\",\"state\":\"SP\",\"country\":\"Brasil\",\"latitude\":\"-23.5\",\"longitude\":\"-46.6\"},"
                + "\"servicesValues\":" + servicesValues + ",\"customServices\":[{\"name\":\"café\"}]}");
        Intent intent = ManagePlaceActivity.getIntentToEditPlace(RuntimeEnvironment.getApplication(), 42);
        ManagePlaceActivity activity = Robolectric.buildActivity(ManagePlaceActivity.class, intent).setup().get();
        EditText title = (EditText) activity.findViewById(R.id.place_title);
        // The place arrives over HTTP on another thread, so waiting for the title is what marks
        // the load as done.
        LocalBackend.await(() -> "Padaria".equals(title.getText().toString()));
        return activity;
    }

    @Test
    public void editsAPlaceChoosingAServiceWithItsParameter() throws Exception {
        logIn();
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("POST", "/places/update", 200, "{\"id\":42,\"name\":\"Padaria Nova\"}");
            ManagePlaceActivity activity = openForEdit(backend, "[]");
            EditText title = (EditText) activity.findViewById(R.id.place_title);
            assertEquals(1, ((Spinner) activity.findViewById(R.id.placeCategory)).getSelectedItemPosition());

            // The first row of the services chooser is wi-fi, the only service served.
            CheckBox wifi = (CheckBox) ((LinearLayout) activity.findViewById(R.id.servicesChooser)).getChildAt(0).findViewById(R.id.serviceSelection);
            wifi.performClick();
            // Checking a service that has parameters opens a dialog; its text field takes the
            // value for Senha.
            AlertDialog parameters = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ((EditText) parameters.findViewById(R.id.editText1)).setText("pao123");
            parameters.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Lets the dialog's positive-button handling finish before the form is edited and
            // saved.
            shadowOf(Looper.getMainLooper()).idle();

            title.setText("Padaria Nova");
            activity.findViewById(R.id.button_do_action).performClick();
            LocalBackend.await(() -> backend.last("POST", "/places/update") != null);
            JSONObject body = new JSONObject(backend.last("POST", "/places/update").body);
            // Expected body: place id 42, the new name, categoryId 2 from the spinner, wi-fi as
            // serviceId 10, its value keyed by the parameter id "100", and the custom service
            // carried over from the load.
            assertEquals(42, body.getJSONObject("place").getLong("id"));
            assertEquals("Padaria Nova", body.getJSONObject("place").getString("name"));
            assertEquals(2, body.getJSONObject("place").getInt("categoryId"));
            assertEquals(10, body.getJSONArray("services").getJSONObject(0).getLong("serviceId"));
            assertEquals("pao123", body.getJSONArray("services").getJSONObject(0).getJSONObject("parameters").getString("100"));
            assertEquals("café", body.getJSONArray("servicescustom").getJSONObject(0).getString("name"));
            // After a successful update the screen closes and shows the success toast.
            LocalBackend.await(activity::isFinishing);
            assertEquals(activity.getString(R.string.update_place_success), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aSaveLeavingAServiceAsItWasSendsItsSavedParameter() throws Exception {
        logIn();
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("POST", "/places/update", 200, "{\"id\":42,\"name\":\"Padaria\"}");
            // The saved service is given only by names, "wi-fi" and "Senha". The save must turn
            // them into serviceId 10 and parameter key "100" using the catalogue served by
            // openForEdit.
            ManagePlaceActivity activity = openForEdit(backend, "[{\"name\":\"wi-fi\",\"parameters\":[{\"name\":\"Senha\",\"value\":\"pao123\"}]}]");

            activity.findViewById(R.id.button_do_action).performClick();
            LocalBackend.await(() -> backend.last("POST", "/places/update") != null);
            JSONObject service = new JSONObject(backend.last("POST", "/places/update").body).getJSONArray("services").getJSONObject(0);
            assertEquals(10, service.getLong("serviceId"));
            assertEquals("pao123", service.getJSONObject("parameters").getString("100"));
        }
    }

    @Test
    public void aNameTakenByAnotherPlaceIsReportedAndTheFormStays() throws Exception {
        logIn();
        try (LocalBackend backend = new LocalBackend()) {
            // A 400 answer carrying PLACE_ALREADY_EXISTS must produce the invalid-name toast, and
            // the activity must not finish.
            backend.answer("POST", "/places/update", 400, "{\"auth_status\":\"PLACE_ALREADY_EXISTS\"}");
            ManagePlaceActivity activity = openForEdit(backend, "[]");

            activity.findViewById(R.id.button_do_action).performClick();
            LocalBackend.await(() -> activity.getString(R.string.create_place_error_invalid_name).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void aPointPickedOnTheMapFillsTheAddressOfANewPlace() throws Exception {
        logIn();
        try (LocalBackend backend = new LocalBackend()) {
            // Creating a place only needs the category list; no place request is answered.
            backend.answer("GET", "/places/categoriesandservices", 200, "{\"categories\":[{\"id\":1,\"name\":\"Bares\"}],\"services\":[]}");
            ManagePlaceActivity activity = Robolectric.buildActivity(ManagePlaceActivity.class,
                    ManagePlaceActivity.getIntentForCreate(Robolectric.buildActivity(Activity.class).get())).setup().get();

            // The location button must start MapsActivity; Robolectric records that start, and the
            // test builds the map itself from the recorded intent.
            activity.findViewById(R.id.getlocationGetter).performClick();
            Intent pick = shadowOf(activity).getNextStartedActivity();
            assertEquals(MapsActivity.class.getName(), pick.getComponent().getClassName());
            // Cleared so that only lookups made from here on count.
            FoundAddress.onMainThread = false;
            MapsActivity map = Robolectric.buildActivity(MapsActivity.class, pick).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            map.onMapClick(new LatLng(-23.5, -46.6));
            // The user confirms the point once its address has come.
            LocalBackend.await(() -> {
                map.findViewById(R.id.btnRequest).performClick();
                return map.isFinishing();
            });
            // No geocoder lookup ran on the main thread during the map flow.
            assertFalse(FoundAddress.onMainThread);
            // Hands the map's result code and intent back to the edit screen, as the system would
            // on return.
            shadowOf(activity).receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

            assertEquals("01000-000", ((EditText) activity.findViewById(R.id.placeCep)).getText().toString());
            assertEquals("Rua A, 10", ((EditText) activity.findViewById(R.id.placeAddress)).getText().toString());
            EditText city = (EditText) activity.findViewById(R.id.placeCity);
            assertEquals("São Paulo", city.getText().toString());
            // The geocoded city is filled in and locked, while the neighborhood, which the fake
            // address never sets, stays editable.
            assertFalse(city.isEnabled());
            assertEquals("SP", ((EditText) activity.findViewById(R.id.placeState)).getText().toString());
            assertEquals("Brasil", ((EditText) activity.findViewById(R.id.placeCountry)).getText().toString());
            assertTrue(((EditText) activity.findViewById(R.id.placeNeighborhood)).isEnabled());
            assertTrue(activity.findViewById(R.id.detailsContent).isShown());
        }
    }

    @Test
    public void aFailedLoadOfTheCategoriesClosesTheEditScreen() throws Exception {
        logIn();
        try (LocalBackend backend = new LocalBackend()) {
            // A 500 answer to the category load is enough; the place request is never answered and
            // would get 404 anyway.
            backend.answer("GET", "/places/categoriesandservices", 500, "{}");
            Intent intent = ManagePlaceActivity.getIntentToEditPlace(RuntimeEnvironment.getApplication(), 42);
            ManagePlaceActivity activity = Robolectric.buildActivity(ManagePlaceActivity.class, intent).setup().get();

            // The edit screen must close by itself and show the loading-error toast.
            LocalBackend.await(activity::isFinishing);
            assertEquals(activity.getString(R.string.place_details_loading_error), ShadowToast.getTextOfLatestToast());
        }
    }
}
