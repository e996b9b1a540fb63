import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The start path with no server listening, then the login screen.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @Test
    public void a_startEndsOnConnectionErrorWhoseOkShowsLogin() throws Exception {
        Phone.start();
        Phone.waitFor(SplashScreen.class);
        Phone.waitForText("Connection error!");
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
        Phone.key(Phone.FIRE);
        Thread.sleep(500);
        assertSame(login, Phone.shown());
        Phone.key(Phone.DOWN);
        assertSame(Resources.invalidFieldStyle, login.focus.style);
        Phone.key(Phone.UP);
        assertSame(Resources.fieldStyle, login.focus.style);
    }
}
