/*
 * Robolectric tests of the users tab's two pager pages, likes and subscribers. They check loading
 * in pages of ten, that a pull goes back to the first page, that a row opens its user's profile or
 * the liked story, and that a failed refresh leaves the list in step with its adapter. openUsers
 * clicks the tab and returns the fragment then in the frame. page idles and finds the shown page's
 * list among the tab's child fragments. openedProfile waits until the profile's name has replaced
 * its placeholder. Every test signs in again, and the failure tests stop the server for the rest
 * of their run.
 */
package charity.givo.com.givo_charity.startup;

import static charity.givo.com.givo_charity.AppTestSupport.idleUntil;
import static charity.givo.com.givo_charity.AppTestSupport.pull;
import static charity.givo.com.givo_charity.AppTestSupport.rowTexts;
import static charity.givo.com.givo_charity.AppTestSupport.scrollToEnd;
import static charity.givo.com.givo_charity.AppTestSupport.server;
import static charity.givo.com.givo_charity.AppTestSupport.signIn;
import static charity.givo.com.givo_charity.AppTestSupport.texts;
import static charity.givo.com.givo_charity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import charity.givo.com.givo_charity.R;

/**
 * The users tab against the server stand-in (seed: charity 15 has 13 likes, newest by Amina Kariuki on
 * "New well in Lodwar", and 22 subscribers, newest Amina Kariuki; the third, Carla Mendes, favours charity 31,
 * which has no name and no logo).
 */
