/*
 * Checks under Robolectric that the logo screen, hosted alone in a bare activity, builds its view
 * and passes its navigator exactly one shared view, tagged with the logo transition name. Host
 * adds LogoFragment in onCreate and records what navigateToAuthOptions receives. The test then
 * drains the main looper so that queued work has run before it asserts.
 */
package app.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import app.ui.injection.ViewSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The first sign-in screen: the logo, which hands itself on to the next screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoFragmentTest {

    /**
     * Public and static so that Robolectric.buildActivity can create it by class; the navigator
     * call the test checks lands here.
     */
    public static class Host extends FragmentActivity implements LogoFragment.LogoNavigator {
        ViewSet next;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            // The generated id gives the transaction a container to add the fragment into.
            frame.setId(View.generateViewId());
            setContentView(frame);
            // commitNow attaches the fragment synchronously, so it exists once setup() returns.
            getSupportFragmentManager().beginTransaction().add(frame.getId(), LogoFragment.newInstance()).commitNow();
        }

        @Override
        public void navigateToAuthOptions(ViewSet sharedViews) {
            next = sharedViews;
        }
    }

    @Test
    public void showsTheLogoAndHandsItToTheNextScreen() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Runs tasks queued on the main looper, so work the fragment posts there has run before
        // next is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(host.getSupportFragmentManager().getFragments().get(0).getView());
        assertNotNull(host.next);
        assertEquals(1, host.next.getViews().size());
        assertEquals("TRANSITION_NAME_LOGO", ViewCompat.getTransitionName(host.next.getViews().get(0)));
    }
}
