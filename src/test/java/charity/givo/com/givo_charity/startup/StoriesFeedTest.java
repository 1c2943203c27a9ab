package charity.givo.com.givo_charity.startup;

import static charity.givo.com.givo_charity.AppTestSupport.dragDown;
import static charity.givo.com.givo_charity.AppTestSupport.freshServer;
import static charity.givo.com.givo_charity.AppTestSupport.idleUntil;
import static charity.givo.com.givo_charity.AppTestSupport.nextStarted;
import static charity.givo.com.givo_charity.AppTestSupport.noTaskRunning;
import static charity.givo.com.givo_charity.AppTestSupport.pull;
import static charity.givo.com.givo_charity.AppTestSupport.scrollToEnd;
import static charity.givo.com.givo_charity.AppTestSupport.server;
import static charity.givo.com.givo_charity.AppTestSupport.signIn;
import static charity.givo.com.givo_charity.AppTestSupport.texts;
import static charity.givo.com.givo_charity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import charity.givo.com.givo_charity.R;

/**
 * The stories tab against the server stand-in. Seed: the feed of charity 15 holds the news of charities
 * 15 and 27 and the projects of 15, 21 rows, newest first: 15's "New well in Lodwar" first, 27's
 * "New classroom opened" third, 15's project "Filters for Gulu clinics" seventh.
 */
@RunWith(RobolectricTestRunner.class)
public class StoriesFeedTest {

    @Test
    public void feedPagesByTenAndPullingReloadsTheFirstPage() throws Exception {
        HomeActivity home = signIn();
        PullToRefreshListView feed = feed(home);
        ListView list = feed.getRefreshableView();
        // Pages hold 10 rows.
        waitFor("the first page", () -> list.getCount() == 10);
        assertTrue(texts(row(list, 0)).contains("New well in Lodwar"));
        // The seventh row is the charity's project, worded from its own name.
        assertTrue(texts(row(list, 6)).contains("2 days ago - Clean Water Trust has started a fundraising project."));

        scrollToEnd(list);
        // 21 rows come as pages of 10, 10 and 1.
        waitFor("the second page", () -> list.getCount() == 20);
        scrollToEnd(list);
        waitFor("the last page", () -> list.getCount() == 21);
        // 21 rows: the last page came back short, so the end of the list asks for nothing more.
        scrollToEnd(list);
        // Three requests for three pages; the last scroll asked for nothing.
        assertEquals(3, server().calls("getcharityprofile"));

        pull(feed);
        waitFor("the refresh", () -> !feed.isRefreshing());
        // Pulling reloads only the first page, so the 21 rows give way to 10.
        assertEquals(4, server().calls("getcharityprofile"));
        assertEquals(10, list.getCount());

        // A refresh whose answer fails empties the feed, and the list is told so.
        server().stop();
        pull(feed);
        idleUntil("the failed refresh", () -> !feed.isRefreshing());
        // ListView's count only follows the adapter after it is notified, so equal counts show the
        // notice was given.
        assertEquals("the list is told of its rows", list.getAdapter().getCount(), list.getCount());
    }

