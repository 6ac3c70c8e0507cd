/*
 * Robolectric tests that drive ParameterPushActivity against a LocalBackend, which answers canned
 * HTTP replies by method and path and records each request. Each test first stores a signed-in
 * user with logIn and registers the replies the screen will need. It then opens the screen with
 * the extras a channel passes and waits with LocalBackend.await for views that appear only after
 * the service reply. It fills fields found by hint, clicks, and parses the recorded request body.
 * In the canned service JSON, type 0 leads to a parameters POST, type 2 to a ticket and type 3 to
 * a chat request. The last test instead goes through GenericOpenChannelService for a service that
 * opens a page.
 */
package br.com.lanbevio.mypush.v2.channelservice.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.testing.LocalBackend;
import br.com.lanbevio.mypush.v2.channel.view.ChannelActivity;
import br.com.lanbevio.mypush.v2.generic.view.PushWebView;

@RunWith(RobolectricTestRunner.class)
public class ParameterPushActivityTest {

    /** The signed-in user as the app's login leaves it (credentials, token, then the profile id). */
    private static void logIn() {
        // Credentials are saved first, and the returned entity then gets id 7 and is saved again.
        // That 7 is the userId every request body below is checked against.
        UserEntity user = UserDbHelper.createOrUpdateCredentials("ana", "secret", "token-1");
        user.setId(7);
        user.setFirstName("Ana");
        UserDbHelper.createOrUpdate(user);
    }

    /** The service screen as GenericOpenChannelService opens a non-link service. */
    private static ParameterPushActivity open(long serviceId, String name) {
        // ChannelID is fixed at 5, so every path the screen calls starts with /channels/5. The ids
        // are put as longs, like the 11L and 5L extras built by hand elsewhere.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParameterPushActivity.class)
                .putExtra("ServiceID", serviceId)
                .putExtra("ServiceName", name)
                .putExtra("ChannelID", 5L);
        // setup() takes the Activity through create, start, resume and visible, so loading has
        // already begun when it returns. Views built from the server reply may not exist yet,
        // which is why callers await them.
        return Robolectric.buildActivity(ParameterPushActivity.class, intent).setup().get();
    }

    /**
     * Only the direct children of R.id.parameters are searched, and the first EditText whose hint
     * equals the text wins. String.valueOf turns a null hint into "null" instead of throwing. When
     * nothing matches, the test fails with an AssertionError naming the hint.
     */
    private static EditText field(ParameterPushActivity activity, String hint) {
        LinearLayout parameters = (LinearLayout) activity.findViewById(R.id.parameters);
        for (int i = 0; i < parameters.getChildCount(); i++) {
            if (parameters.getChildAt(i) instanceof EditText
                    && hint.equals(String.valueOf(((EditText) parameters.getChildAt(i)).getHint()))) {
                return (EditText) parameters.getChildAt(i);
            }
        }
        throw new AssertionError("no field " + hint);
    }

    @Test
    public void requestsTheServiceWithItsParametersAndGoesBackToTheChannel() throws Exception {
        logIn();
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("GET", "/channels/5/services/11", 200, "{\"channelName\":\"Clube\",\"service\":{\"id\":11,"
                    + "\"channelId\":5,\"name\":\"Segunda via\",\"description\":\"Boleto\",\"type\":0,"
                    + "\"parameters\":[{\"id\":21,\"name\":\"CPF\"}]}}");
            // The POST path is the service path followed by the user id, 11 then 7. It only gets a
            // reply once logIn has set id 7.
            backend.answer("POST", "/channels/5/services/11/7", 200, "{}");

            ParameterPushActivity activity = open(11, "Segunda via");
            // The parameters layout is awaited because the fields are built from the GET reply,
            // which arrives asynchronously.
            LocalBackend.await(() -> activity.findViewById(R.id.parameters) != null);
            field(activity, "CPF").setText("12345678909");
            activity.findViewById(R.id.requestButton).performClick();

            LocalBackend.await(() -> backend.last("POST", "/channels/5/services/11/7") != null);
            JSONObject body = new JSONObject(backend.last("POST", "/channels/5/services/11/7").body);
            assertEquals(5, body.getLong("channelId"));
            assertEquals(11, body.getLong("serviceId"));
            assertEquals(7, body.getLong("userId"));
            // parametersString is a JSON array carried as a string inside the body, so it is
            // parsed a second time. The field's parameter id 21 comes from the service reply.
            JSONArray parameters = new JSONArray(body.getString("parametersString"));
            assertEquals(21, parameters.getJSONObject(0).getLong("parameterId"));
            assertEquals("12345678909", parameters.getJSONObject(0).getString("value"));

            // Once the request succeeds, the screen finishes and starts ChannelActivity with the
            // channel id under "id", here 5 from the intent.
            LocalBackend.await(activity::isFinishing);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(ChannelActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(5L, next.getLongExtra("id", 0));
        }
    }

    @Test
    public void aTypedValueStaysWhenTheScreenIsRecreated() throws Exception {
        logIn();
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("GET", "/channels/5/services/11", 200, "{\"channelName\":\"Clube\",\"service\":{\"id\":11,"
                    + "\"channelId\":5,\"name\":\"Segunda via\",\"type\":0,\"parameters\":[{\"id\":21,\"name\":\"CPF\"}]}}");
            // The ActivityController is kept rather than the Activity so that recreate can be
            // called. screen.get() is read again after recreate because it then returns the new
            // instance.
            ActivityController<ParameterPushActivity> screen = Robolectric.buildActivity(ParameterPushActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ParameterPushActivity.class)
                            .putExtra("ServiceID", 11L).putExtra("ServiceName", "Segunda via").putExtra("ChannelID", 5L)).setup();
            LocalBackend.await(() -> screen.get().findViewById(R.id.parameters) != null);
            field(screen.get(), "CPF").setText("12345678909");

