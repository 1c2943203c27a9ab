/*
 * Robolectric tests that sign in, open settings screens from HomeActivity's fragment container,
 * act on their views, and then check three places: what the screen shows, what was saved in
 * preferences, and what the server returns to a fresh sign-in. The helpers find the current
 * fragment in R.id.framelayout, wait for a given fragment type to appear, and wait for a progress
 * dialog to close, because the screens answer through background requests. signInReply posts the
 * seeded email and a password to the login URL, so changes on the server are read back the way the
 * app reads them. Counts from server().calls show which requests were never sent.
 */
package charity.givo.com.givo_charity.startup;

import static charity.givo.com.givo_charity.AppTestSupport.nextStarted;
import static charity.givo.com.givo_charity.AppTestSupport.server;
import static charity.givo.com.givo_charity.AppTestSupport.texts;
import static charity.givo.com.givo_charity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.FacebookSdk;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import charity.givo.com.givo_charity.AppTestSupport;
import charity.givo.com.givo_charity.R;
import charity.givo.com.givo_charity.common.Constants;
import charity.givo.com.givo_charity.common.LoginToSocial;
import charity.givo.com.givo_charity.common.PaymentInformation;
import charity.givo.com.givo_charity.common.SimpleHTTPConnection;
import charity.givo.com.givo_charity.common.URL;
import charity.givo.com.givo_charity.common.Utils;

