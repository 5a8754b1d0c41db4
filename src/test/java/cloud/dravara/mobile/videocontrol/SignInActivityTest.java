package cloud.dravara.mobile.videocontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cloud.dravara.mobile.videocontrol.utils.pref.PreferencesController;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
    @Rule
    public final Cloud cloud = new Cloud();

    /** Opens a screen the way the start screen does: its button, then the intent it sent. */
    static <T extends Activity> T openFromStart(Class<T> type, int button) {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        start.findViewById(button).performClick();
        return Robolectric.buildActivity(type, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    static SignInActivity signIn(String login, String password) {
        SignInActivity activity = openFromStart(SignInActivity.class, R.id.start_signin_button);
        ((EditText) activity.findViewById(R.id.signin_login_field)).setText(login);
        ((EditText) activity.findViewById(R.id.signin_password_field)).setText(password);
        return activity;
    }

    static Intent awaitNextScreen(Activity activity) {
        activity.findViewById(R.id.signin_signin).performClick();
        Cloud.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Clicks the button with the app pointed at a bare socket and checks that nothing connects. */
    static void assertClickSendsNothing(Activity activity, int button) throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("videocontrol.server", "http://127.0.0.1:" + socket.getLocalPort() + "/");
            activity.findViewById(button).performClick();
            socket.setSoTimeout(1000);
            socket.accept();
            fail("a request was sent");
        } catch (SocketTimeoutException expected) {
            // nothing connected
        }
    }

    @Test
    public void knownAccountsOpenTheirCamerasAndKeepTheId() {
        Intent owner = awaitNextScreen(signIn("user@example.com", "secret"));
        assertEquals(CamerasListActivity.class.getName(), owner.getComponent().getClassName());
        assertEquals(2, owner.getIntExtra("user_id", 0));
        assertEquals(-1, owner.getIntExtra("sub_user", 0));
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(Integer.valueOf(2), PreferencesController.getInstance(app).loadAuth().getId());
        // without "stay signed in" the next sign-in screen gets the login back but not the password
        SignInActivity next = openFromStart(SignInActivity.class, R.id.start_signin_button);
        assertEquals("user@example.com", ((EditText) next.findViewById(R.id.signin_login_field)).getText().toString());
        assertEquals("", ((EditText) next.findViewById(R.id.signin_password_field)).getText().toString());

        Intent guest = awaitNextScreen(signIn("guest@example.com", "guest"));
        assertEquals(2, guest.getIntExtra("user_id", 0));
        assertEquals(3, guest.getIntExtra("sub_user", 0));
    }

    @Test
    public void wrongPasswordShowsTheIncorrectLoginToast() {
        SignInActivity activity = signIn("user@example.com", "wrong");
        activity.findViewById(R.id.signin_signin).performClick();
        Cloud.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.incorrect_login_password), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyFieldSendsNothing() throws Exception {
        assertClickSendsNothing(signIn("user@example.com", ""), R.id.signin_signin);
    }

    @Test
    public void staySignedInFillsTheNextSignInScreen() {
        SignInActivity first = signIn("user@example.com", "secret");
        first.findViewById(R.id.signin_stay_alive).performClick();
        awaitNextScreen(first);

        SignInActivity next = openFromStart(SignInActivity.class, R.id.start_signin_button);
        assertEquals("user@example.com", ((EditText) next.findViewById(R.id.signin_login_field)).getText().toString());
        assertEquals("secret", ((EditText) next.findViewById(R.id.signin_password_field)).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.signin_stay_alive)).isChecked());
    }

    @Test
    public void forgotPasswordOpensTheLinkInABrowser() {
        SignInActivity activity = openFromStart(SignInActivity.class, R.id.start_signin_button);
        activity.findViewById(R.id.signin_forgot).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(activity.getString(R.string.forgot_password_link), browser.getDataString());
    }

    @Test
    public void withoutNetworkTheNoInternetSnackbarShows() {
        cloud.server.stop();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SignInActivity activity = signIn("user@example.com", "secret");
        activity.findViewById(R.id.signin_signin).performClick();
        String text = activity.getString(R.string.string_no_internet_connect);
        Cloud.await(() -> {
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
    }
}
