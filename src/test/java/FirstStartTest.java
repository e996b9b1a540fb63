import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.Test;

import server.MessengerServer;

/**
 * The connection test on the first start (HTTP, TCP and photo upload; all passing, it goes on to
 * the login screen), the login screen straight away on a later start, and the test again from the
 * login screen, which always shows its result.
 */
public class FirstStartTest {
    private static MessengerServer server;

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void firstStartTestsTheConnectionAndLaterStartsShowLogin() throws Exception {
        server = new MessengerServer(80, 90, 70);
        server.start();
        Phone.start();
        Phone.waitFor(LoginScreen.class);
        FlagStore flags = new FlagStore();
        assertTrue(flags.isLoaded() && flags.getFlagOne() && flags.getFlagTwo() && flags.getFlagThree());

        epay.instance.startApp();
        assertTrue(Phone.shown() instanceof LoginScreen);

        Phone.command("Test connection");
        Phone.waitForText("Application fully functional");
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor(LoginScreen.class);
    }
}
