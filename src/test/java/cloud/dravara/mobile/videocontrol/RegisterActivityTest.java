package cloud.dravara.mobile.videocontrol;

import static cloud.dravara.mobile.videocontrol.SignInActivityTest.assertClickSendsNothing;
import static cloud.dravara.mobile.videocontrol.SignInActivityTest.awaitNextScreen;
import static cloud.dravara.mobile.videocontrol.SignInActivityTest.openFromStart;
import static cloud.dravara.mobile.videocontrol.SignInActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    @Rule
    public final Cloud cloud = new Cloud();

    private static RegisterActivity fill(String email, String password) {
        RegisterActivity activity = openFromStart(RegisterActivity.class, R.id.start_create_button);
        ((EditText) activity.findViewById(R.id.register_email_field)).setText(email);
        ((EditText) activity.findViewById(R.id.register_password_field)).setText(password);
        return activity;
    }

    @Test
    public void createdAccountCanSignIn() {
        fill("new@example.com", "fresh").findViewById(R.id.register_create).performClick();
        Cloud.await(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("created"));

        assertEquals(4, awaitNextScreen(signIn("new@example.com", "fresh")).getIntExtra("user_id", 0));
    }

    @Test
    public void emptyFieldSendsNothing() throws Exception {
        assertClickSendsNothing(fill("", "fresh"), R.id.register_create);
    }

    @Test
    public void upNavigationLeavesTheScreen() {
        RegisterActivity activity = fill("", "");
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
