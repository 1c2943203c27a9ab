/*
 * Drives the donations tab of the signed-in home screen through Robolectric against a local test
 * server, using the seed given in the class comment. It checks paging, pull and swipe refresh,
 * month picking through DonationDialog, and what happens when replies fail. Each test signs in,
 * opens the tab with openDonations and waits until the list reaches an expected count before
 * acting, because replies arrive asynchronously. pickMonth builds DonationDialog from the intent
 * the home screen started, taps a month cell and hands the dialog's result back to home, which
 * makes the fragment reload. Server calls are counted by endpoint name to tell a new request apart
 * from reused rows.
 */
package charity.givo.com.givo_charity.startup;

import static charity.givo.com.givo_charity.AppTestSupport.dragDown;
import static charity.givo.com.givo_charity.AppTestSupport.freshServer;
import static charity.givo.com.givo_charity.AppTestSupport.idleUntil;
import static charity.givo.com.givo_charity.AppTestSupport.nextStarted;
import static charity.givo.com.givo_charity.AppTestSupport.pull;
import static charity.givo.com.givo_charity.AppTestSupport.rowTexts;
import static charity.givo.com.givo_charity.AppTestSupport.scrollToEnd;
import static charity.givo.com.givo_charity.AppTestSupport.server;
import static charity.givo.com.givo_charity.AppTestSupport.signIn;
import static charity.givo.com.givo_charity.AppTestSupport.texts;
import static charity.givo.com.givo_charity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import charity.givo.com.givo_charity.R;

/** The donations tab against the server stand-in (seed: charity 15 has 12 donations this month, 3 last month, none two months ago). */
@RunWith(RobolectricTestRunner.class)
public class DonationFragmentTest {

    /**
     * Three-letter English labels indexed by Calendar.MONTH (0 is January), so the expected header
     * is built the same way on any device locale.
     */
    private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    @Test
    public void monthOfDonationsPagesRefreshesAndReloadsForAPickedMonth() throws Exception {
        HomeActivity home = signIn();
        View screen = openDonations(home).getView();
        PullToRefreshListView pulled = (PullToRefreshListView) screen.findViewById(R.id.service_list);
        ListView list = pulled.getRefreshableView();
        // Ten rows is the first page: with twelve donations seeded this month, a first request of
        // ten leaves two for the next page.
        waitFor("the first page", () -> list.getCount() == 10);
        // totalAmountTv holds the all-time sum and amountCurrentMonthTv this month's sum, both
        // taken from the seeded donations.
        assertEquals("USD 1577", text(screen, R.id.totalAmountTv));
        assertEquals("USD 482", text(screen, R.id.amountCurrentMonthTv));

        // Scrolling to the last row triggers the next-page request; the count reaching 12 together
        // with two counted calls shows that page two was fetched rather than rows repeated.
        scrollToEnd(list);
        waitFor("the second page", () -> list.getCount() == 12);
        assertEquals(2, server().calls("toGetAllDonationActivityOfCharityInTimePeriod"));

        // A pull reloads from page one, so the third call replaces the twelve rows with the first
        // ten and the count drops back to 10.
        pull(pulled);
        waitFor("the refresh", () -> !pulled.isRefreshing());
        assertEquals(3, server().calls("toGetAllDonationActivityOfCharityInTimePeriod"));
        assertEquals(10, list.getCount());

        // Calendar.add also rolls the year, so in January this gives December of the year before,
        // and pickMonth then steps the dialog back one year.
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        pickMonth(home, screen, last);
        waitFor("last month's donations", () -> list.getCount() == 3);
        // The header is built from the fixed English array: for example, month index 1 in year Y
        // expects "Monthly Amount (Feb Y):".
        assertEquals("Monthly Amount (" + MONTHS[last.get(Calendar.MONTH)] + " " + last.get(Calendar.YEAR) + "):",
                text(screen, R.id.total_amount_tex));
        assertEquals("USD 315", text(screen, R.id.amountCurrentMonthTv));
        // The failure message prints the actual row texts if any of the three seeded donors is
        // missing.
        assertTrue(rowTexts(list).toString(), rowTexts(list).containsAll(List.of("Dev Patel", "Amina Kariuki", "Lena Hoffmann")));
    }

