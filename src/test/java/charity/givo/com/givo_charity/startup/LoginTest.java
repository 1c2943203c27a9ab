/*
 * Covers signing in and the home screen's tab bar. A successful sign-in through
 * AppTestSupport.signIn must store the charity's id, name, link flags and payment info in
 * preferences and land on the stories feed. An empty or wrong password must leave preferences
 * untouched and start nothing. The tab test clicks each tab in turn, and assertTab waits until the
 * matching fragment sits in framelayout and is resumed before the shared header is read. The last
 * test applies system-bar insets at high density and checks that the tab bar stays visible.
 */
package charity.givo.com.givo_charity.startup;

import static charity.givo.com.givo_charity.AppTestSupport.freshServer;
import static charity.givo.com.givo_charity.AppTestSupport.nextStarted;
import static charity.givo.com.givo_charity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Insets;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowInsets;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import charity.givo.com.givo_charity.AppTestSupport;
import charity.givo.com.givo_charity.R;
import charity.givo.com.givo_charity.common.Constants;
import charity.givo.com.givo_charity.common.Utils;
import givo.standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void signInStoresTheCharityAndOpensHomeOnTheFeed() throws Exception {
        HomeActivity home = AppTestSupport.signIn();
        // The values come from the seeded charity 15: its id, its name, the "No"/"Yes" link flags,
        // and payment info stored as text beginning with "[".
        assertEquals("15", Utils.getSavedPreferences(home, Constants.CharityId, ""));
        assertEquals("Clean Water Trust", Utils.getSavedPreferences(home, Constants.CharityName, ""));
        assertEquals("No", Utils.getSavedPreferences(home, Constants.FaceBookLink, ""));
        assertEquals("Yes", Utils.getSavedPreferences(home, Constants.TWITTERLINK, ""));
        assertTrue(Utils.getSavedPreferences(home, Constants.PaymentInfo, "").startsWith("["));
        ListView feed = ((PullToRefreshListView) home.findViewById(R.id.service_list)).getRefreshableView();
        // Waits until the feed's adapter exists and holds more than one row, then checks that the
        // header shows the stories title.
        waitFor("the feed", () -> feed.getAdapter() != null && feed.getAdapter().getCount() > 1);
        assertEquals(home.getString(R.string.stories), ((TextView) home.findViewById(R.id.headerText)).getText().toString());
    }

    @Test
    public void emptyAndWrongPasswordsAreRefused() throws Exception {
        StandInServer server = freshServer();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.emailEt)).setText(AppTestSupport.EMAIL);
        // With a blank password, only the EmptyPassword toast appears and no
        // login_facebook_charity call is made. The reset then lets the next wait see only a new
        // toast.
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals(login.getString(R.string.EmptyPassword), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.calls("login_facebook_charity"));
        ShadowToast.reset();

        ((EditText) login.findViewById(R.id.passwordEt)).setText("not-the-password");
        login.findViewById(R.id.loginBtn).performClick();
        // A wrong password waits for the server's message, then requires that the screen stays,
        // that no activity was started and that CharityId is still the empty default.
        waitFor("the reply", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid e-mail or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(nextStarted(login));
        assertEquals("", Utils.getSavedPreferences(login, Constants.CharityId, ""));
    }

    @Test
    public void eachTabOpensItsScreenWithItsHeader() throws Exception {
        HomeActivity home = AppTestSupport.signIn();
        TextView header = (TextView) home.findViewById(R.id.headerText);

        home.findViewById(R.id.donationLl).performClick();
        assertTab(home, DonationFragment.class);
        assertEquals(home.getString(R.string.dontions), header.getText().toString());

        home.findViewById(R.id.userLl).performClick();
        assertTab(home, UserFragment.class);
        assertEquals(home.getString(R.string.users), header.getText().toString());

        home.findViewById(R.id.profileLl).performClick();
        assertTab(home, MyProfileFragement.class);
        // The profile loads asynchronously; the header shows the charity name only once its
        // progress dialog has closed.
        MyProfileFragement profile = (MyProfileFragement) home.getSupportFragmentManager().findFragmentById(R.id.framelayout);
        waitFor("the profile", () -> !profile.progressDialog.isShowing());
        assertEquals("Clean Water Trust", header.getText().toString());

        home.findViewById(R.id.storiesLl).performClick();
        assertTab(home, StoriesFragmentNew.class);
        assertEquals(home.getString(R.string.stories), header.getText().toString());

        // The add tab starts PostActvity instead of swapping a fragment, so it is checked through
        // the started intent.
        home.findViewById(R.id.addProjectL1).performClick();
        assertEquals(PostActvity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "xxxhdpi")
    public void aHighDensityScreenWithItsSystemBarsKeepsTheTabBar() throws Exception {
        HomeActivity home = AppTestSupport.signIn();
        // a 24 dp status bar and a 48 dp navigation bar, as the device hands them to the window
        View decor = home.getWindow().getDecorView();
        // xxxhdpi has 4 pixels per dp, so 24 dp becomes a top inset of 96 px and 48 dp a bottom
        // inset of 192 px.
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 96, 0, 192)).build());
        // A layout is requested and the looper idled so that a pass with the new insets runs
        // before visibility is checked.
        decor.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.tabL).getVisibility());
    }

    /**
     * Uses the fragment's simple class name as the wait label. It needs both isInstance and
     * isResumed, so a fragment that is still being added does not pass.
     */
    private static void assertTab(HomeActivity home, Class<? extends Fragment> type) {
        waitFor(type.getSimpleName(), () -> {
            Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.framelayout);
            return type.isInstance(shown) && shown.isResumed();
        });
    }
}
