/*
 * Runs gina's message jobs on the emulated phone against a local MessengerServer, with hank driven
 * directly through Rpc to send, fetch and mark messages. loginGina registers both users, gives
 * gina hank as a contact and as an accepted friend, then logs gina in on the phone while recording
 * platform requests and tones. The tests share one phone and run in name order, so each starts on
 * the screen the previous one left. Most therefore begin with Back and reach the message menu
 * through messageMenu.
 */
import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.MessengerServer;

/**
 * The message jobs of gina's phone, with hank as the other user: the menu, compose, inbox, sent,
 * find and thread, and the operator's lines.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessagesTest {
    private static MessengerServer server;
    /**
     * Hank stays logged in through Rpc for the whole class, so the tests can read what reached him
     * and send to gina as him.
     */
    private static Rpc hank;

    @BeforeClass
    public static void loginGina() throws Exception {
        server = new MessengerServer(80, 90, 70);
        server.start();
        Rpc.register("gina", "secret1", "+801555000777");
        Rpc.register("hank", "secret1", "+801555000888");
        hank = Rpc.login("hank", "secret1");
        Rpc gina = Rpc.login("gina", "secret1");
        gina.send("add_contact", Rpc.struct("P_USER_ID", "1", "P_FIRSTNAME", "Hank", "P_LASTNAME", "Tester", "P_MSISDN",
                "+801555000888", "P_NOTES", ""));
        Hashtable request = hank.send("make_friend_request", Rpc.struct("from_user", "hank", "to_user", "gina", "message", "hi"));
        // The request's id comes back as REQ_ID_OUT, and gina authorizes it with that id.
        gina.send("authorize_friend_request", Rpc.struct("req_id", (String) request.get("REQ_ID_OUT"), "to_user", "gina"));

        Phone.start();
        Phone.waitFor(LoginScreen.class);
        Phone.recordRequests();
        Phone.login("gina", "secret1");
        // Tones are counted only from here on, after the login.
        Phone.recordTones();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static void messageMenu(String entry) throws Exception {
        // The message menu is an AboutScreen; when it is already shown, the Free SMS step on the
        // main menu is skipped.
        if (!(Phone.shown() instanceof AboutScreen)) {
            Phone.select(Phone.waitFor(MainMenu.class), "Free SMS");
        }
        Phone.select(Phone.waitFor(AboutScreen.class), entry);
    }

    private static void writeMessage(ComposeSmsScreen compose, String text) throws Exception {
        Phone.focus(compose, "To:");
        // DOWN leaves To: for the item below it, where FIRE opens the text box that type fills and
        // confirms. The wait makes sure the compose screen is back before the caller goes on.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.type(text);
        Phone.waitFor(ComposeSmsScreen.class);
    }

    private static String recipients(ComposeSmsScreen compose) throws Exception {
        // The To: field holds the recipients joined by ", ".
        return ((InputField) Phone.focus(compose, "To:")).getText();
    }

    @Test
    public void a_freeSmsOpensTheMessageMenuWhoseBackGoesHome() throws Exception {
        messageMenu("Inbox");
        Phone.waitFor(MessageListForm.class);
        Phone.command("Back");
        AboutScreen about = Phone.waitFor(AboutScreen.class);
        // A choice field with more than one entry writes "|" before each entry, so the menu reads
        // as one line of five.
        assertEquals("|Compose|Inbox|Sent messages|Find a message|View thread", Phone.text(about).trim());
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(MainMenu.class);
    }

    @Test
    public void b_composeChecksResetsPicksWithoutRepeatsAndSends() throws Exception {
        messageMenu("Compose");
        ComposeSmsScreen compose = Phone.waitFor(ComposeSmsScreen.class);
        // Send with no recipient stays on the compose screen and marks To: with the invalid style.
        Phone.command("Send");
        assertSame(compose, Phone.shown());
        assertSame(Resources.invalidFieldStyle, Phone.focus(compose, "To:").style);

        writeMessage(compose, "Hello hank");
        // "Hello hank" is 10 characters, so 120 - 10 = 110 are left; after Reset the count is back
        // at 120.
        assertTrue(Phone.text(compose).contains("left: 110"));
        Phone.command("Reset");
        assertTrue(Phone.text(compose).contains("left: 120"));
        writeMessage(compose, "Hello hank");

        Phone.command("Phone contacts");
        // The typed number becomes the first recipient.
        Phone.type("+801555000999");
        Phone.waitFor(ComposeSmsScreen.class);
        // Picking the same entries twice gives the same list both times, so no recipient is added
        // twice.
        for (int pick = 0; pick < 2; pick++) {
            Phone.command("Zentra contacts");
            ContactPickerForm picker = Phone.waitFor(ContactPickerForm.class);
            Phone.focus(picker, "Select");
            Phone.key(Phone.FIRE);
            Phone.key(Phone.DOWN);
            Phone.key(Phone.FIRE);
            Phone.command("OK");
            assertEquals("+801555000999, +801555000888, hank", recipients(Phone.waitFor(ComposeSmsScreen.class)));
        }

        Phone.command("Send");
        Phone.waitFor(SplashScreen.class);
        MessageListForm sent = Phone.waitFor(MessageListForm.class);
        assertTrue(Phone.text(sent).contains("+801555000999"));
        Vector messages = (Vector) hank.send("get_messages", Rpc.struct("username", "hank")).get("MSGLIST");
        // The number +801555000888 and the name hank both reach hank, so his list holds two copies
        // of the message.
        assertEquals(2, messages.size());
        assertEquals("Hello hank", ((Hashtable) messages.elementAt(0)).get("MSG"));
    }

    @Test
    public void c_inboxFetchesOpensRepliesForwardsAndDeletes() throws Exception {
        // Reset so that only the tones of the two new messages are counted.
        Phone.tones = 0;
        hank.send("send_message", Rpc.struct("from_user", "hank", "to_user", "gina", "msg", "First note from hank, a long one"));
        hank.send("send_message", Rpc.struct("from_user", "hank", "to_user", "gina", "msg", "Second note"));
        // Waits up to 50 × 100 ms = 5 s for one tone per incoming message.
        for (int i = 0; i < 50 && Phone.tones < 2; i++) {
            Thread.sleep(100);
        }
        assertEquals(2, Phone.tones);
        Phone.command("Back");
        messageMenu("Inbox");
        // A long body is cut in the list: "First note from hank, a long one" shows as "First note
        // from hank, ...".
        MessageListForm inbox = Phone.waitForTextOn(MessageListForm.class, "First note from hank, ...");
        assertTrue(Phone.text(inbox).contains("hank\n"));

        Phone.select(inbox, "First note");
        Phone.waitForText("First note from hank, a long one");
        Phone.command("Back");
        Phone.waitFor(MessageListForm.class);
        // Reply puts the sender hank in To:, and Forward copies the full body into the new
        // message.
        Phone.command("Reply");
        assertEquals("hank", recipients(Phone.waitFor(ComposeSmsScreen.class)));
        Phone.command("Back");
        Phone.waitFor(MessageListForm.class);
        Phone.command("Forward");
        assertTrue(Phone.text(Phone.waitFor(ComposeSmsScreen.class)).contains("First note from hank, a long one"));
        Phone.command("Back");

        Phone.select(Phone.waitFor(MessageListForm.class), "Second note");
        Phone.waitFor(FriendRequestScreen.class);
        Phone.command("Back");
        // Delete removes the second note, which the list no longer shows.
        Phone.command("Delete");
        inbox = Phone.waitForTextOn(MessageListForm.class, "First note");
        assertFalse(Phone.text(inbox).contains("Second note"));
        Phone.command("Delete all");
        Phone.waitForTextOn(MessageListForm.class, "No messages");
        // After Delete all, no stored message matches gina by name.
        assertEquals(0, AppController.getInstance().messageStore.findByName("gina").size());
    }

    @Test
    public void d_sentListShowsDeliveryAndSmsStates() throws Exception {
        Vector messages = (Vector) hank.send("get_messages", Rpc.struct("username", "hank")).get("MSGLIST");
        // The two ids are joined with a comma for msg_list. Marking hank's two copies read makes
        // them show DELIVERED, while the copy to +801555000999 stays UNDELIVERED.
        String ids = ((Hashtable) messages.elementAt(0)).get("MSG_ID") + "," + ((Hashtable) messages.elementAt(1)).get("MSG_ID");
        hank.send("mark_messages_as_read", Rpc.struct("username", "hank", "msg_list", ids));
        Phone.command("Back");
        messageMenu("Sent messages");
        MessageListForm sent = Phone.waitForTextOn(MessageListForm.class, "UNDELIVERED");
        // The leading space keeps this from matching the tail of UNDELIVERED.
        assertTrue(Phone.text(sent).contains(" DELIVERED\n"));

        String unknown = null;
        // Finds the id of the sent message whose recipient is the number no user owns.
        for (Object message : AppController.getInstance().messageStore.findByNumber("gina")) {
            if (((SmsMessage) message).getRecipient().equals("+801555000999")) {
                unknown = ((SmsMessage) message).getMessageId();
            }
        }
        // The server pushes "SMS|id|state", and the shown sent list changes to FAILED without
        // being reopened.
        server.broadcast("SMS|" + unknown + "|FAILED");
        Phone.waitForTextOn(MessageListForm.class, "FAILED");
    }

    @Test
    public void e_findAndThreadListTheMatchingMessages() throws Exception {
        Phone.command("Back");
        messageMenu("Find a message");
        MessageSearchForm find = Phone.waitFor(MessageSearchForm.class);
        // Find with an empty Username stays on the form and marks the field invalid.
        Phone.command("Find");
        assertSame(find, Phone.shown());
        assertSame(Resources.invalidFieldStyle, Phone.focus(find, "Username").style);
        Phone.enter(find, "Username", "hank");
        Phone.command("Find");
        // Results read "sender -> recipient"; the message to +801555000999 is not among hank's.
        MessageListForm found = Phone.waitForTextOn(MessageListForm.class, "gina -> hank");
        assertFalse(Phone.text(found).contains("+801555000999"));

        Phone.command("Back");
        messageMenu("View thread");
        MessageSearchForm thread = Phone.waitFor(MessageSearchForm.class);
        // The number is typed without "+" and still finds the one message sent to +801555000999.
        Phone.enter(thread, "Mobile number", "801555000999");
        Phone.command("View thread");
        MessageListForm list = Phone.waitForTextOn(MessageListForm.class, "Hello hank");
        assertEquals(1, list.size());
    }

    @Test
    public void f_operatorBannerAndUrlShowOverTheCurrentScreen() throws Exception {
        // Both operator lines open a dialog over the current screen, and the same list object must
        // come back after OK or Yes.
        Object current = Phone.shown();
        server.broadcast("BANNER|Maintenance tonight");
        Phone.waitForText("Maintenance tonight");
        Phone.command("OK");
        assertSame(current, Phone.waitFor(MessageListForm.class));

        // The pushed line is "URL|text|address"; Yes opens the address as a platform request,
        // which Phone records.
        server.broadcast("URL|A new version|http://127.0.0.1/get");
        Phone.waitForText("A new version");
        Phone.command("Yes");
        assertEquals("http://127.0.0.1/get", Phone.requests.lastElement());
        assertSame(current, Phone.waitFor(MessageListForm.class));
    }
}
