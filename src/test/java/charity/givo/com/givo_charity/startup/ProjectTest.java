/*
 * Robolectric tests for the project screens reached from the profile tab: AddProjectFragment for
 * adding and editing, ProjecctDetailFrag for one project, CharityDetails for its updates,
 * SelectCurrency for the currency, and the stories feed. openProfile sets the shared fields home
 * and profile that every later helper uses. shown idles and returns whatever fragment fills
 * R.id.framelayout, cast to the type the caller expects. Replies are awaited by polling server
 * call counts, often counted relative to a value read before the click, together with each
 * screen's progress dialog. Saved results are also checked in the preferences and by downloading
 * uploaded images through ProfileTest.fetch.
 */
package charity.givo.com.givo_charity.startup;

import static charity.givo.com.givo_charity.AppTestSupport.nextStarted;
import static charity.givo.com.givo_charity.AppTestSupport.pickFromGallery;
import static charity.givo.com.givo_charity.AppTestSupport.png;
import static charity.givo.com.givo_charity.AppTestSupport.server;
import static charity.givo.com.givo_charity.AppTestSupport.texts;
import static charity.givo.com.givo_charity.AppTestSupport.turnWhileItsListLoads;
import static charity.givo.com.givo_charity.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import charity.givo.com.givo_charity.AppTestSupport;
import charity.givo.com.givo_charity.R;
import charity.givo.com.givo_charity.common.Constants;
import charity.givo.com.givo_charity.common.Utils;

