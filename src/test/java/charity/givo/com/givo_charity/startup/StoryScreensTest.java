/*
 * Robolectric tests that sign in, click through the story rows of the home feed and the users tab,
 * and check what the fragment then shown in R.id.framelayout displays. Each click is followed by
 * idling the main looper, so that fragment transactions have run before top() reads the current
 * fragment. Each load is awaited with waitFor on the server's per-name call counts, the row counts
 * and the progress dialog closing. The helpers firstPage, top and list give the feed after its
 * first ten rows arrive, the current fragment, and a fragment's pull-to-refresh list.
 */
package charity.givo.com.givo_charity.startup;

import static charity.givo.com.givo_charity.AppTestSupport.idleUntil;
import static charity.givo.com.givo_charity.AppTestSupport.nextStarted;
import static charity.givo.com.givo_charity.AppTestSupport.noTaskRunning;
import static charity.givo.com.givo_charity.AppTestSupport.pull;
import static charity.givo.com.givo_charity.AppTestSupport.scrollToEnd;
import static charity.givo.com.givo_charity.AppTestSupport.server;
import static charity.givo.com.givo_charity.AppTestSupport.signIn;
import static charity.givo.com.givo_charity.AppTestSupport.texts;
import static charity.givo.com.givo_charity.AppTestSupport.waitFor;
import static charity.givo.com.givo_charity.startup.StoriesFeedTest.feed;
import static charity.givo.com.givo_charity.startup.StoriesFeedTest.menu;
import static charity.givo.com.givo_charity.startup.StoriesFeedTest.row;
import static charity.givo.com.givo_charity.startup.StoriesFeedTest.rowWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import charity.givo.com.givo_charity.R;
import charity.givo.com.givo_charity.common.SimpleHTTPConnection;
import charity.givo.com.givo_charity.common.URL;

/** The screens a story row opens, against the server stand-in (see StoriesFeedTest for the seed). */
@RunWith(RobolectricTestRunner.class)
public class StoryScreensTest {

    @Test
    public void readFullStoryShowsTheWholePost() throws Exception {
        HomeActivity home = signIn();
        ListView list = firstPage(home);
        // A story that opens with blank lines: its fifth line ends before the label's length.
        String drilling = ((TextView) rowWith(list, "Drilling update").findViewById(R.id.detailsTv_new)).getText().toString();
        assertTrue(drilling, drilling.endsWith("...[Read Full Story]"));
        TextView details = (TextView) rowWith(list, "World Water Day").findViewById(R.id.detailsTv_new);
        Spanned shown = (Spanned) details.getText();
        assertTrue(shown.toString(), shown.toString().endsWith("...[Read Full Story]"));
        // Taps the label as a user would: index 0 takes the first ClickableSpan found over the
        // whole text, so another clickable span returned first would be tapped instead.
        shown.getSpans(0, shown.length(), ClickableSpan.class)[0].onClick(details);
        // Without this idle the transaction that shows the full story has not run yet, and top()
        // would still return the feed's fragment.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment full = top(home);
        assertTrue(full instanceof ReadMoreStoriesFragment);
        List<String> story = texts(full.getView());
        // The full story keeps its line breaks, so the match needs the exact ending with the
        // newline between its last two lines.
        assertTrue(story.toString(), story.stream().anyMatch(t -> t.endsWith("Children walk for free.\nSee you there!")));
        // The header is retitled with the story's title when the full story opens.
        assertEquals("World Water Day", ((TextView) home.findViewById(R.id.headerText)).getText().toString());
    }

