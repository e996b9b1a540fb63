/*
 * Starts a messaging server in-process, registers thirteen users through Rpc, and sets up ivy's
 * starting data: a contact, a friendship with jack accepted through ivy, and jack's photo. The
 * client is then driven through Phone, logged in as ivy. The tests run in name order and share
 * state: each uses home to start from the main menu and returns the phone to it, and later tests
 * depend on what earlier ones leave, such as the request to liam sent in c and answered in d. Rpc
 * is used alongside the UI to trigger server events and to check what the server stored.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.MessengerServer;

/**
 * ivy's phone among other users: contacts, search, profiles, friend requests and invitations.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CommunityTest {
    private static MessengerServer server;
    private static Rpc ivy;

    @BeforeClass
    public static void loginIvy() throws Exception {
        server = new MessengerServer(80, 90, 70);
        server.start();
        // Each row is a name, a value passed as register's fourth argument, and an age; ivy, mia
        // and olga are the "1" rows aged 30 to 40, which is exactly what b's Female search for
        // that age range expects.
        String[][] users = { { "ivy", "1", "34" }, { "jack", "2", "36" }, { "kate", "1", "21" }, { "liam", "2", "41" }, { "mia", "1", "36" },
                { "noah", "2", "35" }, { "olga", "1", "38" }, { "paul", "2", "33" }, { "quinn", "2", "50" }, { "ross", "2", "50" },
                { "sam", "2", "50" }, { "tom", "2", "50" }, { "uwe", "2", "50" } };
        // Birth years are derived from the current year, so ages stay fixed whenever the test
        // runs: ivy's 34 becomes year - 34.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 0; i < users.length; i++) {
            // Each mobile number ends in the row index padded to five digits; kate, at index 2,
            // gets +801555100002, the number used for ivy's contact and the later Call check.
            Rpc.register(users[i][0], "secret1", String.format("+8015551%05d", i), users[i][1], "" + (year - Integer.parseInt(users[i][2])));
        }
        ivy = Rpc.login("ivy", "secret1");
        ivy.send("add_contact", Rpc.struct("P_USER_ID", "1", "P_FIRSTNAME", "Kate", "P_LASTNAME", "Contact", "P_MSISDN", "+801555100002",
                "P_NOTES", ""));
        Rpc jack = Rpc.login("jack", "secret1");
        // jack's request is authorised by ivy using the id returned in REQ_ID_OUT, so jack is
        // already ivy's friend and appears in her contact list from the start.
        Hashtable request = jack.send("make_friend_request", Rpc.struct("from_user", "jack", "to_user", "ivy", "message", "hi"));
        ivy.send("authorize_friend_request", Rpc.struct("req_id", (String) request.get("REQ_ID_OUT"), "to_user", "ivy"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        Hashtable photo = Rpc.struct("NAME", "jack", "EXTENSION", "png", "TYPE", "personal");
        // This 10x10 PNG is the photo whose width of 10 test a checks on jack's profile.
        photo.put("IMAGE", png.toByteArray());
        jack.send("rpcUploadImage", photo);

        Phone.start();
        Phone.login("ivy", "secret1");
        // Recording starts only after login, so Phone.requests holds what the tests trigger, such
        // as the tel: request checked in a.
        Phone.recordRequests();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * Returns the screen shown right after the selection, without waiting for any particular
     * class; callers wait for the screen they expect.
     */
    private static ScreenBase home(String entry) throws Exception {
        Phone.select(Phone.waitFor(MainMenu.class), entry);
        return (ScreenBase) Phone.shown();
    }

    /**
     * Builds "first last username," for each contact the server stores under USER_ID "1"; a
     * contact with no user name shows up as "Kate Contact ,".
     */
    private static String contacts() throws Exception {
        String names = "";
        for (Object contact : (Vector) ivy.send("get_contacts", Rpc.struct("USER_ID", "1")).get("QGET_CONTACTS")) {
            names += ((Hashtable) contact).get("FIRSTNAME") + " " + ((Hashtable) contact).get("LASTNAME") + " "
                    + ((Hashtable) contact).get("USERNAME") + ",";
        }
        return names;
    }

    @Test
    public void a_contactsAddEditSortSendCallViewAndDelete() throws Exception {
        home("Contacts");
        ContactPickerForm list = Phone.waitForTextOn(ContactPickerForm.class, "Kate Contact|  jack");

        Phone.command("Add contact");
        ContactForm add = Phone.waitFor(ContactForm.class);
        // Saving the empty form must fail, marking both the first name and the mobile field as
        // invalid.
        Phone.command("Save");
        assertSame(Resources.invalidFieldStyle, add.firstNameField.style);
        assertSame(Resources.invalidFieldStyle, add.mobileField.style);
        Phone.enter(add, "First Name", "Liam");
        Phone.enter(add, "Last Name", "Link");
        Phone.enter(add, "Mobile Number", "+801555100003");
        Phone.enter(add, "User Name", "liam");
        Phone.command("Save");
        Phone.waitForTextOn(ContactPickerForm.class, "Liam Link");
        assertEquals("Kate Contact ,Liam Link liam,", contacts());

        Phone.toggle(list, "Kate Contact");
        Phone.command("View");
        Phone.enter(Phone.waitFor(ContactForm.class), "Last Name", "Changed");
        Phone.command("Save");
        list = Phone.waitForTextOn(ContactPickerForm.class, "  jack|  Liam Link|  Kate Changed");

        // Starting from the jack, Liam, Kate order left by the edit, the first and second Sort
        // presses must each give the different order asserted after them.
        Phone.command("Sort");
        assertTrue(Phone.text(list).contains("  Liam Link|  Kate Changed|  jack"));
        Phone.command("Sort");
        assertTrue(Phone.text(list).contains("  jack|  Kate Changed|  Liam Link"));

        Phone.toggle(list, "Kate Changed");
        Phone.command("Call");
        assertEquals("tel:+801555100002", Phone.requests.lastElement());
        Phone.toggle(list, "jack");
        Phone.command("Send message");
        // Kate is still selected from the Call step, so toggling jack selects both; the recipients
        // are jack by user name and Kate by her number.
        assertTrue(Phone.text(Phone.waitFor(ComposeSmsScreen.class)).contains("jack, +801555100002"));
        Phone.command("Back");
        Phone.waitFor(ContactPickerForm.class);
        // Toggling Kate off leaves only jack selected, so View opens jack's profile instead of the
        // contact form.
        Phone.toggle(list, "Kate Changed");
        Phone.command("View");
        ProfileForm profile = Phone.waitForTextOn(ProfileForm.class, "jack");
        // The half-second pause gives the photo time to arrive before its width is compared with
        // the 10-pixel image jack uploaded during setup.
        Thread.sleep(500);
        assertEquals(10, profile.photo.getImage().getWidth());
        Phone.command("Back");
        Phone.waitFor(ContactPickerForm.class);

        // jack is still selected from the View step, so this toggles him off and Liam on, and only
        // Liam is deleted.
        Phone.toggle(list, "jack");
        Phone.toggle(list, "Liam Link");
        Phone.command("Delete");
        list = Phone.waitForTextOn(ContactPickerForm.class, "  jack|  Kate Changed");
        assertFalse(Phone.text(list).contains("Liam"));
        assertEquals("Kate Changed ,", contacts());
        Phone.command("Back");
    }

    private static SearchForm searchForm() throws Exception {
        SearchForm search = Phone.waitFor(SearchForm.class);
        // Choosing Valdoria and then opening Nearest City loads that country's cities; waiting for
        // Port Halden confirms the list has arrived before the form is used.
        Phone.choose(search, "Country", "Valdoria");
        Phone.choose(search, "Nearest City", "please select");
        Phone.waitForText("Port Halden");
        return search;
    }

    @Test
    public void b_searchNeedsACountryFiltersAndPages() throws Exception {
        home("Search");
        SearchForm search = Phone.waitFor(SearchForm.class);
        Phone.command("Search");
        assertSame(Resources.invalidFieldStyle, Phone.focus(search, "Country").style);
        searchForm();
        Phone.command("Search");
        // All thirteen users match, filling three pages, and page 1 begins with the users in
        // registration order from ivy to noah.
        PagedResultsList results = Phone.waitForTextOn(PagedResultsList.class, "Showing page 1 of 3");
        assertTrue(Phone.text(results).startsWith("|ivy|jack|kate|liam|mia|noah|"));
        // Holds pairs of a command and the page it must lead to, so Next, Previous, Last and First
        // are each checked by the page number shown.
        String[] pages = { "Next", "2 of 3", "Previous", "1 of 3", "Last", "3 of 3", "First", "1 of 3" };
        for (int i = 0; i < pages.length; i += 2) {
            Phone.command(pages[i]);
            Phone.waitForTextOn(PagedResultsList.class, "Showing page " + pages[i + 1]);
        }
        Phone.select((PagedResultsList) Phone.shown(), "kate");
        Phone.waitForTextOn(ProfileForm.class, "kate");
        Phone.command("Back");

        Phone.command("New search");
        search = searchForm();
        Phone.toggle(search, "Female");
        Phone.choose(search, "Age range", "30");
        // DOWN moves to the second age field, which is set to 40, so the range searched is 30 to
        // 40.
        Phone.key(Phone.DOWN);
        Phone.open("40");
        Phone.command("Search");
        results = Phone.waitForTextOn(PagedResultsList.class, "Showing page 1 of 1");
        assertTrue(Phone.text(results).startsWith("|ivy|mia|olga|"));

        Phone.command("New search");
        Phone.enter(searchForm(), "First Name", "nobody");
        Phone.command("Search");
        Phone.waitForTextOn(PagedResultsList.class, "No results");
        Phone.command("Back");
    }

    @Test
    public void c_profileSendsAFriendRequestAMessageAndListsFriends() throws Exception {
        home("Search");
        searchForm();
        Phone.command("Search");
        Phone.select(Phone.waitForTextOn(PagedResultsList.class, "Showing page 1 of 3"), "liam");
        Phone.waitForTextOn(ProfileForm.class, "liam");
        Phone.command("Add to contacts");
        Phone.waitForText("Add to contacts list");
        Phone.command("Add to contacts");
        // The request sent from liam's profile is stored locally under key r2 as an open request
        // to liam; test d later checks that it was rejected.
        Phone.waitForTextOn(MessageListForm.class, "REQUEST OPEN");
        assertEquals("liam", AppController.getInstance().messageStore.findByKey("r2").getRecipient());

        Phone.command("Back");
        Phone.command("Back");
        home("Search");
        searchForm();
        Phone.command("Search");
        Phone.select(Phone.waitForTextOn(PagedResultsList.class, "Showing page 1 of 3"), "jack");
        Phone.waitForTextOn(ProfileForm.class, "jack");
        Phone.command("View friends");
        PagedResultsList friends = Phone.waitForTextOn(PagedResultsList.class, "Showing page 1 of 1");
        assertTrue(Phone.text(friends).startsWith("|ivy|"));
        Phone.command("Back");

        home("Contacts");
        Phone.toggle(Phone.waitForTextOn(ContactPickerForm.class, "jack"), "jack");
        Phone.command("View");
        Phone.waitForTextOn(ProfileForm.class, "jack");
        Phone.command("Send message");
        assertEquals("jack", ((InputField) Phone.focus(Phone.waitFor(ComposeSmsScreen.class), "To:")).getText());
        Phone.command("Back");
        Phone.waitFor(ProfileForm.class);
        Phone.command("Back");
        Phone.waitFor(ContactPickerForm.class);
        Phone.command("Back");
    }

    @Test
    public void d_friendRequestsAreAnsweredBothWays() throws Exception {
        Rpc mia = Rpc.login("mia", "secret1");
        mia.send("make_friend_request", Rpc.struct("from_user", "mia", "to_user", "ivy", "message", "be my friend"));
        // Request id 2 is expected to be ivy's request to liam from test c, and its rejection is
        // checked on r2 below.
        Rpc.login("liam", "secret1").send("reject_friend_request", Rpc.struct("req_id", "2", "to_user", "liam"));
        // Polls for up to five seconds (50 x 100 ms) until mia's request is stored as r3, before
        // the inbox is opened.
        for (int i = 0; i < 50 && AppController.getInstance().messageStore.findByKey("r3") == null; i++) {
            Thread.sleep(100);
        }
        home("Free SMS");
        Phone.select(Phone.waitFor(AboutScreen.class), "Inbox");
        Phone.select(Phone.waitForTextOn(MessageListForm.class, "REQUEST ID"), "mia");
        Phone.waitForTextOn(FriendRequestScreen.class, "be my friend");
        Phone.command("Accept");
        Phone.waitForTextOn(MessageListForm.class, "be my friend ACCEPTED");
        assertEquals("ivy", ((Hashtable) ((Vector) mia.send("get_friends", Rpc.struct("username", "mia")).get("FRIENDLIST"))
                .elementAt(0)).get("FRIEND_USERNAME"));
        assertTrue(AppController.getInstance().messageStore.findByKey("r2").getBody().endsWith(" REJECTED"));

        Phone.command("Back");
        Phone.command("Back");
        // Logging out and back in reloads the contacts, and mia, accepted above, must now appear
        // among them.
        Phone.command("Logout");
        Phone.login("ivy", "secret1");
        home("Contacts");
        Phone.waitForTextOn(ContactPickerForm.class, "  mia");
        Phone.command("Back");
    }

    @Test
    public void e_invitationsRefuseABlankListAndReturnHome() throws Exception {
        InviteForm invite = (InviteForm) home("Invite a friend");
        Phone.waitFor(InviteForm.class);
        Phone.command("Send invite");
        assertSame(Resources.invalidFieldStyle, Phone.focus(invite, "Mobile no").style);
        for (String mobile : new String[] { "+801555200001", "+801555200002" }) {
            Phone.focus(invite, "Mobile no");
            Phone.key(Phone.FIRE);
            Phone.type(mobile);
        }
        // Each FIRE and typed number appends one recipient, and the field joins them with a comma
        // and a space.
        assertEquals("+801555200001, +801555200002", ((InputField) Phone.focus(Phone.waitFor(InviteForm.class), "Mobile no")).getText());
        Phone.enter(invite, "Greeting", "Join me");
        assertTrue(Phone.text(invite).contains("left: 62"));
        Phone.command("Send invite");
        Phone.waitFor(MainMenu.class);
        // Only the first entry of the stored INVITATION list is read, and for this SMS invitation
        // its MSISDN is the second number typed.
        assertEquals("+801555200002", invitation("2"));

        invite = (InviteForm) home("Invite a friend");
        Phone.toggle(invite, "Email");
        for (String email : new String[] { "friend@example.org", "pal@example.org" }) {
            Phone.focus(Phone.waitFor(InviteForm.class), "Email: ");
            Phone.key(Phone.FIRE);
            Phone.type(email);
        }
        Phone.command("Send invite");
        Phone.waitFor(MainMenu.class);
        assertEquals("[friend@example.org, pal@example.org]", invite.recipients.toString());
        // For the email invitation, id 3, the first stored entry has an empty MSISDN, while the
        // form's recipients hold both addresses.
        assertEquals("", invitation("3"));
    }

    private static String invitation(String id) throws Exception {
        Hashtable content = (Hashtable) ((Hashtable) Rpc.call("get_invitations_data", Rpc.struct("INV_ID", id))).get("CONTENT");
        return (String) ((Hashtable) ((Vector) content.get("INVITATION")).elementAt(0)).get("MSISDN");
    }
}