/** Projects from the profile tab: adding and editing one (AddProjectFragment), its detail screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProjectTest {

    /**
     * Set by openProfile; every test calls that first.
     */
    private HomeActivity home;
    /**
     * The profile fragment; waitForProfile and tile read it, so openProfile must have run first.
     */
    private MyProfileFragement profile;

    /**
     * Runs the main looper's queued work so clicks, fragment changes and dialogs take effect
     * before assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openProfile() throws Exception {
        home = AppTestSupport.signIn();
        home.findViewById(R.id.profileLl).performClick();
        idle();
        profile = (MyProfileFragement) home.getSupportFragmentManager().findFragmentByTag("profileFragement");
        // The first load counts as call 1 to charityprofileInfo.
        waitForProfile(1);
    }

    /**
     * Compared with ==, so callers pass the total number of profile loads so far; one load too
     * many keeps the condition false.
     */
    private void waitForProfile(int calls) {
        waitFor("the profile", () -> server().calls("charityprofileInfo") == calls && profile.isResumed()
                && !profile.progressDialog.isShowing());
    }

    /**
     * The cast is unchecked, so a wrong expected type fails with a ClassCastException where the
     * caller assigns the result, not here.
     */
    private <T> T shown() {
        idle();
        @SuppressWarnings("unchecked")
        T f = (T) home.getSupportFragmentManager().findFragmentById(R.id.framelayout);
        return f;
    }

    private static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types the text key by key, so the field's input filters see each edit. */
    private static void type(EditText field, String text) {
        // Each character is appended as a separate edit; the test expects typing 12500.755 into
        // the amount field to leave 12500.75, so the last digit is refused.
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    /** Taps the project's tile in a profile grid and waits for its details. */
    private ProjecctDetailFrag openProject(int gridId, String title) {
        // Reading the count first makes the wait relative, so it holds whether or not details were
        // loaded earlier in the test.
        int calls = server().calls("getProjectDetailsUsingIdCharity");
        tile(gridId, title).performClick();
        // shown idles first, so the detail fragment's transaction has been committed when it is
        // read.
        ProjecctDetailFrag detail = shown();
        waitFor("the project", () -> server().calls("getProjectDetailsUsingIdCharity") == calls + 1
                && !detail.progressDialog.isShowing());
        return detail;
    }

    /** The project's tile in a profile grid. */
    private View tile(int gridId, String title) {
        View grid = profile.getView().findViewById(gridId);
        // Every child of the grid is taken as a tile with a nameTv, and only children that are
        // laid out are searched.
        for (View tile : rowsOf((android.view.ViewGroup) grid)) {
            if (title.equals(text(tile, R.id.nameTv))) {
                return tile;
            }
        }
        throw new AssertionError(title + " is not in " + texts(grid));
    }

    private static List<View> rowsOf(android.view.ViewGroup group) {
        // Copies the current children into a fixed list; later layout changes do not alter it.
        View[] rows = new View[group.getChildCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = group.getChildAt(i);
        }
        return Arrays.asList(rows);
    }

    /** A downward pull on a pull-to-refresh view, as a finger makes it. */
    private static void pull(View view) {
        // All four events share the down time t and are 20 ms apart, so the touch reads as one
        // continuous gesture.
        long t = SystemClock.uptimeMillis();
        // x stays at 50 while y goes from 10 to 120 to 700, a straight downward drag of 690
        // pixels.
        float[] ys = {10, 120, 700};
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, ys[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 50, ys[2], 0));
        // Lifting at the last y ends the drag where it stopped, which lets the view act on the
        // pull.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, ys[2], 0));
    }

    /** Opens SelectCurrency from the add screen, with its list loaded. */
    private SelectCurrency openCurrencies(View form, Intent[] started) {
        form.findViewById(R.id.selectCurrencyCode).performClick();
        // The one-element array carries the caught intent back to the caller, which needs it to
        // hand the selector's result to HomeActivity.
        started[0] = nextStarted(home);
        assertEquals(SelectCurrency.class.getName(), started[0].getComponent().getClassName());
        SelectCurrency select = Robolectric.buildActivity(SelectCurrency.class, started[0]).setup().get();
        ListView list = (ListView) select.findViewById(R.id.listView_extra_features);
        // The wait needs more than one row here, where CountrySelect's wait needs one.
        waitFor("the currencies", () -> list.getChildCount() > 1);
        return select;
    }

    @Test
    public void addProjectPicksImagesAndCurrencyAndShowsInProfileAndFeed() throws Exception {
        openProfile();
        profile.getView().findViewById(R.id.createProjTV).performClick();
        AddProjectFragment add = shown();
        View form = add.getView();
        assertEquals(home.getString(R.string.addProject), text(home.findViewById(android.R.id.content), R.id.headerText));

        // nothing filled in: refused before sending
        form.findViewById(R.id.addProjectsBtn).performClick();
        assertEquals(home.getString(R.string.enterProjecName), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server().calls("addProjectInCharity"));

        ((EditText) form.findViewById(R.id.projectNameEt)).setText("Boreholes for Moroto");

        // the cover through the picker: gallery, then the crop screen
        form.findViewById(R.id.coverPhotoIv).performClick();
        clickInDialog(R.id.changeBtn);
        // pickFromGallery runs the gallery and crop steps and returns the reply; its "filepath"
        // names the cropped file, checked to be non-empty.
        Intent picked = pickFromGallery(home, nextStarted(home), png(home, "photo.png", Color.BLUE));
        File cropped = new File(picked.getStringExtra("filepath"));
        assertTrue(cropped.length() > 0);

        // the button image: the picker's result handed back
        File button = png(home, "button.png", Color.MAGENTA);
        form.findViewById(R.id.btnPhotoIv).performClick();
        clickInDialog(R.id.changeBtn);
        Intent toButtonPicker = nextStarted(home);
        // The button picker is asked with a "button" extra whose value is "button".
        assertEquals("button", toButtonPicker.getStringExtra("button"));
        shadowOf(home).receiveResult(toButtonPicker, Activity.RESULT_OK, new Intent().putExtra("filepath", button.getPath()));
        idle();
        // Once a button image is set its plus sign is hidden.
        assertEquals(View.GONE, form.findViewById(R.id.btnPhotoPlusTv).getVisibility());

        // the currency, found by searching; opened again, the earlier choice is ticked
        Intent[] started = new Intent[1];
        SelectCurrency currencies = openCurrencies(form, started);
        ((EditText) currencies.findViewById(R.id.searchEditText)).setText("eur");
        ListView list = (ListView) currencies.findViewById(R.id.listView_extra_features);
        // "eur" leaves a single row, Germany(EUR); tapping it finishes the selector at once, as a
        // single pick.
        waitFor("the search", () -> list.getChildCount() == 1);
        assertEquals("Germany(EUR)", text(list.getChildAt(0), R.id.countryname));
        list.getChildAt(0).performClick();
        assertTrue(currencies.isFinishing());
        shadowOf(home).receiveResult(started[0], shadowOf(currencies).getResultCode(), shadowOf(currencies).getResultIntent());
        idle();
        // The field shows only the code, EUR, not the row's full text.
        assertEquals("EUR", text(form, R.id.selectCurrencyCode));
        SelectCurrency again = openCurrencies(form, started);
        ListView rows = (ListView) again.findViewById(R.id.listView_extra_features);
        for (View row : rowsOf(rows)) {
            // Each row's box is ticked only if that row is Germany(EUR); the row's name is the
            // failure message.
            assertEquals(text(row, R.id.countryname), text(row, R.id.countryname).equals("Germany(EUR)"),
                    ((CheckBox) row.findViewById(R.id.checkcountry)).isChecked());
        }
        again.findViewById(R.id.backIcon).performClick();
        // Leaving by the back icon still delivers the selector's result; the checks that follow
        // expect EUR to be the currency saved.
        shadowOf(home).receiveResult(started[0], shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());

        EditText amount = (EditText) form.findViewById(R.id.donationAmount);
        type(amount, "12500.755");
        // The third decimal was refused while typing.
        assertEquals("12500.75", amount.getText().toString());
        ((EditText) form.findViewById(R.id.projectDescEt)).setText("Deep boreholes for Moroto.\nWith hand pumps.");

        form.findViewById(R.id.addProjectsBtn).performClick();
        // Adding reloads the profile, which is load 2.
        waitForProfile(2);
        assertEquals("Project added successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Boreholes for Moroto", "Filters for Gulu clinics", "Rain tanks for schools", "Wells for Turkana"),
                texts(profile.getView().findViewById(R.id.custonGridview)));
        // The cached profile JSON in the preferences holds the new project at index 0 of its
        // projects array.
        JSONObject saved = new JSONObject(Utils.getSavedPreferences(home, Constants.ProfileJSON, ""))
                .getJSONArray("projects").getJSONObject(0);
        assertEquals("12500.75", saved.getString("target_donation_amt"));
        assertEquals("EUR", saved.getJSONObject("currency").getString("currency_code"));
        assertArrayEquals(Files.readAllBytes(button.toPath()), ProfileTest.fetch(saved.getString("projbuttonimage")));
        // The saved cover is the cropped file, not the original photo.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), ProfileTest.fetch(saved.getString("projimage")));

        // the stories feed shows it after a pull to refresh
        home.findViewById(R.id.storiesLl).performClick();
        StoriesFragmentNew feed = shown();
        View feedList = feed.getView().findViewById(R.id.service_list);
        // Counted before the pull, so the wait asks for exactly one more getcharityprofile call
        // and for the new project in the list.
        int feedCalls = server().calls("getcharityprofile");
        pull(feedList);
        waitFor("the feed", () -> server().calls("getcharityprofile") == feedCalls + 1 && !feed.progressDialog.isShowing()
                && texts(feedList).contains("Boreholes for Moroto"));
    }

    @Test
    public void currencyPickerTurnedWhileItsListLoadsClosesItsDialog() throws Exception {
        openProfile();
        profile.getView().findViewById(R.id.createProjTV).performClick();
        AddProjectFragment add = shown();
        add.getView().findViewById(R.id.selectCurrencyCode).performClick();
        // The selector class and the intent the currency field just started go to
        // AppTestSupport.turnWhileItsListLoads, which does the turning and checking.
        turnWhileItsListLoads(SelectCurrency.class, nextStarted(home), 1);
    }

    @Test
    public void editProjectChangesItAndRemovesItsImages() throws Exception {
        openProfile();
        ProjecctDetailFrag detail = openProject(R.id.custonGridview, "Rain tanks for schools");
        detail.getView().findViewById(R.id.editImage).performClick();
        // In the dialog opened by editImage, the button with id btnremovePhoto leads to the edit
        // form.
        clickInDialog(R.id.btnremovePhoto);
        AddProjectFragment edit = shown();
        View form = edit.getView();
        assertEquals("Rain tanks for schools", text(form, R.id.projectNameEt));
        assertEquals("8000", text(form, R.id.donationAmount));
        assertEquals("Rain water tanks for twelve primary schools.\nEach tank holds 10,000 litres.", text(form, R.id.projectDescEt));
        assertEquals("USD", text(form, R.id.selectCurrencyCode));
        form.findViewById(R.id.selectCurrencyCode).performClick();
        // The currency cannot be changed while editing: the click starts nothing.
        assertNull(nextStarted(home));

        form.findViewById(R.id.coverPhotoIv).performClick();
        clickInDialog(R.id.btnremovePhoto);
        clickInDialog(R.id.doneTv);
        // Both image removals go to DeleteCoverImageCharity, so its count is 1 after the cover and
        // 2 after the button.
        waitFor("the cover removal", () -> server().calls("DeleteCoverImageCharity") == 1 && !edit.pdialog.isShowing());
        assertEquals("Cover Photo deleted successfully.", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.btnPhotoIv).performClick();
        clickInDialog(R.id.btnremovePhoto);
        clickInDialog(R.id.doneTv);
        waitFor("the button removal", () -> server().calls("DeleteCoverImageCharity") == 2 && !edit.pdialog.isShowing());
        assertEquals("Button photo deleted.", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.projectNameEt)).setText("Rain tanks for 20 schools");
        EditText amount = (EditText) form.findViewById(R.id.donationAmount);
        // type appends, so the field is cleared first; otherwise 15000 would follow the old 8000.
        amount.setText("");
        type(amount, "15000");
        form.findViewById(R.id.addProjectsBtn).performClick();
        // Saving sends one editCharityProject and then loads the details again, so the detail
        // screen is shown with load 2.
        waitFor("the saved project", () -> server().calls("editCharityProject") == 1
                && server().calls("getProjectDetailsUsingIdCharity") == 2 && !detail.progressDialog.isShowing());
        assertEquals("Project updated successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("Rain tanks for 20 schools", text(detail.getView(), R.id.projectTv));
        // The target is the currency code followed directly by the amount: USD and 15000 give
        // USD15000.
        assertEquals("USD15000", text(detail.getView(), R.id.targetTv));
        // After the edit, the stored text holds a backslash followed by n where the form showed a
        // line break.
        assertEquals("Rain water tanks for twelve primary schools.\\nEach tank holds 10,000 litres.", detail.jsonProjDetail.getString("projcontent"));
        assertEquals("", detail.jsonProjDetail.getString("projimage"));
        assertEquals("", detail.jsonProjDetail.getString("projbuttonimage"));

        // Back on the profile the list loads again, which is load 2, with the new name.
        home.findViewById(R.id.backIcon).performClick();
        waitForProfile(2);
        assertTrue(texts(profile.getView().findViewById(R.id.custonGridview)).contains("Rain tanks for 20 schools"));
    }

    @Test
    public void projectDetailShowsProgressUpdatesPostAndEnds() throws Exception {
        openProfile();
        ProjecctDetailFrag detail = openProject(R.id.custonGridview, "Wells for Turkana");
        View view = detail.getView();
        List<String> shown = texts(view);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Clean Water Trust", "Wells for Turkana",
                "Ten deep wells for villages in Turkana county.\nEach well serves about 500 people.",
                "USD365", "USD20000", "4", "1%")));
        assertEquals("Wells for Turkana", text(home.findViewById(android.R.id.content), R.id.headerText));
        // The status button stays hidden while the project runs.
        assertEquals(View.GONE, view.findViewById(R.id.projStatusBtn).getVisibility());

        view.findViewById(R.id.moreInfoTv).performClick();
        List<String> more = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(more.toString(), more.containsAll(Arrays.asList("Detailed Progress", "USD365", "USD20000", "4", "1%")));
        clickInDialog(R.id.cancelTv);

        view.findViewById(R.id.shareImage).performClick();
        Intent share = nextStarted(home).getParcelableExtra(Intent.EXTRA_INTENT);
        // The project share link replaces "api/" in the base URL with share/project/501, the
        // project's id.
        assertEquals(server().baseUrl().replace("api/", "share/project/501"), share.getStringExtra(Intent.EXTRA_TEXT));

        // post an update: PostActvity posts for the project kept in pref ProjId
        view.findViewById(R.id.editImage).performClick();
        clickInDialog(R.id.editCureentBtn);
        assertEquals(PostActvity.class.getName(), nextStarted(home).getComponent().getClassName());
        // PostActvity reads the project from the ProjId preference, here 501, and fromHome is set
        // to "No".
        assertEquals("501", Utils.getSavedPreferences(home, Constants.ProjId, ""));
        assertEquals("No", Utils.getSavedPreferences(home, Constants.fromHome, ""));

        // end it: afterwards it can be neither posted to nor edited
        view.findViewById(R.id.editImage).performClick();
        clickInDialog(R.id.changeBtn);
        // changeBtn asks to end the project and doneTv confirms it; one endCharityProject is sent.
        clickInDialog(R.id.doneTv);
        waitFor("the end", () -> server().calls("endCharityProject") == 1 && !detail.progressDialog.isShowing());
        assertEquals("The project has ended.", ShadowToast.getTextOfLatestToast());
        // The ended state shows the status button.
        assertEquals(View.VISIBLE, view.findViewById(R.id.projStatusBtn).getVisibility());
        view.findViewById(R.id.editImage).performClick();
        clickInDialog(R.id.editCureentBtn);
        assertEquals("You can not create post for this project.", ShadowToast.getTextOfLatestToast());
        view.findViewById(R.id.editImage).performClick();
        clickInDialog(R.id.btnremovePhoto);
        assertEquals("You can not edit this project.", ShadowToast.getTextOfLatestToast());
        // After the refusals no activity was started.
        assertNull(nextStarted(home));

        // its updates
        view.findViewById(R.id.updateBtn).performClick();
        CharityDetails updates = shown();
        // Waits for at least one getPostsInProject call and the dialog to close; jsonarr then
        // holds the posts in the order shown.
        waitFor("the updates", () -> server().calls("getPostsInProject") > 0 && !updates.progressDialog.isShowing());
        List<String> posts = new java.util.ArrayList<>();
        for (JSONObject post : updates.jsonarr) {
            posts.add(post.getString("Title"));
        }
        assertEquals(Arrays.asList("New well in Lodwar", "Drilling update", "Pump repair training"), posts);
        assertTrue(texts(updates.getView()).contains("New well in Lodwar"));

        // back on the profile tab it is a past project
        home.findViewById(R.id.profileLl).performClick();
        waitForProfile(2);
        // The ended project now appears first in the past grid and is gone from the running one.
        assertEquals(Arrays.asList("Wells for Turkana", "Spring protection"), texts(profile.getView().findViewById(R.id.oldProjGrid)));
        assertEquals(Arrays.asList("Filters for Gulu clinics", "Rain tanks for schools"),
                texts(profile.getView().findViewById(R.id.custonGridview)));
    }

    @Test
    public void aTargetOfZeroWithoutDecimalsShowsAndOpensForEditing() throws Exception {
        // the seed's 503 has the target "0": no decimal part, and nothing to divide by
        openProfile();
        ProjecctDetailFrag detail = openProject(R.id.custonGridview, "Filters for Gulu clinics");
        View view = detail.getView();
        assertEquals("Filters for Gulu clinics", text(view, R.id.projectTv));
        assertEquals("USD0", text(view, R.id.targetTv));
        // Target 0 would mean dividing by zero; the screen shows 0% with USD45 raised and 2
        // donors.
        assertEquals("0%", text(view, R.id.progressTv));
        assertEquals("2", text(view, R.id.donerTv));

        view.findViewById(R.id.moreInfoTv).performClick();
        List<String> more = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(more.toString(), more.containsAll(Arrays.asList("USD45", "USD0", "2", "0%")));
        clickInDialog(R.id.cancelTv);

        view.findViewById(R.id.editImage).performClick();
        clickInDialog(R.id.btnremovePhoto);
        AddProjectFragment edit = shown();
        assertEquals("Filters for Gulu clinics", text(edit.getView(), R.id.projectNameEt));
        // The target of 0 opens in the form as "0", with no decimal part.
        assertEquals("0", text(edit.getView(), R.id.donationAmount));
    }

    @Test
    public void leavingAProjectWhoseDetailsDidNotLoadGoesBackToTheProfile() throws Exception {
        openProfile();
        // With no active network the detail screen shows the networkCheck toast and sends no
        // request.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tile(R.id.custonGridview, "Wells for Turkana").performClick();
        ProjecctDetailFrag detail = shown();
        assertEquals(home.getString(R.string.networkCheck), ShadowToast.getTextOfLatestToast());
        assertNull(detail.jsonProjDetail);
        // nothing to post to, edit or end before the details are there
        Dialog latest = ShadowDialog.getLatestDialog();
        detail.getView().findViewById(R.id.editImage).performClick();
        // Without details, editImage opens no dialog: the newest dialog is still the one from
        // before.
        assertSame(latest, ShadowDialog.getLatestDialog());

        home.findViewById(R.id.backIcon).performClick();
        idle();
        assertTrue(profile.isResumed());
        assertEquals("Clean Water Trust", text(home.findViewById(android.R.id.content), R.id.headerText));
        // No details request reached the server, and going back restores the profile and its
        // header.
        assertEquals(0, server().calls("getProjectDetailsUsingIdCharity"));
    }
}