/** The settings jobs, from HomeActivity's settings icon, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private HomeActivity home;

    @Before
    public void signIn() throws Exception {
        home = AppTestSupport.signIn();
    }

    private Fragment shown() {
        // Settings screens replace one another in R.id.framelayout, so the fragment found there is
        // whichever screen is current; it is null when none has been added.
        return home.getSupportFragmentManager().findFragmentById(R.id.framelayout);
    }

    private <T extends Fragment> T waitShown(final Class<T> type) {
        // Polls through waitFor, labelled with the class's simple name, until the current fragment
        // is of the type; shown() is read again for the cast, so the screen must not change after
        // the wait.
        waitFor(type.getSimpleName(), () -> type.isInstance(shown()));
        return type.cast(shown());
    }

    /** Taps a row of Settings, opened from the settings icon unless it shows already. */
    private <T extends Fragment> T openFromSettings(int row, Class<T> type) {
        // Tapping the icon only when Settings is not current lets one test open several rows in
        // turn, as the static pages test does after going back, without tapping the icon again
        // from Settings.
        if (!(shown() instanceof Settings)) {
            home.findViewById(R.id.settingIcon).performClick();
        }
        waitShown(Settings.class).getView().findViewById(row).performClick();
        return waitShown(type);
    }

    private ChangeName openChangeName(int link) {
        // Both the name and the password forms open from GeneralInfo; the link id picks the form,
        // R.id.editNameTv for the name and R.id.editPassword for the password.
        openFromSettings(R.id.generalInfoRl, GeneralInfo.class).getView().findViewById(link).performClick();
        return waitShown(ChangeName.class);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static int icon(ImageView view) {
        // Icons are compared by the drawable resource they were created from, so assertions can
        // name values such as R.drawable.fb_grey directly.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private String pref(String key) {
        // A missing key reads as an empty string, which the log-out test checks for.
        return Utils.getSavedPreferences(home, key, "");
    }

    private static Dialog dialog() {
        // Only the latest created dialog is returned, so callers must read it right after the
        // action that shows the dialog they want.
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the progress dialog that the tapped action showed is gone. */
    private static void waitForReply() {
        // The dialog is captured before waiting, so a dialog opened later does not replace the one
        // being watched; call this right after the action that shows the progress dialog.
        final Dialog progress = dialog();
        waitFor("the reply", () -> !progress.isShowing());
    }

    /** What the server answers to signing in as the seeded charity now. */
    private JSONObject signInReply(String password) throws Exception {
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("email", AppTestSupport.EMAIL));
        pairs.add(new BasicNameValuePair("password", password));
        // Posts straight to the login URL outside the UI; the reply holds a status and, on
        // success, a data object with the charity's stored fields.
        return new JSONObject(SimpleHTTPConnection.sendByPOST(home, URL.Login, pairs));
    }

    @Test
    public void changedNameShowsInGeneralInfoAndOnTheServer() throws Exception {
        ChangeName change = openChangeName(R.id.editNameTv);
        EditText nameEt = (EditText) change.getView().findViewById(R.id.nameEt);
        // The name form is prefilled with the seeded charity name.
        assertEquals("Clean Water Trust", nameEt.getText().toString());
        nameEt.setText("Clean Water Trust UK");
        change.getView().findViewById(R.id.confirm_btn).performClick();

        // Confirming goes back to GeneralInfo; the new name must then show there, in the
        // CharityName preference, and in the server's sign-in data.
        GeneralInfo info = waitShown(GeneralInfo.class);
        assertFalse(info.getView().findViewById(R.id.backIcon).isShown());
        assertEquals("Clean Water Trust UK", text(info, R.id.nameTv));
        assertEquals("Clean Water Trust UK", pref(Constants.CharityName));
        assertEquals("Clean Water Trust UK", signInReply(AppTestSupport.PASSWORD).getJSONObject("data").getString("charityname"));
    }

    @Test
    public void changedPasswordSignsIn() throws Exception {
        ChangeName change = openChangeName(R.id.editPassword);
        // The fragment's own header is hidden in the password form.
        assertFalse(change.getView().findViewById(R.id.headerText).isShown());
        EditText old = (EditText) change.getView().findViewById(R.id.oldPassET);
        EditText fresh = (EditText) change.getView().findViewById(R.id.newPassEt);
        EditText confirm = (EditText) change.getView().findViewById(R.id.confirmPassEt);
        // Moving focus from the old-password field to the new one triggers the check of the old
        // password behind a progress dialog; waitForReply lets that check finish before the new
        // values are typed.
        old.requestFocus();
        old.setText(AppTestSupport.PASSWORD);
        fresh.requestFocus();
        waitForReply();
        fresh.setText("Pump+Kitgum7");
        confirm.requestFocus();
        confirm.setText("Pump+Kitgum7");
        change.getView().findViewById(R.id.confirm_btn).performClick();

        waitShown(GeneralInfo.class);
        // Success is reported by a toast; afterwards only the new password signs in, and the old
        // one gets status failure.
        assertEquals("Your password has been changed.", ShadowToast.getTextOfLatestToast());
        assertEquals("success", signInReply("Pump+Kitgum7").getString("status"));
        assertEquals("failure", signInReply(AppTestSupport.PASSWORD).getString("status"));
    }

    @Test
    public void wrongOldPasswordWeakOrUnconfirmedNewPasswordChangeNothing() throws Exception {
        ChangeName change = openChangeName(R.id.editPassword);
        EditText old = (EditText) change.getView().findViewById(R.id.oldPassET);
        EditText fresh = (EditText) change.getView().findViewById(R.id.newPassEt);
        EditText confirm = (EditText) change.getView().findViewById(R.id.confirmPassEt);
        old.requestFocus();
        old.setText("NotOurPassword1");
        fresh.requestFocus();
        // Leaving the old-password field with a wrong value shows a dialog whose view texts hold
        // the refusal.
        waitFor("the refusal", () -> texts(dialog().getWindow().getDecorView()).contains("Incorrect existing password."));

        old.requestFocus();
        old.setText(AppTestSupport.PASSWORD);
        fresh.requestFocus();
        waitForReply();
        // An all-lowercase password with no digit breaks R.string.passwordRule and is refused on
        // confirm.
        fresh.setText("cleanwater");
        confirm.requestFocus();
        confirm.setText("cleanwater");
        change.getView().findViewById(R.id.confirm_btn).performClick();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains(home.getString(R.string.passwordRule)));

        fresh.requestFocus();
        // A valid new password with a different confirmation gives the mismatch dialog instead.
        fresh.setText("Kitgum.Pump7");
        confirm.requestFocus();
        confirm.setText("Kitgum-Pump7");
        change.getView().findViewById(R.id.confirm_btn).performClick();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("Password doesn't match"));

        // None of the three cases reached changePasswordForCharity, the screen stayed on
        // ChangeName, and the old password still signs in.
        assertEquals(0, server().calls("changePasswordForCharity"));
        assertTrue(shown() instanceof ChangeName);
        assertEquals("success", signInReply(AppTestSupport.PASSWORD).getString("status"));
    }

    @Test
    public void facebookLinksAndUnlinks() throws Exception {
        // Sets the Facebook user id the sign-in flow reports; the same id is later expected as the
        // server's fbid.
        FacebookSdk.setStandInUserId("1015000");
        GeneralInfo info = openFromSettings(R.id.generalInfoRl, GeneralInfo.class);
        ImageView fb = (ImageView) info.getView().findViewById(R.id.loginFBBtn);
        // The seeded charity starts unlinked from Facebook, shown by the grey icon.
        assertEquals(R.drawable.fb_grey, icon(fb));
        fb.performClick();

        // The tap starts LoginToSocial for a result; the test builds that activity itself, waits
        // for it to finish, and hands its result code and intent back to HomeActivity, which then
        // performs the link.
        Intent started = nextStarted(home);
        assertEquals(LoginToSocial.class.getName(), started.getComponent().getClassName());
        LoginToSocial social = Robolectric.buildActivity(LoginToSocial.class, started).setup().get();
        waitFor("the Facebook sign-in", social::isFinishing);
        shadowOf(home).receiveResult(started, shadowOf(social).getResultCode(), shadowOf(social).getResultIntent());
        waitFor("the link", () -> "Yes".equals(pref(Constants.FaceBookLink)));
        assertEquals(R.drawable.fb_active, icon(fb));
        assertEquals("1015000", signInReply(AppTestSupport.PASSWORD).getJSONObject("data").getString("fbid"));

        // Tapping the active icon asks for confirmation; doneTv confirms, after which the
        // preference reads No and fbid is emptied on the server.
        fb.performClick();
        dialog().findViewById(R.id.doneTv).performClick();
        waitFor("the unlink", () -> "No".equals(pref(Constants.FaceBookLink)));
        assertEquals(R.drawable.fb_grey, icon(fb));
        assertEquals("", signInReply(AppTestSupport.PASSWORD).getJSONObject("data").getString("fbid"));
    }

    @Test
    public void twitterUnlinksAndLinks() throws Exception {
        // Sets the Twitter account id and name that the link step reports; the id is later
        // expected as the server's twitterid.
        TwitterLoginButton.setStandInAccount(2150099L, "cleanwater_uk");
        GeneralInfo info = openFromSettings(R.id.generalInfoRl, GeneralInfo.class);
        ImageView twitter = (ImageView) info.getView().findViewById(R.id.twitterBtn);
        // Twitter starts linked, so this test unlinks first and links again; linking needs only
        // the tap, with no confirmation dialog.
        assertEquals(R.drawable.twitter_active, icon(twitter));

        twitter.performClick();
        dialog().findViewById(R.id.doneTv).performClick();
        waitFor("the unlink", () -> "No".equals(pref(Constants.TWITTERLINK)));
        assertEquals(R.drawable.twitter_grey, icon(twitter));
        assertEquals("", signInReply(AppTestSupport.PASSWORD).getJSONObject("data").getString("twitterid"));

        twitter.performClick();
        waitFor("the link", () -> "Yes".equals(pref(Constants.TWITTERLINK)));
        assertEquals(R.drawable.twitter_active, icon(twitter));
        assertEquals("2150099", signInReply(AppTestSupport.PASSWORD).getJSONObject("data").getString("twitterid"));
    }

    @Test
    public void editedPaymentInfoIsShownAndKept() throws Exception {
        PaymentInformation payment = openFromSettings(R.id.paymentLl, PaymentInformation.class);
        assertEquals("pk_test_15cleanwater", text(payment, R.id.publishableKeyTv));
        assertEquals("USD", text(payment, R.id.currencyTv));
        payment.getView().findViewById(R.id.editBtn).performClick();

        EditPaymentInfo edit = waitShown(EditPaymentInfo.class);
        // The publishable key is typed into the field with id emailEt and the secret key into
        // userEt.
        EditText publishable = (EditText) edit.getView().findViewById(R.id.emailEt);
        assertEquals("pk_test_15cleanwater", publishable.getText().toString());
        publishable.setText("pk_test_15renewed");
        ((EditText) edit.getView().findViewById(R.id.userEt)).setText("sk_test_15renewed");
        edit.getView().findViewById(R.id.saveBtn).performClick();

        assertEquals("pk_test_15renewed", text(waitShown(PaymentInformation.class), R.id.publishableKeyTv));
        // The first entry of paymentinfo in the sign-in data holds the saved keys.
        JSONObject kept = signInReply(AppTestSupport.PASSWORD).getJSONObject("data").getJSONArray("paymentinfo").getJSONObject(0);
        assertEquals("pk_test_15renewed", kept.getString("publishable_key"));
        assertEquals("sk_test_15renewed", kept.getString("secretkey"));
    }

    @Test
    public void emptyPaymentKeysAreRefusedBeforeSending() {
        openFromSettings(R.id.paymentLl, PaymentInformation.class).getView().findViewById(R.id.editBtn).performClick();
        EditPaymentInfo edit = waitShown(EditPaymentInfo.class);
        ((EditText) edit.getView().findViewById(R.id.emailEt)).setText("");
        edit.getView().findViewById(R.id.saveBtn).performClick();
        // An empty publishable key gives the apiemailval toast before anything is sent.
        assertEquals(home.getString(R.string.apiemailval), ShadowToast.getTextOfLatestToast());
        ((EditText) edit.getView().findViewById(R.id.emailEt)).setText("pk_test_15cleanwater");
        ((EditText) edit.getView().findViewById(R.id.userEt)).setText(" ");
        // A secret key of a single space is refused with the apiPasval toast, so it counts as
        // missing.
        edit.getView().findViewById(R.id.saveBtn).performClick();
        assertEquals(home.getString(R.string.apiPasval), ShadowToast.getTextOfLatestToast());
        // Neither refusal sent validatePaymentInfoForCharity, and the edit screen stays open.
        assertEquals(0, server().calls("validatePaymentInfoForCharity"));
        assertTrue(shown() instanceof EditPaymentInfo);
    }

    @Test
    public void deepLinkTokenConnectsThePaymentAccount() throws Exception {
        PaymentInformation payment = openFromSettings(R.id.paymentLl, PaymentInformation.class);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing, delivering an ACTION_VIEW intent, then resuming follows the order in which
        // Android hands a new intent to a running activity; the token tok15connect in the
        // givocharity URI ends up in the expected key pk_live_tok15connect.
        instrumentation.callActivityOnPause(home);
        instrumentation.callActivityOnNewIntent(home, new Intent(Intent.ACTION_VIEW, Uri.parse("givocharity://token=tok15connect")));
        instrumentation.callActivityOnResume(home);

        // The PaymentInformation already on screen updates in place, so the fragment captured
        // earlier is polled.
        waitFor("the connected account", () -> "pk_live_tok15connect".equals(text(payment, R.id.publishableKeyTv)));
        assertEquals(1, server().calls("updateCharityPaymentDetails"));
        assertEquals("pk_live_tok15connect", signInReply(AppTestSupport.PASSWORD).getJSONObject("data")
                .getJSONArray("paymentinfo").getJSONObject(0).getString("publishable_key"));
    }

    @Test
    public void staticPagesShowTheServersContent() {
        // The three arrays are parallel: index i pairs a Settings row with the header string and
        // the title expected in its page.
        int[] rows = {R.id.termsRl, R.id.privacyRl, R.id.cookiesRL};
        int[] headers = {R.string.tnc, R.string.privacy, R.string.cookies};
        String[] titles = {"Terms and Conditions", "Privacy Policy", "Cookies Policy"};
        for (int i = 0; i < rows.length; i++) {
            StaticPage page = openFromSettings(rows[i], StaticPage.class);
            final WebView web = (WebView) page.getView().findViewById(R.id.mWebView);
            // The page's HTML arrives through a background request, so the test polls until the
            // WebView records loaded data.
            waitFor("the page", () -> shadowOf(web).getLastLoadData() != null);
            assertTrue(shadowOf(web).getLastLoadData().data.contains(titles[i]));
            assertFalse(page.getView().findViewById(R.id.headerText).isShown());
            // The title shows in the activity's header, while the fragment's own header stays
            // hidden.
            assertEquals(home.getString(headers[i]), ((TextView) home.findViewById(R.id.headerText)).getText().toString());
            // Back returns to Settings, so the next pass taps its row without using the settings
            // icon.
            home.onBackPressed();
            waitShown(Settings.class);
        }
        // One getstaticcontent request per page, three in all.
        assertEquals(3, server().calls("getstaticcontent"));
        assertFalse(shown().getView().findViewById(R.id.backIcon).isShown());
    }

    @Test
    public void logOutClearsTheCharityAndShowsLogin() {
        // The log-out row leaves Settings on screen and shows a confirmation dialog; doneTv
        // confirms it.
        openFromSettings(R.id.logOutBtn, Settings.class);
        dialog().findViewById(R.id.doneTv).performClick();

        Intent started = nextStarted(home);
        assertEquals(Login.class.getName(), started.getComponent().getClassName());
        // The masked flags must equal the combination, so both NEW_TASK and CLEAR_TASK are set on
        // the Login intent.
        int clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(clear, started.getFlags() & clear);
        // The charity id and name preferences are cleared and read back as empty strings.
        assertEquals("", pref(Constants.CharityId));
        assertEquals("", pref(Constants.CharityName));

        // With the session cleared, Login stays open and starts no other activity.
        Login login = Robolectric.buildActivity(Login.class, started).setup().get();
        assertFalse(login.isFinishing());
        assertNull(nextStarted(login));
    }
}
