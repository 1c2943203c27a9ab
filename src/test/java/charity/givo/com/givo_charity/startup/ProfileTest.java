/*
 * Robolectric tests that sign in through AppTestSupport, open the profile tab of HomeActivity and
 * drive MyProfileFragement, its EditProfile form and the CountrySelect activities that form
 * starts. Each test checks the shown texts against the test server's replies. The helpers share
 * the fields home and started: openProfile sets home, openSelect records the intent it caught in
 * started, and returnResult answers that same intent, so each returnResult must follow the
 * openSelect it belongs to. Clicks are followed by idling the main looper so posted work runs
 * before any assertion. Network replies are awaited by polling server call counts together with
 * the progress dialog.
 */
package charity.givo.com.givo_charity.startup;

import static charity.givo.com.givo_charity.AppTestSupport.nextStarted;
import static charity.givo.com.givo_charity.AppTestSupport.png;
import static charity.givo.com.givo_charity.AppTestSupport.server;
import static charity.givo.com.givo_charity.AppTestSupport.texts;
import static charity.givo.com.givo_charity.AppTestSupport.turnWhileItsListLoads;
import static charity.givo.com.givo_charity.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import charity.givo.com.givo_charity.AppTestSupport;
import charity.givo.com.givo_charity.R;
import charity.givo.com.givo_charity.common.ChooseImageActivityNew;

