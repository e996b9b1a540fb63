/*
 * Checks how the app's session reacts to the server. After setTimeouts(1, 1), a five-second idle
 * must leave the menu shown and the session logged in, while a broadcast CLOSE returns to login.
 * The test then feeds the controller a get_messages reply without a message list and expects a
 * connection error. Last, it replaces the session id so that the next call draws the fault that
 * ends the session and shows its message.
 */
import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.Test;

import server.MessengerServer;

/**
 * The server's PING keeps the session; its CLOSE and a fault with code 1 end it, the fault with its
 * message. A reply the app cannot read ends its wait with an error.
 */
public class SessionTest {
    private static MessengerServer server;

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * An ended session must both show LoginScreen and clear the logged-in flag.
     */
    private static void assertEnded() throws Exception {
        Phone.waitFor(LoginScreen.class);
        assertFalse(AppController.getInstance().session.isLoggedIn());
    }

    @Test
    public void pingKeepsTheSessionAndTheServerCanEndIt() throws Exception {
        server = new MessengerServer(80, 90, 70);
        server.setTimeouts(1, 1);
        server.start();
        Rpc.register("erin", "secret1", "+801555000444");
        Phone.start();

        MainMenu menu = Phone.login("erin", "secret1");
        Thread.sleep(5000);
        assertSame(menu, Phone.shown());
        assertTrue(AppController.getInstance().session.isLoggedIn());

        server.broadcast("CLOSE");
        assertEnded();
        Phone.login("erin", "secret1");

        AppController controller = AppController.getInstance();
        controller.showProgress("Receiving messages");
        // STATUS 00 with an empty CONTENT lacks the list that get_messages expects, so the app
        // should treat the reply as unreadable.
        Hashtable noMessageList = Rpc.struct("STATUS", "00", "ERRMESSAGE", "");
        noMessageList.put("CONTENT", new Hashtable());
        controller.handleRpcResponse(noMessageList, "get_messages", null);
        Phone.waitForText("Connection error.");
        Phone.command("OK");
        Phone.waitFor(MainMenu.class);

        // An unknown session id makes the server answer the next call, here the one made by the
        // menu's Select, with the session-ending fault.
        controller.session.setSessionId("gone");
        Phone.command("Select");
        Phone.waitForText("Your session has ended.");
        Phone.command("OK");
        assertEnded();
    }
}