@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {

    @Test
    public void likesPageRefreshAndOpenTheUserAndTheLikedStory() throws Exception {
        HomeActivity home = signIn();
        UserFragment users = openUsers(home);
        PullToRefreshListView likes = page(users, LikeFragment.class);
        ListView list = likes.getRefreshableView();
        // The first load brings one page of ten of the 13 likes.
        waitFor("the first page of likes", () -> list.getCount() == 10);
        // Newest first: the top row ends with the username and what they did.
        assertTrue(rowTexts(list).get(0).endsWith(" - amina_k liked your post."));

        scrollToEnd(list);
        // The second page holds the remaining 3: 10 + 3 = 13.
        waitFor("the second page", () -> list.getCount() == 13);
        pull(likes);
        waitFor("the refresh", () -> !likes.isRefreshing());
        // A pull keeps only the first page: the 13 rows drop back to 10.
        assertEquals(10, list.getCount());

        list.setSelection(0);
        // getChildAt counts visible children, not adapter positions, so the list must be laid out
        // at the top before child 0 is the first row.
        waitFor("the top row laid out", () -> list.getFirstVisiblePosition() == 0);
        // userProfileImage opens the user's profile, here the newest liker's.
        list.getChildAt(0).findViewById(R.id.userProfileImage).performClick();
        View profile = openedProfile(home);
        assertTrue(texts(profile).contains("Amina Kariuki"));
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // The same row's charityImage opens the liked story instead.
        list.getChildAt(0).findViewById(R.id.charityImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment story = home.getSupportFragmentManager().findFragmentById(R.id.framelayout);
        assertTrue(story instanceof StoryDetails);
        assertTrue(texts(story.getView()).contains("New well in Lodwar"));
    }

    @Test
    public void subscriptionsPageRefreshAndOpenTheUserAndTheirSubscriptions() throws Exception {
        HomeActivity home = signIn();
        UserFragment users = openUsers(home);
        // Moves the pager to the subscribers page, which page() then finds by its visible hint.
        users.getView().findViewById(R.id.subscriptionTv).performClick();
        PullToRefreshListView subscribers = page(users, SubscriptionFragment.class);
        ListView list = subscribers.getRefreshableView();
        waitFor("the first page of subscribers", () -> list.getCount() == 10);
        assertTrue(rowTexts(list).get(0).endsWith(" - amina_k subscribed to you."));

        scrollToEnd(list);
        // Two pages of ten; the third load below brings the last 2 of 22.
        waitFor("the second page", () -> list.getCount() == 20);
        // Adding a page must not scroll the list back to its top.
        assertTrue("the list stays where it was scrolled", list.getFirstVisiblePosition() > 0);
        scrollToEnd(list);
        waitFor("the third page", () -> list.getCount() == 22);
        pull(subscribers);
        waitFor("the refresh", () -> !subscribers.isRefreshing());
        // As with likes, a pull keeps only the first 10 of the 22 rows.
        assertEquals(10, list.getCount());

        list.setSelection(0);
        waitFor("the top row laid out", () -> list.getFirstVisiblePosition() == 0);
        list.getChildAt(0).findViewById(R.id.userProfileImage).performClick();
        View profile = openedProfile(home);
        // Amina gave to charity 15 four times; she backs it and also follows charity 27.
        assertEquals(4, ((ListView) profile.findViewById(R.id.donationList)).getCount());
        // The profile shows her number of subscriptions, 2, in this exact text.
        assertEquals("Subscription : 2", ((TextView) profile.findViewById(R.id.subscription)).getText().toString());
        // Shown because she backs a charity.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.currentLySupportingLl).getVisibility());

        // The subscription text is clickable and opens her subscriptions.
        profile.findViewById(R.id.subscription).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment subscriptions = home.getSupportFragmentManager().findFragmentById(R.id.framelayout);
        assertTrue(subscriptions instanceof SubscriptionCharityProfileNew);
        // Exactly one isFriendCharitySubscribed call, and the hashtag list filled, means the reply
        // is on screen.
        waitFor("her subscriptions", () -> server().calls("isFriendCharitySubscribed") == 1
                && ((ListView) subscriptions.getView().findViewById(R.id.list_hashtag)).getCount() > 0);
        List<String> shown = texts(subscriptions.getView());
        // Both her hashtags and a subscribed item are looked for among all texts on the screen.
        assertTrue(shown.toString(), shown.containsAll(List.of("#cleanwater", "#kenya", "Water Weekly")));
        assertEquals(2, ((ListView) subscriptions.getView().findViewById(R.id.list_items)).getCount());

        // Back on the users tab from another tab, built again with the rows held: the list scrolls and pulls,
        // not the swipe layout.
        home.findViewById(R.id.storiesLl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.userLl).performClick();
        // page() idles first, so the rebuilt pages are attached before they are searched.
        PullToRefreshListView rebuilt = page(users, SubscriptionFragment.class);
        // The 10 rows left by the earlier pull are kept through the rebuild, not loaded again.
        assertEquals(10, rebuilt.getRefreshableView().getCount());
        assertTrue(rebuilt.getRefreshableView().isEnabled());
        // The parent of the pull-to-refresh list is the swipe layout, which must be disabled so
        // that it does not take the list's pulls.
        assertFalse(((View) rebuilt.getParent()).isEnabled());
    }

    @Test
    public void aFavouriteCharityWithoutNameOrLogoShowsItsBadge() throws Exception {
        HomeActivity home = signIn();
        UserFragment users = openUsers(home);
        users.getView().findViewById(R.id.subscriptionTv).performClick();
        ListView list = page(users, SubscriptionFragment.class).getRefreshableView();
        waitFor("the first page of subscribers", () -> list.getCount() == 10);
        // Child 2 is the third subscriber, Carla Mendes, visible without scrolling since the list
        // is at its top.
        list.getChildAt(2).findViewById(R.id.userProfileImage).performClick();
        View profile = openedProfile(home);
        assertTrue(texts(profile).contains("Carla Mendes"));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.currentLySupportingLl).getVisibility());
        // A charity without a name hides the name view, and its round letter badge is shown in
        // place of a logo.
        assertEquals(View.GONE, profile.findViewById(R.id.charitynameTv).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.charitySymbol).getVisibility());

        // Her subscriptions list that charity too; its colour is empty.
        profile.findViewById(R.id.subscription).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View subscriptions = home.getSupportFragmentManager().findFragmentById(R.id.framelayout).getView();
        ListView charities = (ListView) subscriptions.findViewById(R.id.list_items);
        // getChildCount waits for both rows to be laid out, which the adapter's count alone would
        // not prove.
        waitFor("her two charities", () -> charities.getChildCount() == 2);
        // The second row, the charity without a logo, still shows its image view despite its empty
        // colour.
        assertEquals(View.VISIBLE, charities.getChildAt(1).findViewById(R.id.imgProfile).getVisibility());
    }

    @Test
    public void aFailedLikesRefreshKeepsTheListInStepWithItsRows() throws Exception {
        PullToRefreshListView likes = page(openUsers(signIn()), LikeFragment.class);
        ListView list = likes.getRefreshableView();
        waitFor("the first page of likes", () -> list.getCount() == 10);

        // Run after the first page is in, so there are rows for the failed pull to keep or empty.
        failedPullKeepsTheListInStep(likes);
    }

    @Test
    public void aFailedSubscriptionsRefreshKeepsTheListInStepWithItsRows() throws Exception {
        UserFragment users = openUsers(signIn());
        users.getView().findViewById(R.id.subscriptionTv).performClick();
        PullToRefreshListView subscribers = page(users, SubscriptionFragment.class);
        ListView list = subscribers.getRefreshableView();
        waitFor("the first page of subscribers", () -> list.getCount() == 10);

        failedPullKeepsTheListInStep(subscribers);
    }

    /** Pulls the list with the server stopped: the list stays told of its rows, and the failure shows. */
    private static void failedPullKeepsTheListInStep(PullToRefreshListView pulled) {
        // From here every request fails, for the rest of this test.
        server().stop();
        pull(pulled);
        idleUntil("the failed refresh", () -> !pulled.isRefreshing());
        ListView list = pulled.getRefreshableView();
        // ListView.getCount is the count it was last told of, so a change to the adapter without
        // notifying the list makes the two differ.
        assertEquals("the list is told of its rows", list.getAdapter().getCount(), list.getCount());
        // The failed request is also reported to the user in a toast with this exact text.
        assertEquals("Request failed please try again later", ShadowToast.getTextOfLatestToast());
    }

    private static UserFragment openUsers(HomeActivity home) {
        home.findViewById(R.id.userLl).performClick();
        // Idled so the tab's transaction has run before the frame is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (UserFragment) home.getSupportFragmentManager().findFragmentById(R.id.framelayout);
    }

    /** The list of the pager's page of the given class. */
    private static PullToRefreshListView page(UserFragment users, Class<? extends Fragment> type) {
        // The pager's pages only become child fragments with views once the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : users.getChildFragmentManager().getFragments()) {
            // The pager can hold pages of either class at once; the visible hint picks the one
            // shown.
            if (type.isInstance(f) && f.getUserVisibleHint()) {
                return (PullToRefreshListView) f.getView().findViewById(R.id.service_list);
            }
        }
        // Fails here, for example, when the click on subscriptionTv has not yet made the
        // subscribers page the one shown.
        throw new AssertionError(type.getSimpleName() + " is not the page shown");
    }

    /** The UserProfile just opened, once its server reply is shown. */
    private static View openedProfile(HomeActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment top = home.getSupportFragmentManager().findFragmentById(R.id.framelayout);
        assertTrue(top instanceof UserProfile);
        // The layout's placeholder name shows until the reply replaces it.
        String placeholder = top.getString(R.string.name);
        // If a reply held the same text as the placeholder, this wait would run out.
        waitFor("the profile", () -> !((TextView) top.getView().findViewById(R.id.nameTv)).getText().toString().equals(placeholder));
        return top.getView();
    }
}