    @Test
    public void theLogoOpensTheOwnProfileOrAnotherCharitysStories() throws Exception {
        HomeActivity home = signIn();
        ListView list = firstPage(home);
        // The test expects this row to be the signed-in charity's own, since its logo opens
        // MyProfileFragement rather than CharityDetails.
        rowWith(list, "New well in Lodwar").findViewById(R.id.newsLogo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(home) instanceof MyProfileFragement);
        // Going back returns to the feed, so the next row can be clicked there.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // Green Valley Schools has no logo: its round letter stands for it.
        rowWith(feed(home).getRefreshableView(), "New classroom opened").findViewById(R.id.charitySymbolOverl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CharityDetails other = (CharityDetails) top(home);
        ListView stories = list(other);
        // Waits for exactly one storyDetailUsingProjectID call; a second load from the same screen
        // would keep this from ever being true and the wait would run out.
        waitFor("its stories", () -> server().calls("storyDetailUsingProjectID") == 1 && !other.progressDialog.isShowing());
        assertEquals(5, stories.getCount());
        List<String> seen = new ArrayList<>();
        // Gathers the texts of every row, so the checks below hold whichever row each title sits
        // in.
        for (int i = 0; i < stories.getCount(); i++) {
            seen.addAll(texts(row(stories, i)));
        }
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList("New classroom opened", "Reading club",
                "Teacher training", "Back to school", "Library books")));
        // The row text joins the age of the post and the charity's name into one sentence.
        assertTrue(seen.toString(), seen.contains("5 days ago - Green Valley Schools has started a fundraising project."));
    }

    /** The feed's second page holds the row of the project "Wells for Turkana": its details open. */
    private static ProjecctDetailFrag openWellsForTurkana(HomeActivity home) {
        // A fresh sign-in is needed, because the call count checked below must reach exactly one.
        ListView list = firstPage(home);
        scrollToEnd(list);
        // Two pages of ten rows: 20 means the page holding this project's row has been added.
        waitFor("the second page", () -> list.getCount() == 20);
        // On a project's row, readmoreBtn opens the project's details rather than a story.
        rowWith(list, "Wells for Turkana").findViewById(R.id.readmoreBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ProjecctDetailFrag project = (ProjecctDetailFrag) top(home);
        // The progress dialog is checked as well, so the details are on screen before the caller
        // reads them.
        waitFor("the project", () -> server().calls("getProjectDetailsUsingIdCharity") == 1 && !project.progressDialog.isShowing());
        return project;
    }

    @Test
    public void aProjectRowOpensTheProjectAndItsUpdates() throws Exception {
        HomeActivity home = signIn();
        ProjecctDetailFrag project = openWellsForTurkana(home);
        assertEquals("Wells for Turkana", ((TextView) home.findViewById(R.id.headerText)).getText().toString());

        // updateBtn lists the project's posts in a CharityDetails screen.
        project.getView().findViewById(R.id.updateBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CharityDetails updates = (CharityDetails) top(home);
        // The project has three updates in the seed, which fit on one page of ten.
        waitFor("its updates", () -> list(updates).getCount() == 3 && !updates.progressDialog.isShowing());
        assertTrue(texts(row(list(updates), 0)).contains("New well in Lodwar"));
        // The updates list uses detailsTv, not the feed's detailsTv_new, yet cuts long posts with
        // the same label.
        String drilling = ((TextView) rowWith(list(updates), "Drilling update").findViewById(R.id.detailsTv)).getText().toString();
        assertTrue(drilling, drilling.endsWith("...[Read Full Story]"));

        // A refresh whose answer fails empties the updates, and the list is told so.
        PullToRefreshListView pulled = (PullToRefreshListView) updates.getView().findViewById(R.id.service_list);
        // From here every request fails, so the pull below gets a failed answer.
        server().stop();
        pull(pulled);
        idleUntil("the failed refresh", () -> !pulled.isRefreshing());
        // ListView.getCount is the count it was last told of, so it differs from the adapter's
        // count if rows were emptied without notifying the list.
        assertEquals("the list is told of its rows", list(updates).getAdapter().getCount(), list(updates).getCount());
    }

    @Test
    public void projectUpdatesLoadTheFirstPageAgainOnResume() throws Exception {
        HomeActivity home = signIn();
        ProjecctDetailFrag project = openWellsForTurkana(home);
        // Eight more updates of the project, posted as PostingSharing posts them: 11 in all.
        for (int i = 1; i <= 8; i++) {
            // The posts go straight through SimpleHTTPConnection to the server: 3 seeded updates
            // plus these 8 give the 11 counted below.
            SimpleHTTPConnection.sendByPOST(home, URL.AddPostForProj, Arrays.<NameValuePair>asList(
                    new BasicNameValuePair("charityid", "15"), new BasicNameValuePair("projid", "501"),
                    new BasicNameValuePair("content", "Well " + i + " dug.")));
        }
        project.getView().findViewById(R.id.updateBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CharityDetails updates = (CharityDetails) top(home);
        ListView rows = list(updates);
        // Opening sends page 1 twice (onCreateView and onResume): both replies are in before the scroll.
        waitFor("its updates", () -> server().calls("getPostsInProject") == 2 && noTaskRunning() && rows.getCount() == 10);
        scrollToEnd(rows);
        // The second page brings only the one remaining update: 10 + 1 = 11.
        waitFor("the second page", () -> rows.getCount() == 11 && !updates.progressDialog.isShowing());

        // Away to another app and back: the updates load again from the first page, and the end of
        // the list, still in sight, then loads the second.
        int calls = server().calls("getPostsInProject");
        // Pausing and resuming the activity is what resumes the fragment, and the fragment's
        // onResume loads page 1 again.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
        // calls + 2 is page 1 again, then page 2, asked for because the end of the list is still
        // in sight.
        waitFor("the reload", () -> server().calls("getPostsInProject") == calls + 2 && !updates.progressDialog.isShowing());
        // Still 11, not 21: the reload replaced the rows instead of adding them to those already
        // shown.
        assertEquals(11, rows.getCount());
    }

    @Test
    public void storyDetailsFromTheUsersTabSharesAndDeletes() throws Exception {
        HomeActivity home = signIn();
        // userLl is the users tab, whose first page lists likes.
        home.findViewById(R.id.userLl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        UserFragment users = (UserFragment) top(home);
        ListView likes = null;
        // If no LikeFragment is among the children, likes stays null and the wait below fails with
        // a NullPointerException.
        for (Fragment f : users.getChildFragmentManager().getFragments()) {
            if (f instanceof LikeFragment) {
                likes = ((PullToRefreshListView) f.getView().findViewById(R.id.service_list)).getRefreshableView();
            }
        }
        // A final copy, because the lambda cannot use likes, which is assigned in the loop.
        ListView likesList = likes;
        waitFor("the likes", () -> likesList.getCount() > 1);
        // In a like's row, charityImage opens the liked story.
        row(likesList, 0).findViewById(R.id.charityImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StoryDetails story = (StoryDetails) top(home);
        View view = story.getView();
        assertTrue(texts(view).contains("New well in Lodwar"));

        // In this menu, btnremovePhoto is the share entry.
        menu(view).findViewById(R.id.btnremovePhoto).performClick();
        // The started intent wraps the send intent in its EXTRA_INTENT extra, which holds the
        // shared text.
        Intent send = nextStarted(home).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared link is the server's base URL with its api/ segment swapped for
        // share/news/101.
        assertEquals(server().baseUrl().replace("api/", "share/news/101"), send.getStringExtra(Intent.EXTRA_TEXT));
        // The share is also reported to the server, and the count shown becomes 6 once that reply
        // is in.
        waitFor("the new count", () -> "6".equals(((TextView) view.findViewById(R.id.shareTv)).getText().toString()));

        // editCureentBtn asks for confirmation in a dialog, and doneTv confirms the delete.
        menu(view).findViewById(R.id.editCureentBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.doneTv).performClick();
        // After the delete the story closes and the users tab is on top again.
        waitFor("the delete", () -> server().calls("deletenewsofcharity") == 1 && top(home) instanceof UserFragment);
    }

    private static ListView firstPage(HomeActivity home) {
        ListView list = feed(home).getRefreshableView();
        // Ten rows is one full page, so the first load has ended when the count reaches it.
        waitFor("the first page", () -> list.getCount() == 10);
        return list;
    }

    private static Fragment top(HomeActivity home) {
        // The fragment now in the home screen's frame, that is, the screen that was opened last.
        return home.getSupportFragmentManager().findFragmentById(R.id.framelayout);
    }

    private static ListView list(Fragment f) {
        // Each list screen holds its ListView inside a PullToRefreshListView with the id
        // service_list.
        return ((PullToRefreshListView) f.getView().findViewById(R.id.service_list)).getRefreshableView();
    }
}
