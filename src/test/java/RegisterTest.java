/*
 * Drives the phone through the two-step registration of an invited user, then reads the stored
 * profile back over XML-RPC. bob is registered first and invites one mobile number, and the phone
 * then starts with inv_id 1, so the second step should show that number already filled in. The
 * first step is submitted empty, then with a short password, then with bob's taken user name,
 * before it passes. The second step picks country, city, carrier and birth date, and the final OK
 * returns to login with the new name filled in.
 */
import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Test;

import server.MessengerServer;

/**
 * Registration in two steps, with the mobile number of the invitation named by the JAD's inv_id.
 */
public class RegisterTest {
    private static MessengerServer server;

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void registersInTwoStepsAndFillsInTheLogin() throws Exception {
        server = new MessengerServer(80, 90, 70);
        server.start();
        Rpc.register("bob", "secret1", "+801555000111");
        Hashtable invite = Rpc.struct("p_parent", "bob", "p_text", "join");
        Vector mobiles = new Vector();
        mobiles.addElement("+801555123456");
        invite.put("p_msisdn", mobiles);
        invite.put("p_email", new Vector());
        Rpc.login("bob", "secret1").send("invite_friends_bulk", invite);

        // inv_id 1 should name the invitation just sent, which the check for the invited number on
        // the second step confirms.
        Phone.start("inv_id: 1");
        Phone.waitFor(LoginScreen.class);
        Phone.command("Register");
        AccountForm account = Phone.waitFor(AccountForm.class);
        // Next with every field empty must keep the form and mark at least first name and email
        // with the invalid style.
        Phone.command("Next");
        assertSame(Resources.invalidFieldStyle, account.firstName.style);
        assertSame(Resources.invalidFieldStyle, account.email.style);

        Phone.enter(account, "First Name", "Alice");
        Phone.enter(account, "Last Name", "Smith");
        Phone.enter(account, "User Name", "bob");
        Phone.enter(account, "Password", "short");
        Phone.enter(account, "Email", "alice@example.org");
        Phone.command("Next");
        // The five-letter password is rejected while the well-formed email is accepted, so each
        // field is validated on its own.
        assertSame(Resources.invalidFieldStyle, account.password.style);
        assertSame(Resources.fieldStyle, account.email.style);
        Phone.enter(account, "Password", "secret1");
        Phone.command("Next");
        // The user name bob was registered above, so the server's duplicate check stops the first
        // step here.
        Phone.waitForText("Someone already has that User Name");
        Phone.command("OK");
        Phone.enter(Phone.waitFor(AccountForm.class), "User Name", "alice");
        Phone.command("Next");

        BasicInfoForm info = Phone.waitFor(BasicInfoForm.class);
        Phone.waitForText("+801555123456");
        // Choosing the country reloads its city list, and waiting for Port Halden confirms the
        // reload before a city is picked.
        Phone.choose(info, "Country", "Valdoria");
        Phone.waitForText("Port Halden");
        Phone.choose(info, "Nearest City", "Brinmoor");
        Phone.choose(info, "Carrier", "Halden Mobile");
        Phone.choose(info, "Date of Birth", "March");
        Phone.enter(info, "DD", "12");
        Phone.enter(info, "YYYY", "1995");
        Phone.enter(info, "Postcode", "2000");
        Phone.command("Terms");
        Phone.waitForText("Terms of Use");
        Phone.command("Register");

        Phone.waitForText("User successfully registered");
        Phone.command("OK");
        LoginScreen login = Phone.waitFor(LoginScreen.class);
        assertTrue(Phone.text(login).contains("alice"));
        Hashtable alice = Rpc.login("alice", "secret1").send("get_user_data", Rpc.struct("P_USERNAME", "alice"));
        // These read back what the form stored: the invited mobile number, 102 for the chosen
        // city, and March as month 3.
        assertEquals("+801555123456", alice.get("P_MSISDN_OUT"));
        assertEquals("102", alice.get("P_METRO_ID_OUT"));
        assertEquals("3", alice.get("P_DOB_MONTH_OUT"));
    }
}