/** The profile tab: the charity's profile with its projects, and editing it (EditProfile, CountrySelect). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    /**
     * Set by AppTestSupport.signIn, in openProfile or in a test; every helper finds views and
     * fragments through this activity.
     */
    private HomeActivity home;
    /**
     * The last intent HomeActivity started for a selector or image picker; returnResult delivers
     * the result against it, so a later openSelect or picker click overwrites the one still to be
     * answered.
     */
    private Intent started;

    /**
     * Clicks post fragment transactions and dialog work to the main looper; this runs everything
     * queued, so assertions made before it would still see the old screen.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the profile tab and waits for the profile reply. */
    private MyProfileFragement openProfile() throws Exception {
        home = AppTestSupport.signIn();
        home.findViewById(R.id.profileLl).performClick();
        idle();
        // The tag is looked up exactly as spelled; any other spelling returns null, and the wait
        // below would then fail on a null fragment.
        MyProfileFragement profile = (MyProfileFragement) home.getSupportFragmentManager().findFragmentByTag("profileFragement");
        // The first load is call 1 to charityprofileInfo on a server whose counts start at zero.
        waitForProfile(profile, 1);
        return profile;
    }

    /**
     * All three must hold at once, and the count is compared with ==, so callers pass the total
     * number of loads so far, e.g. 2 after a save reloads the profile; one load too many pushes
     * the count past the value and the condition never becomes true.
     */
    private static void waitForProfile(MyProfileFragement profile, int calls) {
        waitFor("the profile", () -> server().calls("charityprofileInfo") == calls && profile.isResumed()
                && !profile.progressDialog.isShowing());
    }

    private static List<String> dialogTexts() {
        // The newest dialog is used, so this must come straight after the click that opened it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return texts(dialog.getWindow().getDecorView());
    }

    /**
     * Each call acts on the dialog opened last, so in a two-step flow such as remove then confirm,
     * the second call reaches the dialog that the first click opened.
     */
    private static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    private EditProfile openEdit(MyProfileFragement profile) {
        profile.getView().findViewById(R.id.editProf).performClick();
        idle();
        // EditProfile replaces what R.id.framelayout held, so it is read from there rather than by
        // tag.
        return (EditProfile) home.getSupportFragmentManager().findFragmentById(R.id.framelayout);
    }

    /** Clicks the view on the edit screen and opens the CountrySelect it starts, with its list loaded. */
    private CountrySelect openSelect(EditProfile edit, int id) {
        edit.getView().findViewById(id).performClick();
        // Robolectric records the started intent but does not launch it; the selector is built
        // below from that intent.
        started = nextStarted(home);
        assertEquals(CountrySelect.class.getName(), started.getComponent().getClassName());
        // setup runs create, start and resume, so the list starts loading as it would on a device.
        CountrySelect select = Robolectric.buildActivity(CountrySelect.class, started).setup().get();
        ListView list = (ListView) select.findViewById(R.id.listView_extra_features);
        // The rows arrive only after the list has loaded, so the test waits until at least one row
        // is laid out.
        waitFor("the choices", () -> list.getChildCount() > 0);
        return select;
    }

    private static ListView list(Activity select) {
        return (ListView) select.findViewById(R.id.listView_extra_features);
    }

    /** Taps the shown row with this name. */
    static void tapRow(Activity select, String name) {
        // Only rows that are currently laid out as children are searched, so a name the adapter
        // holds but that is scrolled out of view is reported as missing.
        ListView list = list(select);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.countryname)).getText().toString())) {
                row.performClick();
                idle();
                return;
            }
        }
        // The message lists what is shown, so a failed search also tells which rows were there.
        throw new AssertionError(name + " is not shown in " + texts(list));
    }

    /** Hands the finished selector's result back to HomeActivity, which passes it to the fragment. */
    private void returnResult(Activity select) {
        // The selector must finish itself, by a row tap or its done button, before its result is
        // handed back.
        assertTrue(select.isFinishing());
        // Passing started as the request intent lets HomeActivity match the reply to the request
        // it made and forward it to EditProfile.
        shadowOf(home).receiveResult(started, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        idle();
    }

    /**
     * Downloads the whole body of a URL, so uploaded images can be compared byte for byte with the
     * local files; ProjectTest uses it too.
     */
    static byte[] fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new java.net.URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void profileTabShowsTheCharityItsProjectsMoreInfoAndShare() throws Exception {
        MyProfileFragement profile = openProfile();
        View view = profile.getView();
        List<String> shown = texts(view);
        assertTrue(shown.toString(), shown.contains("Clean Water Trust"));
        // The description must be the text right after the charity's name in the view's text
        // order.
        assertTrue(shown.toString(), shown.get(shown.indexOf("Clean Water Trust") + 1).startsWith("We bring safe drinking water"));
        assertEquals("Clean Water Trust", ((TextView) home.findViewById(R.id.headerText)).getText().toString());
        // Running projects appear in custonGridview; the ended one is only in oldProjGrid.
        assertEquals(Arrays.asList("Filters for Gulu clinics", "Rain tanks for schools", "Wells for Turkana"),
                texts(view.findViewById(R.id.custonGridview)));
        assertEquals(Arrays.asList("Spring protection"), texts(view.findViewById(R.id.oldProjGrid)));
        assertEquals(View.VISIBLE, view.findViewById(R.id.charityImage).getVisibility());

        view.findViewById(R.id.moreOptionTv).performClick();
        List<String> info = dialogTexts();
        // The edit test changes these same values to Germany, 90%, Kenya, Canada, Health and
        // International and then finds them here.
        assertTrue(info.toString(), info.containsAll(Arrays.asList("Kenya", "85%", "Kenya, Uganda", "Clean water, Environment", "National")));
        clickInDialog(R.id.cancelTv);

        view.findViewById(R.id.shareIcon).performClick();
        Intent chooser = nextStarted(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share link is the server's base URL with "api/" replaced, so a base ending in /api/
        // gives one ending in /share/charity/15.
        assertEquals(server().baseUrl().replace("api/", "share/charity/15"), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aFailedFirstProfileLoadIsFetchedAgainOnReturn() throws Exception {
        home = AppTestSupport.signIn();
        // With the server stopped before the tab is tapped, the first charityprofileInfo request
        // fails.
        server().stop();
        home.findViewById(R.id.profileLl).performClick();
        idle();
        MyProfileFragement profile = (MyProfileFragement) home.getSupportFragmentManager().findFragmentByTag("profileFragement");
        // No call is counted on a stopped server, so only the closed progress dialog marks the end
        // of the failed attempt.
        waitFor("the failed reply", () -> !profile.progressDialog.isShowing());

        AppTestSupport.freshServer();
        // Switching to stories and back resumes the same fragment instance, which then loads
        // again.
        home.findViewById(R.id.storiesLl).performClick();
        idle();
        home.findViewById(R.id.profileLl).performClick();
        idle();
        // The fresh server has seen only this single load, so the expected count is 1 again.
        waitForProfile(profile, 1);
        assertTrue(texts(profile.getView()).contains("Clean Water Trust"));
    }

    @Test
    public void editProfileSavesItsFieldsChoicesAndNewImages() throws Exception {
        MyProfileFragement profile = openProfile();
        EditProfile edit = openEdit(profile);
        View form = edit.getView();
        assertEquals("Clean Water Trust", ((EditText) form.findViewById(R.id.chartyNameEt)).getText().toString());
        assertEquals("Kenya", ((TextView) form.findViewById(R.id.headquarterTv)).getText().toString());
        // The form's own back icon is hidden; leaving goes through HomeActivity's back icon.
        assertFalse(form.findViewById(R.id.backIcon).isShown());
        ((EditText) form.findViewById(R.id.chartyDescEt)).setText("Wells and rain tanks.\nRun with the villages.");
        EditText percent = (EditText) form.findViewById(R.id.donationPercentEt);
        // Eleven digits are refused by the done button with the pervad toast, and nothing is sent;
        // 90 below is accepted.
        percent.setText("12345678901");
        form.findViewById(R.id.doneButton).performClick();
        assertEquals(home.getString(R.string.pervad), ShadowToast.getTextOfLatestToast());
        percent.setText("90");

        // headquarters: a single pick, found by searching
        CountrySelect select = openSelect(edit, R.id.headquarterSelect);
        ((EditText) select.findViewById(R.id.searchEditText)).setText("germ");
        // "germ" narrows the list to a single row before it is tapped.
        waitFor("the search", () -> list(select).getChildCount() == 1);
        tapRow(select, "Germany");
        returnResult(select);
        assertEquals("Germany", ((TextView) form.findViewById(R.id.headquarterTv)).getText().toString());

        // countries of operation: Uganda off, Canada on
        CountrySelect countries = openSelect(edit, R.id.countySelect);
        // Uganda is among the current countries, so tapping it clears it; Canada is added, which
        // gives "Kenya, Canada".
        tapRow(countries, "Uganda");
        tapRow(countries, "Canada");
        countries.findViewById(R.id.doneBtn).performClick();
        returnResult(countries);
        assertEquals("Kenya, Canada", ((TextView) form.findViewById(R.id.activeCountryTv)).getText().toString());

        // scale: a single pick, found by searching
        CountrySelect scale = openSelect(edit, R.id.scaleSelect);
        ((EditText) scale.findViewById(R.id.searchEditText)).setText("inter");
        waitFor("the search", () -> list(scale).getChildCount() == 1);
        tapRow(scale, "International");
        returnResult(scale);

        // sectors: an empty choice is refused, then Health alone
        CountrySelect sectors = openSelect(edit, R.id.sectorSelect);
        // Clean water and Environment are the current sectors, so tapping both leaves none, and
        // done is refused while the selector stays open.
        tapRow(sectors, "Clean water");
        tapRow(sectors, "Environment");
        sectors.findViewById(R.id.doneBtn).performClick();
        assertEquals(sectors.getString(R.string.emptySector), ShadowToast.getTextOfLatestToast());
        assertFalse(sectors.isFinishing());
        tapRow(sectors, "Health");
        sectors.findViewById(R.id.doneBtn).performClick();
        returnResult(sectors);
        assertEquals("Health", ((TextView) form.findViewById(R.id.sectorTV)).getText().toString());

        // new logo and cover: the picker hands back the cropped file's path
        File logo = png(home, "logo.png", Color.RED);
        form.findViewById(R.id.givoCharityImg).performClick();
        clickInDialog(R.id.changeBtn);
        started = nextStarted(home);
        assertEquals(ChooseImageActivityNew.class.getName(), started.getComponent().getClassName());
        // The picker screen itself is not run; its reply with the image path under "filepath" is
        // delivered directly, and the idle calls that follow let EditProfile handle it.
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("filepath", logo.getPath()));
        File cover = png(home, "cover.png", Color.GREEN);
        form.findViewById(R.id.coverPic).performClick();
        clickInDialog(R.id.changeBtn);
        started = nextStarted(home);
        assertEquals(ChooseImageActivityNew.class.getName(), started.getComponent().getClassName());
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("filepath", cover.getPath()));
        idle();

        // Done sends one updateCharityProfile and then the profile loads again, which is load 2.
        form.findViewById(R.id.doneButton).performClick();
        waitForProfile(profile, 2);
        assertEquals(1, server().calls("updateCharityProfile"));
        assertEquals("Profile updated successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(profile.getView()).contains("Wells and rain tanks.\nRun with the villages."));
        profile.getView().findViewById(R.id.moreOptionTv).performClick();
        List<String> info = dialogTexts();
        assertTrue(info.toString(), info.containsAll(Arrays.asList("Germany", "90%", "Kenya, Canada", "Health", "International")));
        // The URLs saved in profile.info after the reload serve back exactly the bytes of the
        // chosen files.
        assertArrayEquals(Files.readAllBytes(logo.toPath()), fetch(profile.info.getString("charitylogo")));
        assertArrayEquals(Files.readAllBytes(cover.toPath()), fetch(profile.info.getString("charityimage")));
    }

    @Test
    public void editProfileRemovesTheLogoAndTheCoverOnce() throws Exception {
        MyProfileFragement profile = openProfile();
        EditProfile edit = openEdit(profile);
        View form = edit.getView();

        form.findViewById(R.id.givoCharityImg).performClick();
        clickInDialog(R.id.btnremovePhoto);
        clickInDialog(R.id.doneTv);
        // Removing the logo goes to DeleteCoverImageCharity, while removing the cover below goes
        // to updateCharityProfile.
        waitFor("the logo removal", () -> server().calls("DeleteCoverImageCharity") == 1 && !edit.pdialog.isShowing());
        assertEquals("Logo deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, form.findViewById(R.id.imageOverlay).getVisibility());
        // With the logo gone the overlay takes the logo's place, so the second removal clicks
        // imageOverlay.
        assertEquals(View.GONE, form.findViewById(R.id.givoCharityImg).getVisibility());

        form.findViewById(R.id.coverPic).performClick();
        clickInDialog(R.id.btnremovePhoto);
        clickInDialog(R.id.doneTv);
        waitFor("the cover removal", () -> server().calls("updateCharityProfile") == 1 && !edit.pdialog.isShowing());
        assertEquals("Cover image deleted.", ShadowToast.getTextOfLatestToast());
        // Removing an image leaves the form open.
        assertTrue(edit.isResumed());

        // both are empty now: removing again sends nothing
        form.findViewById(R.id.imageOverlay).performClick();
        clickInDialog(R.id.btnremovePhoto);
        clickInDialog(R.id.doneTv);
        assertEquals("Charity logo image is already empty", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.coverPic).performClick();
        clickInDialog(R.id.btnremovePhoto);
        clickInDialog(R.id.doneTv);
        assertEquals("Charity cover image is already empty", ShadowToast.getTextOfLatestToast());
        // Both counts are still 1: removing an empty image shows a toast and sends no request.
        assertEquals(1, server().calls("DeleteCoverImageCharity"));
        assertEquals(1, server().calls("updateCharityProfile"));

        home.findViewById(R.id.backIcon).performClick();
        // Going back reloads the profile, which is load 2, and it now shows the symbol instead of
        // the cover image.
        waitForProfile(profile, 2);
        View view = profile.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.charitySymbolTv).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.charityImage).getVisibility());
        assertEquals("", profile.info.getString("charityimage"));
        view.findViewById(R.id.moreOptionTv).performClick();
        List<String> info = dialogTexts();
        // The removals leave the other profile fields as they were.
        assertTrue(info.toString(), info.containsAll(Arrays.asList("Kenya", "85%", "Kenya, Uganda")));
    }

    @Test
    public void selectorTurnedWhileItsListLoadsClosesItsDialog() throws Exception {
        EditProfile edit = openEdit(openProfile());
        edit.getView().findViewById(R.id.countySelect).performClick();
        // AppTestSupport.turnWhileItsListLoads does the turning and checking, given the selector
        // class and the intent that the countries field just started.
        turnWhileItsListLoads(CountrySelect.class, nextStarted(home), 0);
    }
}
