/*
 * Covers the login screen's reset-password dialog, a pause and resume of the MIDlet while logged
 * in, and Exit after logout. An address without @ keeps the reset screen shown with its field
 * marked invalid, and a valid one returns to the same LoginScreen instance.
 */
import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.Test;

import server.MessengerServer;

/**
 * Reset password checks the e-mail address; pause and resume keep the session's screen; Exit ends
 * the MIDlet.
 */
public class ResetExitTest {
    private static MessengerServer server;

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void resetChecksTheAddressResumeKeepsTheScreenAndExitEnds() throws Exception {
        server = new MessengerServer(80, 90, 70);
        server.start();
        Rpc.register("dave", "secret1", "+801555000333");
        Phone.start();
        LoginScreen login = Phone.waitFor(LoginScreen.class);

        Phone.command("Reset password");
        assertSame(login.resetScreen, Phone.waitFor(BaseForm.class));
        // FIRE opens the focused field for typing before the text is entered.
        Phone.key(Phone.FIRE);
        Phone.type("dave.example.org");
        Phone.command("Reset");
        assertSame(login.resetScreen, Phone.shown());
        assertSame(Resources.invalidFieldStyle, login.resetScreen.focus.style);
        Phone.key(Phone.FIRE);
        Phone.type("dave@example.org");
        Phone.command("Reset");
        assertSame(login, Phone.waitFor(LoginScreen.class));

        MainMenu menu = Phone.login("dave", "secret1");
        // pauseApp followed by startApp imitates the phone suspending the MIDlet; both the same
        // menu object and a live session must survive it.
        epay.instance.pauseApp();
        epay.instance.startApp();
        assertSame(menu, Phone.shown());
        assertTrue(AppController.getInstance().session.isLoggedIn());

        Phone.command("Logout");
        Phone.waitFor(LoginScreen.class);
        Phone.command("Exit");
        assertTrue(Phone.ended());
    }
}