            // recreate destroys the Activity and builds a new one from its saved state. The new
            // instance's layout is awaited again before the typed CPF is expected back in its
            // field.
            screen.recreate();
            LocalBackend.await(() -> screen.get().findViewById(R.id.parameters) != null);
            assertEquals("12345678909", field(screen.get(), "CPF").getText().toString());
        }
    }

    @Test
    public void opensATicketOfTheChosenType() throws Exception {
        logIn();
        try (LocalBackend backend = new LocalBackend()) {
            // Type 2 describes its form in servicestemplate. The entries described as Título and
            // Descrição become fields with those hints, and the entry carrying
            // servicestemplateparametervalues becomes spinner1.
            backend.answer("GET", "/channels/5/services/12", 200, "{\"channelName\":\"Clube\",\"service\":{\"id\":12,"
                    + "\"channelId\":5,\"name\":\"Ouvidoria\",\"type\":2,\"servicestemplate\":[{\"servicestemplateparameter\":["
                    + "{\"id\":31,\"parametertypeid\":\"0\",\"description\":\"Título\"},"
                    + "{\"id\":32,\"parametertypeid\":\"1\",\"description\":\"Descrição\"},"
                    + "{\"id\":33,\"parametertypeid\":\"7\",\"description\":\"Tipo\",\"servicestemplateparametervalues\":["
                    + "{\"id\":4,\"parametervalue\":\"Reclamação\"}]}]}]}}");
            backend.answer("POST", "/tickets/create", 200, "{}");

            ParameterPushActivity activity = open(12, "Ouvidoria");
            LocalBackend.await(() -> activity.findViewById(R.id.spinner1) != null);
            field(activity, "Título").setText("Buraco na rua");
            field(activity, "Descrição").setText("Rua A, 10");
            ((Spinner) activity.findViewById(R.id.spinner1)).setSelection(1);
            activity.findViewById(R.id.requestButton).performClick();

            LocalBackend.await(() -> backend.last("POST", "/tickets/create") != null);
            JSONObject body = new JSONObject(backend.last("POST", "/tickets/create").body);
            assertEquals(7, body.getLong("userId"));
            assertEquals(4, body.getLong("typeId"));
            assertEquals("Buraco na rua", body.getString("title"));
            assertEquals("Rua A, 10", body.getString("description"));
            // The test sets no status, so statusId 1 comes from the screen itself. channelId and
            // serviceId come from the intent.
            assertEquals(1, body.getLong("statusId"));
            assertEquals(5, body.getLong("channelId"));
            assertEquals(12, body.getLong("serviceId"));

            LocalBackend.await(activity::isFinishing);
            // The ticketSuccess toast is checked only after the screen has finished.
            assertEquals(activity.getString(R.string.ticketSuccess), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aSupportServiceAsksForAChatAndReportsAnAnswerWithNoAttendant() throws Exception {
        logIn();
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("GET", "/channels/5/services/13", 200, "{\"channelName\":\"Clube\",\"service\":{\"id\":13,"
                    + "\"channelId\":5,\"name\":\"Atendimento\",\"type\":3}}");
            backend.answer("POST", "/sac/create", 200, "{}");

            ParameterPushActivity activity = open(13, "Atendimento");
            // Type 3 has no parameters, so the request button is awaited instead of the parameters
            // layout. It is relabelled with request_sac_button, and the schedule button is gone.
            LocalBackend.await(() -> activity.findViewById(R.id.requestButton) != null);
            Button request = (Button) activity.findViewById(R.id.requestButton);
            assertEquals(activity.getString(R.string.request_sac_button), request.getText().toString());
            assertEquals(View.GONE, activity.findViewById(R.id.scheduleButton).getVisibility());
            request.performClick();

            LocalBackend.await(() -> backend.last("POST", "/sac/create") != null);
            JSONObject body = new JSONObject(backend.last("POST", "/sac/create").body);
            assertEquals(5, body.getLong("channelId"));
            assertEquals(13, body.getLong("channelServiceId"));
            assertEquals(7, body.getLong("userId"));
            String expected = activity.getString(R.string.default_error);
            // The "{}" reply to /sac/create has no attendant, and the screen reports this with the
            // default_error alert. The check polls because the dialog appears only after the
            // asynchronous reply.
            LocalBackend.await(() -> expected.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        }
    }

    @Test
    public void aLinkServiceOpensItsPageAndRecordsTheUse() throws Exception {
        logIn();
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("POST", "/account/events/new", 200, "\"ok\"");
            // A bare Activity stands in for the channel screen, so its shadow holds only what
            // openService starts.
            Activity channel = Robolectric.buildActivity(Activity.class).setup().get();

            GenericOpenChannelService.openService(channel, 1, "exemplo.com/boleto", "Boleto", 11, 5);

            Intent next = shadowOf(channel).getNextStartedActivity();
            assertEquals(PushWebView.class.getName(), next.getComponent().getClassName());
            assertEquals("http://exemplo.com/boleto", next.getStringExtra("url"));
            // the app posts other events (app opened) to the same path; the service's use is type 10
            LocalBackend.await(() -> backend.requests.stream().anyMatch(r -> r.body.contains("\"type\":10")));
            // Both the path and the type are matched, because other events share the path. The
            // extra field is itself a JSON string, so it is parsed again to reach serviceId.
            JSONObject event = new JSONObject(backend.requests.stream()
                    .filter(r -> r.path.equals("/account/events/new") && r.body.contains("\"type\":10")).findFirst().get().body);
            assertEquals(7, event.getLong("userId"));
            assertEquals(11, new JSONObject(event.getString("extra")).getLong("serviceId"));
        }
    }
}
