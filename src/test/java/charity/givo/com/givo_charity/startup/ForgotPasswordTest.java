/*
 * Checks the forgot-password screen reached from the login screen's forgot link. A known address
 * gets the server's reply as a toast and the screen closes. An unknown address leaves the screen
 * open with the server's message. Empty or malformed input is refused before any
 * forgot_password_charity request. Each test first calls freshServer and reads call counts from
 * the server it returns.
 */
package charity.givo.com.givo_charity.startup;

import static charity.givo.com.givo_charity.AppTestSupport.freshServer;
import static charity.givo.com.givo_charity.AppTestSupport.nextStarted;
import static charity.givo.com.givo_charity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import charity.givo.com.givo_charity.AppTestSupport;
import charity.givo.com.givo_charity.R;
import givo.standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    /**
     * Builds Login, clicks the forgot link and checks the started intent targets ForgotPassword,
     * then builds that activity from the intent, since Robolectric does not start it.
     */
    private ForgotPassword openFromLogin() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.forgotTv).performClick();
        Intent intent = nextStarted(login);
        assertEquals(ForgotPassword.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ForgotPassword.class, intent).setup().get();
    }

    @Test
    public void knownEmailGetsTheServerMessageAndCloses() throws Exception {
        freshServer();
        ForgotPassword screen = openFromLogin();
        ((EditText) screen.findViewById(R.id.emailEt)).setText(AppTestSupport.EMAIL);
        screen.findViewById(R.id.loginBtn).performClick();
        waitFor("the reply", screen::isFinishing);
        // The toast holds the server's message, which must contain the address that was entered.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(AppTestSupport.EMAIL));
    }

    @Test
    public void unknownEmailStaysWithTheServerMessage() throws Exception {
        StandInServer server = freshServer();
        ForgotPassword screen = openFromLogin();
        ((EditText) screen.findViewById(R.id.emailEt)).setText("nobody@nowhere.example");
        screen.findViewById(R.id.loginBtn).performClick();
        // The test waits for any toast first; only after the reply are one counted request and the
        // still-open screen meaningful.
        waitFor("the reply", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(1, server.calls("forgot_password_charity"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void emptyAndMalformedEmailsAreRefusedBeforeSending() throws Exception {
        StandInServer server = freshServer();
        ForgotPassword screen = openFromLogin();
        // With the field empty the EmptyEmail toast shows. "hello@" has nothing after the at sign
        // and gets validEmail. Neither reaches the server.
        screen.findViewById(R.id.loginBtn).performClick();
        assertEquals(screen.getString(R.string.EmptyEmail), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.emailEt)).setText("hello@");
        screen.findViewById(R.id.loginBtn).performClick();
        assertEquals(screen.getString(R.string.validEmail), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.calls("forgot_password_charity"));
        assertFalse(screen.isFinishing());
    }
}