    @Test
    public void monthWithoutDonationsShowsTheEmptyState() throws Exception {
        HomeActivity home = signIn();
        DonationFragment donations = openDonations(home);
        View screen = donations.getView();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.service_list)).getRefreshableView();
        waitFor("the first page", () -> list.getCount() == 10);

        // Two months back has no seeded donations, so this pick exercises the empty branch.
        Calendar empty = Calendar.getInstance();
        empty.add(Calendar.MONTH, -2);
        pickMonth(home, screen, empty);
        // An empty month shows emptyView and hides the list, and the monthly amount reads "USD0"
        // with no space. The all-time total stays unchanged.
        waitFor("the empty month", () -> screen.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("USD0", text(screen, R.id.amountCurrentMonthTv));
        assertEquals("USD 1577", text(screen, R.id.totalAmountTv));

        // A swipe whose reply fails ends its spinner.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.swiperefresLayout);
        // With the server stopped, the request started by the swipe fails.
        server().stop();
        dragDown(swipe);
        assertTrue(swipe.isRefreshing());
        // view animations do not run under Robolectric: the listener is called as the spinner's end would
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // Passing needs both the progress dialog closed and the swipe spinner stopped, so the
        // failure path has to clear both.
        waitFor("the failed reply", () -> !donations.progressDialog.isShowing() && !swipe.isRefreshing());
    }

    @Test
    public void aPullKeepsTheListInStepWithItsRows() throws Exception {
        HomeActivity home = signIn();
        View screen = openDonations(home).getView();
        PullToRefreshListView pulled = (PullToRefreshListView) screen.findViewById(R.id.service_list);
        ListView list = pulled.getRefreshableView();
        waitFor("the first page", () -> list.getCount() == 10);

        // The assertion runs before the reply arrives. The ListView's own count must already match
        // its adapter, which means the adapter told the list about every change to its rows.
        pull(pulled);
        assertEquals("the list is told of its rows", list.getAdapter().getCount(), list.getCount());
        waitFor("the refresh", () -> !pulled.isRefreshing());
        assertEquals(10, list.getCount());
    }

    @Test
    public void aFailedPageIsAskedForAgain() throws Exception {
        HomeActivity home = signIn();
        DonationFragment donations = openDonations(home);
        ListView list = ((PullToRefreshListView) donations.getView().findViewById(R.id.service_list)).getRefreshableView();
        waitFor("the first page", () -> list.getCount() == 10);

        // The second-page request fails with the server stopped; the progress dialog closing marks
        // the end of that attempt.
        server().stop();
        scrollToEnd(list);
        waitFor("the failed second page", () -> !donations.progressDialog.isShowing());
        // After freshServer, the test scrolls back to the top, idles the main looper and scrolls
        // to the end again. Page two must be requested once more, so a failed page must not be
        // recorded as loaded.
        freshServer();
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        scrollToEnd(list);
        waitFor("the second page", () -> list.getCount() == 12);
    }

    @Test
    public void aFailedMonthKeepsTheListInStepWithItsRows() throws Exception {
        HomeActivity home = signIn();
        DonationFragment donations = openDonations(home);
        View screen = donations.getView();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.service_list)).getRefreshableView();
        waitFor("the first page", () -> list.getCount() == 10);

        // The month request fails, and afterwards the list's count must still agree with its
        // adapter, as it does after a pull.
        server().stop();
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        pickMonth(home, screen, last);
        idleUntil("the failed month", () -> !donations.progressDialog.isShowing());
        assertEquals("the list is told of its rows", list.getAdapter().getCount(), list.getCount());
    }

    @Test
    public void aRecycledRowOfADonorWithoutPhotoShowsTheDefaultPicture() throws Exception {
        HomeActivity home = signIn();
        ListView list = ((PullToRefreshListView) openDonations(home).getView().findViewById(R.id.service_list)).getRefreshableView();
        waitFor("the first page", () -> list.getCount() == 10);
        // Calling getView with no view to recycle builds a fresh row for this donor; the wait
        // lasts until her photo has replaced the default picture.
        View row = list.getAdapter().getView(rowOf(list, "Amina Kariuki"), null, list);
        ImageView photo = (ImageView) row.findViewById(R.id.userProfileImage);
        waitFor("her photo", () -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.defaultprofilepic);

        // The same row is passed back as convertView for a donor without a photo, so the adapter
        // must reset the ImageView to defaultprofilepic instead of keeping the previous photo.
        list.getAdapter().getView(rowOf(list, "Carla Mendes"), row, list);
        assertEquals(R.drawable.defaultprofilepic, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void monthSteppingAcrossTheYearReturnsTheShownYear() throws Exception {
        HomeActivity home = signIn();
        View screen = openDonations(home).getView();
        // Robolectric records started activities without launching them, so the dialog is built by
        // hand from the intent home started.
        screen.findViewById(R.id.currentMonthL).performClick();
        Intent started = nextStarted(home);
        DonationDialog dialog = Robolectric.buildActivity(DonationDialog.class, started).setup().get();
        dialog.findViewById(R.id.month_name).performClick();
        Calendar now = Calendar.getInstance();
        // The loop presses previous Calendar.MONTH + 1 times, for example four times when the
        // current month is April (index 3), and the header must then show the previous year.
        for (int i = 0; i <= now.get(Calendar.MONTH); i++) {
            dialog.findViewById(R.id.previous).performClick();
        }
        String lastYear = String.valueOf(now.get(Calendar.YEAR) - 1);
        assertEquals(lastYear, text(dialog.getWindow().getDecorView(), R.id.month_name));
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) dialog.findViewById(R.id.gridview)).getChildAt(11).findViewById(R.id.month_ll).performClick();
        assertEquals("12", shadowOf(dialog).getResultIntent().getStringExtra("month"));
        assertEquals(lastYear, shadowOf(dialog).getResultIntent().getStringExtra("year"));
    }

    @Test
    public void aNonEnglishDeviceStillMarksTheCurrentMonth() throws Exception {
        HomeActivity home = signIn();
        View screen = openDonations(home).getView();
        screen.findViewById(R.id.currentMonthL).performClick();
        Intent started = nextStarted(home);
        // The default locale is saved and restored in finally, so later tests in the same JVM do
        // not run under German.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            DonationDialog dialog = Robolectric.buildActivity(DonationDialog.class, started).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            GridView grid = (GridView) dialog.findViewById(R.id.gridview);
            // The cell at the current month's index must show the currentmonth marker even when
            // month names are formatted in German.
            View current = grid.getChildAt(Calendar.getInstance().get(Calendar.MONTH));
            assertEquals(View.VISIBLE, current.findViewById(R.id.currentmonth).getVisibility());
        } finally {
            Locale.setDefault(before);
        }
    }

    /**
     * Clicks the donations tab and runs the main looper so that the fragment transaction commits
     * before the fragment is looked up by its tag.
     */
    private static DonationFragment openDonations(HomeActivity home) {
        home.findViewById(R.id.donationLl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (DonationFragment) home.getSupportFragmentManager().findFragmentByTag("donationFragment");
    }

    /** Opens DonationDialog from the month row, taps the month's cell and hands the result back. */
    private static void pickMonth(HomeActivity home, View screen, Calendar month) {
        screen.findViewById(R.id.currentMonthL).performClick();
        Intent started = nextStarted(home);
        assertEquals(DonationDialog.class.getName(), started.getComponent().getClassName());
        DonationDialog dialog = Robolectric.buildActivity(DonationDialog.class, started).setup().get();
        // The dialog opens on the current year; a single press of previous is enough only because
        // callers pick months at most one year back.
        if (month.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR)) {
            dialog.findViewById(R.id.previous).performClick();
        }
        assertEquals(String.valueOf(month.get(Calendar.YEAR)), text(dialog.getWindow().getDecorView(), R.id.month_name));
        GridView grid = (GridView) dialog.findViewById(R.id.gridview);
        // The main looper is idled so the grid lays out its cells before getChildAt is used.
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(month.get(Calendar.MONTH)).findViewById(R.id.month_ll).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // Robolectric does not deliver results on its own, so the dialog's result is handed to
        // home as the reply to the intent home started.
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
    }

    /** The position of the first row that shows the text. */
    private static int rowOf(ListView list, String text) {
        // Each row is built fresh with getView(i, null, list), so rows that are off screen are
        // searched too; no match throws AssertionError.
        for (int i = 0; i < list.getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError(text + " is in no row");
    }

    /**
     * Casts to TextView, so an id that points at another kind of view fails with
     * ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
