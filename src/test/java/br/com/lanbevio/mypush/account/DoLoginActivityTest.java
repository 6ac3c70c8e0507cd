/*
 * Robolectric tests drive the login, forgotten-password and registration screens against a
 * LocalBackend, which answers each method and path with a canned status and body. Each test then
 * reads back what the screen sent with backend.last, and which screen it started with shadowOf.
 * Every test opens its own backend in try-with-resources and registers answers before building the
 * activity, since the screens fetch on creation. Tests wait with LocalBackend.await because the
 * requests finish off the main thread. Two tests turn the screen mid-flow, one while the
 * registration runs inside LocalBackend.hold, to check that the result still reaches the screen.
 */
package br.com.lanbevio.mypush.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.Socket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import br.com.lanbevio.mypush.MyPushMainActivity;
import br.com.lanbevio.mypush.PendingConfirmationActivity;
import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.profile.view.CodeCheckActivity;
import br.com.lanbevio.mypush.profile.view.RegisteringActivity;
import br.com.lanbevio.mypush.profile.view.StepRegisterActivity;
import br.com.lanbevio.mypush.testing.LocalBackend;

/** J36: the old login and register screens. */
@RunWith(RobolectricTestRunner.class)
public class DoLoginActivityTest {

    @Test
    public void logsInRegistersTheDeviceAndOpensTheOldMainScreen() throws Exception {
        // The four answers cover the whole chain the login walks: the token, the profile fetched
        // with it, the device registration for the profile's userId 7, and the schedule.
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("POST", "/account/login", 200, "{\"access_token\":\"tok-1\"}")
                    .answer("GET", "/users/me", 200,
                            "{\"userId\":7,\"firstName\":\"Ana\",\"lastName\":\"Souza\",\"username\":\"ana\",\"xmppHash\":\"h1\"}")
                    .answer("POST", "/users/7/device/registration", 200, "\"ok\"")
                    .answer("GET", "/apps/user/schedule", 200, "[]");
            // setup runs the full create, start and resume cycle, so the button and fields exist
            // before they are filled.
            DoLoginActivity activity = Robolectric.buildActivity(DoLoginActivity.class).setup().get();

            activity.loginUserText.setText("ana");
            activity.loginPasswordText.setText("segredo");
            activity.findViewById(R.id.loginButton).performClick();

            // Finishing is the last step of a successful login, so once it is true every request
            // and the stored user can be checked.
            LocalBackend.await(activity::isFinishing);
            JSONObject body = new JSONObject(backend.last("POST", "/account/login").body);
            assertEquals("ana", body.getString("userName"));
            assertEquals("segredo", body.getString("password"));
            // The profile request must carry the token from the login answer in an access_token
            // header.
            assertEquals("tok-1", backend.last("GET", "/users/me").headers.get("access_token").get(0));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(MyPushMainActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra(MyPushMainActivity.EXTRA_FROM_LOGIN, false));
            // The user is read back from the local database, which shows that the profile's id and
            // first name were stored together with the login's token.
            UserEntity user = UserDbHelper.getUser();
            assertEquals(7L, user.getId());
            assertEquals("Ana", user.getFirstName());
            assertEquals("tok-1", user.getToken());
        }
    }

    @Test
    public void wrongCredentialsShowTheMessageAndClearThePassword() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            // Only the login is answered: a 400 carrying INVALID_CREDENTIALS must end in a
            // message, with no profile fetch after it.
            backend.answer("POST", "/account/login", 400, "{\"auth_status\":\"INVALID_CREDENTIALS\"}");
            DoLoginActivity activity = Robolectric.buildActivity(DoLoginActivity.class).setup().get();

            activity.loginUserText.setText("ana");
            activity.loginPasswordText.setText("errada");
            activity.findViewById(R.id.loginButton).performClick();

            // Clearing the password is the screen's reaction to the failure, so it is the signal
            // that the alert is already up.
            LocalBackend.await(() -> activity.loginPasswordText.getText().length() == 0);
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.invalid_credentials),
                    shadowOf(alert).getMessage().toString());
            // No next screen was started, so the failed login leaves the user on this one.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void forgottenPasswordSendsThePhoneWithItsCallingCode() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("GET", "/world/countries/active", 200, "[{\"id\":1,\"name\":\"Brasil\",\"callingCode\":\"55\"}]")
                    .answer("POST", "/account/user/resetpassword", 200, "\"ok\"");
            DoLoginActivity login = Robolectric.buildActivity(DoLoginActivity.class).setup().get();
            // The forgot link only starts the next screen; the test builds that screen from the
            // same intent, so any extras pass along.
            login.findViewById(R.id.loginForgotPasswordText).performClick();
            Intent forgot = shadowOf(login).getNextStartedActivity();
            ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class, forgot).setup().get();
            // The country list must be fetched and put into the spinner before accept is pressed,
            // since the calling code comes from the selected country.
            LocalBackend.await(() -> backend.last("GET", "/world/countries/active") != null);
            LocalBackend.await(() -> ((Spinner) activity.findViewById(R.id.spinner_show)).getAdapter() != null);

            activity.phoneNumber.setText("11987654321");
            shadowOf(activity).clickMenuItem(R.id.ic_action_accept);

            LocalBackend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            // The selected country's calling code 55 is put before the typed 11987654321, giving
            // 5511987654321, and it travels as the email query parameter.
            assertEquals("email=5511987654321", backend.last("POST", "/account/user/resetpassword").query);
            assertEquals(ConfirmForgotPasswordActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aCountrySpinnerKeepsItsOwnListAfterAnotherScreenLoadsOne() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("GET", "/world/countries/active", 200, "[{\"id\":1,\"shortname\":\"BR\",\"callingCode\":\"55\"}]");
            ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
            Spinner spinner = (Spinner) forgot.findViewById(R.id.spinner_show);
            LocalBackend.await(() -> spinner.getAdapter() != null);
            // Answering the same method and path again replaces the earlier body, so the register
            // screen receives PT while the forgot screen already holds BR.
            backend.answer("GET", "/world/countries/active", 200, "[{\"id\":2,\"shortname\":\"PT\",\"callingCode\":\"351\"}]");
            StepRegisterActivity register = Robolectric.buildActivity(StepRegisterActivity.class).setup().get();
            LocalBackend.await(() -> ((Spinner) register.findViewById(R.id.countrySpinner)).getAdapter() != null);

            // Row 0 of the first spinner still shows BR after the register screen filled its own
            // spinner, so the two screens do not share one country list.
            TextView row = (TextView) spinner.getAdapter().getView(0, null, spinner).findViewById(R.id.sub_text_seen);
            assertEquals("BR", row.getText().toString());
        }
    }

    @Test
    public void registeringAPhoneThatWaitsForItsCodeOpensPendingConfirmation() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("GET", "/world/countries/active", 200, "[{\"id\":1,\"name\":\"Brasil\",\"callingCode\":\"55\"}]")
                    .answer("POST", "/account/user/partialregister/new", 400, "{\"auth_status\":\"PENDING_CONFIRMATION\"}");
            StepRegisterActivity activity = Robolectric.buildActivity(StepRegisterActivity.class).setup().get();
            LocalBackend.await(() -> ((Spinner) activity.findViewById(R.id.countrySpinner)).getAdapter() != null);

            ((EditText) activity.findViewById(R.id.firstNameText)).setText("Ana");
            ((EditText) activity.findViewById(R.id.lastNameText)).setText("Souza");
            ((EditText) activity.findViewById(R.id.emailText)).setText("ana@example.com");
            ((EditText) activity.findViewById(R.id.phoneCodeText)).setText("11");
            ((EditText) activity.findViewById(R.id.phoneText)).setText("987654321");
            activity.findViewById(R.id.confirmButton).performClick();

            LocalBackend.await(activity::isFinishing);
            // The phone is built from the calling code, the area code and the number: 55 + 11 +
            // 987654321 gives 5511987654321.
            assertEquals("5511987654321", new JSONObject(backend.last("POST", "/account/user/partialregister/new").body).getString("phone"));
            assertEquals(PendingConfirmationActivity.class.getName(), // the newest start, the screen on top
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theOlderRegistrationStillOpensTheCodeCheckWhenTheScreenTurnsWhileItIsSent() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("GET", "/world/countries/active", 200, "[{\"id\":1,\"name\":\"Brasil\",\"callingCode\":\"55\"}]")
                    .answer("POST", "/account/user/new", 200, "\"ok\"");
            ActivityController<RegisteringActivity> controller = Robolectric.buildActivity(RegisteringActivity.class).setup();
            RegisteringActivity activity = controller.get();
            LocalBackend.await(() -> ((Spinner) activity.findViewById(R.id.spinner_show)).getAdapter() != null);
            // fields and values are matched by index, so both arrays need the same length and the
            // same order.
            int[] fields = {R.id.firstNameText, R.id.lastNameText, R.id.emailText, R.id.phoneText, R.id.cpfText,
                    R.id.userText, R.id.passwordText, R.id.confirmPasswordText};
            String[] values = {"Ana", "Souza", "ana@example.com", "11987654321", "52998224725", "ana", "secret123", "secret123"};
            for (int i = 0; i < fields.length; i++) {
                ((EditText) activity.findViewById(fields[i])).setText(values[i]);
            }

            // The accept click and the orientation change both happen before the byte exchange on
            // the held socket, so the registration request is still in flight when the activity is
            // recreated.
            try (Socket latency = LocalBackend.hold()) {
                shadowOf(activity).clickMenuItem(R.id.ic_action_accept);
                RuntimeEnvironment.setQualifiers("+land");
                // configurationChange with the +land qualifier recreates the activity, while
                // activity still refers to the instance that sent the request.
                controller.configurationChange();
                latency.getOutputStream().write('x');
                latency.getInputStream().read();
            }
            LocalBackend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertEquals(CodeCheckActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // The progress dialog shown while sending must have been dismissed, even though its
            // activity was replaced.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void theFirstRegisterStepStillSendsAfterTheScreenTurns() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("GET", "/world/countries/active", 200, "[{\"id\":1,\"name\":\"Brasil\",\"callingCode\":\"55\"}]")
                    .answer("POST", "/account/user/partialregister/new", 200, "\"ok\"");
            // Calling recreate before any input tests the screen as rebuilt after a turn, and its
            // button must still send.
            StepRegisterActivity activity = Robolectric.buildActivity(StepRegisterActivity.class).setup().recreate().get();
            LocalBackend.await(() -> ((Spinner) activity.findViewById(R.id.countrySpinner)).getAdapter() != null);

            ((EditText) activity.findViewById(R.id.firstNameText)).setText("Ana");
            ((EditText) activity.findViewById(R.id.lastNameText)).setText("Souza");
            ((EditText) activity.findViewById(R.id.emailText)).setText("ana@example.com");
            ((EditText) activity.findViewById(R.id.phoneCodeText)).setText("11");
            ((EditText) activity.findViewById(R.id.phoneText)).setText("987654321");
            activity.findViewById(R.id.confirmButton).performClick();

            // Only the request's arrival is awaited, since this check is about the recreated
            // screen still sending, not about what it opens next.
            LocalBackend.await(() -> backend.last("POST", "/account/user/partialregister/new") != null);
            assertEquals("Ana", new JSONObject(backend.last("POST", "/account/user/partialregister/new").body).getString("firstName"));
        }
    }
}
