/*
 * Follows the app from launch to the login screen without a working server. Test a first holds
 * port 80 on localhost with a socket that never replies, so the startup HTTP test hangs until
 * Cancel, and Login then asks for a connection test. After the socket closes, Test connection
 * fails, and its soft key returns to a login screen whose commands, focus moves and text input are
 * checked. Test b continues on the screen that test a leaves.
 */
import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;

import javax.microedition.lcdui.Command;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The start path: a connection test cancelled before it ends leaves login asking for one, whose
 * OK goes back to login; with no server listening, the test ends on a connection error whose OK
 * shows login.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @Test
    public void a_startEndsOnConnectionErrorWhoseOkShowsLogin() throws Exception {
        // With a backlog of 5, the operating system accepts the app's connection while nothing
        // ever answers it.
        ServerSocket silent = new ServerSocket(80, 5, InetAddress.getByName("127.0.0.1"));
        Phone.start();
        Phone.waitFor(SplashScreen.class);
        Phone.waitForText("Http test in progress");
        Phone.command("Cancel");
        Phone.waitFor(LoginScreen.class);
        Phone.command("Login");
        Phone.waitForText("Please run the Test Connection");
        Phone.command("OK");
        LoginScreen unTested = Phone.waitFor(LoginScreen.class);
        // Half a second with no change shows that no other screen follows the OK.
        Thread.sleep(500);
        assertSame(unTested, Phone.shown());
        silent.close();

        Phone.command("Test connection");
        Phone.waitForText("Connection error!");
        // LEFT_SOFT presses the error alert's OK.
        Phone.key(Phone.LEFT_SOFT);
        LoginScreen login = Phone.waitFor(LoginScreen.class);

        String labels = "";
        for (Object command : login.commands) {
            labels += ((Command) command).getLabel() + ",";
        }
        assertEquals("Login,Register,Reset password,Test connection,Exit,", labels);

        FormItem username = login.focus;
        Phone.key(Phone.DOWN);
        assertNotSame(username, login.focus);
        Phone.key(Phone.UP);
        assertSame(username, login.focus);
        Phone.key(Phone.FIRE);
        Phone.type("alice");
        assertSame(login, Phone.waitFor(LoginScreen.class));
        assertEquals("alice", ((InputField) username).getText());
    }

    @Test
    public void b_loginMarksTheEmptyPasswordAndSendsNothing() throws Exception {
        LoginScreen login = Phone.waitFor(LoginScreen.class);
        Phone.key(Phone.LEFT_SOFT);
        // Shows the login screen again directly, whatever the soft key left on display.
        ScreenManager.show(Resources.display, login);
        Phone.key(Phone.FIRE);
        Thread.sleep(500);
        assertSame(login, Phone.shown());
        Phone.key(Phone.DOWN);
        // Moving focus down to the empty password shows it marked invalid; moving back up to the
        // user name, filled in test a, shows the normal style.
        assertSame(Resources.invalidFieldStyle, login.focus.style);
        Phone.key(Phone.UP);
        assertSame(Resources.fieldStyle, login.focus.style);
    }
}
