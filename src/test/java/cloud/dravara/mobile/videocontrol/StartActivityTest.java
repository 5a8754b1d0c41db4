/*
 * Clicks each of StartActivity's three buttons in turn on one Robolectric-built activity and
 * checks which screen each click starts; the demo button must start the camera list without a
 * user_id extra.
 */
package cloud.dravara.mobile.videocontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void eachButtonOpensItsScreen() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        start.findViewById(R.id.start_signin_button).performClick();
        // getNextStartedActivity removes the intent it returns, so each check sees only the intent
        // of the click just before it.
        assertEquals(SignInActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        start.findViewById(R.id.start_create_button).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        start.findViewById(R.id.start_demo_button).performClick();
        Intent demo = shadowOf(start).getNextStartedActivity();
        assertEquals(CamerasListActivity.class.getName(), demo.getComponent().getClassName());
        assertFalse(demo.hasExtra("user_id"));
    }
}