    @Test
    public void aFailedFirstLoadLeavesTheEmptyStateWhichPostsOrReloads() throws Exception {
        signIn();
        // The server stops after sign-in, so the new activity's first load fails.
        server().stop();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        // The failed load ends when its progress dialog closes.
        waitFor("the failed load", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Away to the settings and back: the stories view is rebuilt from the (empty) rows it holds.
        home.findViewById(R.id.settingIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.storiesLl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View stories = home.getSupportFragmentManager().findFragmentByTag("storiesFragment").getView();
        assertEquals(View.VISIBLE, stories.findViewById(R.id.emptyView).getVisibility());

        // The empty state's button opens the post screen.
        stories.findViewById(R.id.noRecordsBtn).performClick();
        assertEquals(PostActvity.class.getName(), nextStarted(home).getComponent().getClassName());

        freshServer();
        swipe((SwipeRefreshLayout) stories.findViewById(R.id.swiperefresLayout));
        ListView list = feed(home).getRefreshableView();
        waitFor("the reload", () -> list.getCount() == 10);
        assertEquals(1, server().calls("getcharityprofile"));
    }

    @Test
    public void shareCountsThePostAndOpensTheTextChooser() throws Exception {
        HomeActivity home = signIn();
        ListView list = feed(home).getRefreshableView();
        waitFor("the first page", () -> list.getCount() == 10);
        // btnremovePhoto is the menu's share button, despite its id.
        menu(row(list, 0)).findViewById(R.id.btnremovePhoto).performClick();

        Intent chooser = nextStarted(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share link is the base URL with "api/" swapped for "share/news/101", the first row's
        // news.
        assertEquals(server().baseUrl().replace("api/", "share/news/101"), send.getStringExtra(Intent.EXTRA_TEXT));
        // Waits for the count request and its task to finish before the row is read again.
        waitFor("the count", () -> server().calls("shareContent") == 1 && noTaskRunning());
        // The new count (5 + 1) shows when the row is bound again.
        row(list, 5);
        waitFor("the stored count", () -> texts(row(list, 0)).contains("6"));
    }

    @Test
    public void ownNewsAndProjectsCanBeDeletedButNotAnotherCharitysPost() throws Exception {
        HomeActivity home = signIn();
        PullToRefreshListView feed = feed(home);
        ListView list = feed.getRefreshableView();
        waitFor("the first page", () -> list.getCount() == 10);

        Dialog other = menu(rowWith(list, "New classroom opened"));
        // Another charity's post offers no delete button.
        assertEquals(View.GONE, other.findViewById(R.id.editCureentBtn).getVisibility());
        other.dismiss();

        delete(rowWith(list, "New well in Lodwar"));
        waitFor("the news deleted", () -> list.getCount() == 9);
        delete(rowWith(list, "Filters for Gulu clinics"));
        waitFor("the project deleted", () -> list.getCount() == 8);
        // News and projects are deleted through different endpoints.
        assertEquals(1, server().calls("deletenewsofcharity"));
        assertEquals(1, server().calls("deleteprojectofcharity"));

        pull(feed);
        waitFor("the refresh", () -> !feed.isRefreshing());
        // The server still has 19 rows, so the refresh fills a whole first page.
        assertEquals(10, list.getCount());
        List<String> shown = allTexts(list);
        assertFalse(shown.contains("New well in Lodwar"));
        assertFalse(shown.contains("Filters for Gulu clinics"));
        assertTrue(shown.contains("Thank you, donors!"));
    }

    @Test
    public void afterADeleteTheEndOfTheListStillLoadsTheNextPage() throws Exception {
        HomeActivity home = signIn();
        ListView list = feed(home).getRefreshableView();
        waitFor("the first page", () -> list.getCount() == 10);
        delete(rowWith(list, "New well in Lodwar"));
        waitFor("the news deleted", () -> list.getCount() == 9);
        scrollToEnd(list);
        // After a row is removed, the end of the list still asks for the second page.
        waitFor("the second page", () -> server().calls("getcharityprofile") == 2 && list.getCount() > 9);
    }

    @Test
    public void aReusedRowOfNewsWithoutImageShowsThePlaceholder() throws Exception {
        HomeActivity home = signIn();
        ListView list = feed(home).getRefreshableView();
        waitFor("the first page", () -> list.getCount() == 10);
        // Down the first page twice, giving each row's image time to arrive: views of rows with an
        // image are reused for the news without one.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < list.getCount(); i++) {
                View row = row(list, i);
                List<String> shown = texts(row);
                if (shown.contains("Thank you, donors!") || shown.contains("Volunteers wanted") || shown.contains("Reading club")) {
                    ImageView image = (ImageView) row.findViewById(R.id.newsImage);
                    // The three news without an image must show the placeholder, not a reused
                    // row's image.
                    assertEquals(R.drawable.defaultpic, shadowOf(image.getDrawable()).getCreatedFromResId());
                }
                // Waits 300 ms of wall time per row so image loads can land on reused views.
                long until = System.currentTimeMillis() + 300;
                waitFor("the row's image", () -> System.currentTimeMillis() > until);
            }
        }
    }

    static PullToRefreshListView feed(HomeActivity home) {
        return (PullToRefreshListView) home.getSupportFragmentManager().findFragmentByTag("storiesFragment")
                .getView().findViewById(R.id.service_list);
    }

    /** The view of the row at the position, scrolled into sight. */
    static View row(ListView list, int position) {
        // Selecting and idling lays the row out; child views are indexed from the first visible
        // row.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The first row showing the text. */
    static View rowWith(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            View row = row(list, i);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        // Fails the test when no row shows the text.
        throw new AssertionError("no row shows " + text);
    }

    private static List<String> allTexts(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            out.addAll(texts(row(list, i)));
        }
        return out;
    }

    /** Opens the row's menu (share / delete) and answers its dialog. */
    static Dialog menu(View row) {
        row.findViewById(R.id.dialogImg).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void delete(View row) {
        // Deleting asks for confirmation; doneTv confirms it.
        menu(row).findViewById(R.id.editCureentBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.doneTv).performClick();
    }

    /**
     * A downward swipe over the swipe layout, as a person swiping to refresh. The layout then runs its
     * spinner animation, which ends in its refresh listener; view animations do not run under
     * Robolectric, so the listener is called as that end would.
     */
    private static void swipe(SwipeRefreshLayout view) {
        dragDown(view);
        assertTrue("the swipe starts a refresh", view.isRefreshing());
        // mListener is the layout's private field; this breaks if the library renames it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(view, "mListener").onRefresh();
    }
}
