/*
 * Drives one login session on the emulated phone against a local MessengerServer, with carol
 * registered through Rpc beforehand. Each step waits for the screen it expects before acting, so
 * the next command goes to the right screen.
 */
import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.Test;

import server.MessengerServer;

/**
 * Login with a wrong password, with Remember me, Logout, and the upgrade dialog of an old version.
 */
public class LoginTest {
    private static MessengerServer server;

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void logsInRemembersAfterLogoutAndOffersTheUpgrade() throws Exception {
        server = new MessengerServer(80, 90, 70);
        server.start();
        Rpc.register("carol", "secret1", "+801555000222");
        Phone.start();
        LoginScreen login = Phone.waitFor(LoginScreen.class);
        // Recording starts before any login, so Phone.requests later holds the address the upgrade
        // dialog asks the phone to open.
        Phone.recordRequests();

        Phone.enter(login, "Username", "carol");
        Phone.enter(login, "Password", "wrong1");
        Phone.command("Login");
        Phone.waitForText("Wrong user name or password");
        Phone.command("OK");
        // After OK the login screen is shown again, and only the password needs retyping.
        Phone.enter(Phone.waitFor(LoginScreen.class), "Password", "secret1");
        Phone.focus(login, "Remember me");
        Phone.key(Phone.FIRE);
        Phone.command("Login");
        Phone.waitFor(MainMenu.class);
        assertTrue(AppController.getInstance().session.isLoggedIn());

        Phone.command("Logout");
        login = Phone.waitFor(LoginScreen.class);
        assertFalse(AppController.getInstance().session.isLoggedIn());
        // The remembered name and password are put back in the fields after Logout.
        assertTrue(Phone.text(login).contains("carol\n"));
        assertTrue(Phone.text(login).contains("secret1\n"));

        server.setMinimumVersion("1.08");
        // This login uses the remembered fields without typing them again; the raised minimum
        // version turns its answer into the Yes/No upgrade dialog.
        Phone.command("Login");
        Phone.waitFor(DialogScreen.class);
        Phone.command("Yes");
        assertEquals("http://127.0.0.1/download", Phone.requests.lastElement());
        assertTrue(Phone.ended());
    }
}
