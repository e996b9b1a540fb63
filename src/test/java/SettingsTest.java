/*
 * Walks ivy through the settings screens in name order. Each test starts on the screen the
 * previous one left and relies on its changes, for example the password newpass1 set in b, which d
 * logs in with. loginIvy registers three users, points user.home at a temporary directory whose
 * emulated file system holds two sample photos, logs ivy in on the phone and starts counting
 * tones. After each edit, zed's own RPC session reads ivy's profile, photo and search results from
 * the server to confirm what was saved.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.MessengerServer;

/**
 * ivy's settings: the menu, account and password, personal information with a photo from the
 * phone's file system, and preferences; zed looks at the result from the server. kit lives in a
 * country for which the server has no cities.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {
    private static MessengerServer server;
    /**
     * zed's logged-in session, shared by the tests to read ivy's data from the server apart from
     * the phone.
     */
    private static Rpc zed;

    @BeforeClass
    public static void loginIvy() throws Exception {
        server = new MessengerServer(80, 90, 70);
        server.start();
        Rpc.register("ivy", "secret1", "+801555300001", "1", "1992");
        Rpc.register("zed", "secret1", "+801555300002");
        // kit is registered with the raw call because Rpc.register always sends country 1.
        Rpc.call("user_registration", Rpc.struct("P_USERNAME", "kit", "P_PASSWORD", Rpc.md5("secret1"), "P_FIRST_NAME", "Kit",
                "P_LAST_NAME", "Tester", "P_EMAIL", "kit@example.org", "P_GENDER", "2", "P_DOB_DAY", "1", "P_DOB_MONTH", "1",
                "P_DOB_YEAR", "1990", "P_PARENTNAME", "", "P_COUNTRY_ID", "5", "P_METRO_ID", "101", "P_CARRIER_ID", "501",
                "P_ZIP", "1000", "P_MSISDN", "+805555300003"));
        zed = Rpc.login("zed", "secret1");
        File home = Files.createTempDirectory("phone").toFile();
        // The photos go under .microemulator/filesystem/c inside the new user.home, which is where
        // test c's file browser finds them as c/photos.
        System.setProperty("user.home", home.getPath());
        File photos = new File(home, ".microemulator/filesystem/c/photos");
        photos.mkdirs();
        for (String name : new String[] { "sample.jpg", "sample.png" }) {
            Files.copy(new File("stubs/photos", name).toPath(), new File(photos, name).toPath());
        }
        Phone.start();
        Phone.login("ivy", "secret1");
        // Tones are counted from here on, so test d can check that turning sound off plays none.
        Phone.recordTones();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * Opens an entry of the AccountMenu, going through MainMenu's Settings only when the
     * AccountMenu isn't already shown. Waiting for the text Preferences makes sure the menu has
     * its items before one is selected.
     */
    private static void settings(String entry) throws Exception {
        if (!(Phone.shown() instanceof AccountMenu)) {
            Phone.select(Phone.waitFor(MainMenu.class), "Settings");
        }
        Phone.select(Phone.waitForTextOn(AccountMenu.class, "Preferences"), entry);
    }

    /**
     * Reads a ChoiceField's current option from its text, which joins the options with a leading
     * |. Index 0 of the split is therefore empty and option i sits at i + 1. For example, text
     * |A|B with index 1 splits to "", A, B and yields B.
     */
    private static String selected(ScreenBase screen, String near) throws Exception {
        ChoiceField field = (ChoiceField) Phone.focus(screen, near);
        return Phone.text(field).split("\\|")[field.getSelectedIndex() + 1];
    }

    /**
     * Each call sends a fresh request through zed's session, so it reflects the server's current
     * data.
     */
    private static Hashtable profile(String name) throws Exception {
        return zed.send("get_user_data", Rpc.struct("P_USERNAME", name));
    }

    @Test
    public void a_settingsShowTheMenuWhoseBackGoesHome() throws Exception {
        Phone.select(Phone.waitFor(MainMenu.class), "Settings");
        AccountMenu menu = Phone.waitFor(AccountMenu.class);
        // Menu text joins items with |, each indented by two spaces; trim removes only the outer
        // whitespace.
        assertEquals("|  Account|  Personal information|  Preferences", Phone.text(menu).trim());
        Phone.command("Back");
        Phone.waitFor(MainMenu.class);
    }

    @Test
    public void b_accountIsEditedAndThePasswordChanged() throws Exception {
        settings("Account");
        AccountForm account = Phone.waitFor(AccountForm.class);
        Phone.enter(account, "First Name", "Ivana");
        // An address without @ must fail validation on Submit and keep the form open.
        Phone.enter(account, "Email", "ivana.example.org");
        Phone.command("Submit");
        assertSame(Resources.invalidFieldStyle, account.email.style);
        Phone.enter(account, "Email", "ivana@example.org");
        Phone.command("Submit");
        Phone.waitFor(AccountMenu.class);
        assertEquals("Ivana", profile("ivy").get("P_FIRST_NAME_OUT"));
        assertEquals("ivana@example.org", profile("ivy").get("P_EMAIL_OUT"));

        settings("Account");
        account = Phone.waitFor(AccountForm.class);
        // Focusing Change password and pressing FIRE brings up the new and confirm password
        // fields.
        Phone.focus(account, "Change password");
        Phone.key(Phone.FIRE);
        Phone.enter(account, "New password", "newpass1");
        Phone.enter(account, "Confirm password", "newpass2");
        Phone.command("Submit");
        // A mismatched confirmation marks the confirm field invalid and sends nothing.
        assertSame(Resources.invalidFieldStyle, account.confirmPassword.style);
        Phone.enter(account, "Confirm password", "newpass1");
        Phone.command("Submit");
        // Logging in again with newpass1 proves the change reached the server; test d logs in with
        // it too.
        Phone.login("ivy", "newpass1");
    }

    @Test
    public void c_personalInformationTakesAPhotoFromTheFileSystem() throws Exception {
        settings("Personal information");
        // Waiting for a city name makes sure the city list has loaded before the selections are
        // read.
        BasicInfoForm info = Phone.waitForTextOn(BasicInfoForm.class, "Brinmoor");
        // Gender 1, given at registration, shows as Female.
        assertEquals("  Female", selected(info, "Gender"));
        assertEquals("Valdoria", selected(info, "Country"));
        assertEquals("Port Halden", selected(info, "Nearest City"));
        assertEquals("Valdoria Telecom", selected(info, "Carrier"));
        assertEquals("+801555300001", ((InputField) Phone.focus(info, "Mobile No")).getText());

        // FIRE on the image field opens a file browser, which is then walked down c/ and photos/.
        Phone.focus(info, "(no image)");
        Phone.key(Phone.FIRE);
        Phone.select(Phone.waitForTextOn(ChoiceList.class, "c/"), "c/");
        Phone.select(Phone.waitForTextOn(ChoiceList.class, "photos/"), "photos/");
        ChoiceList files = Phone.waitForTextOn(ChoiceList.class, "sample.png");
        // The parent entry .. comes first, followed directly by a sample file.
        assertTrue(Phone.text(files).startsWith("|  ..|  sample."));
        Phone.select(files, "sample.png");
        // sample.png loads 60 pixels wide; Back returns to the listing so the JPEG is picked
        // instead, which loads at 120 by 90.
        assertEquals(60, loaded().image.getWidth());
        Phone.command("Back");
        Phone.select(Phone.waitForTextOn(ChoiceList.class, "sample.jpg"), "sample.jpg");
        ImageLoader loader = loaded();
        assertEquals(120, loader.image.getWidth());
        assertEquals(90, loader.image.getHeight());
        Phone.command("OK");
        info = Phone.waitForTextOn(BasicInfoForm.class, "sample.jpg");
        assertEquals("Yes", selected(info, "Incl. image"));
        Phone.command("Submit");
        Phone.waitFor(AccountMenu.class);

        // The downloaded bytes must match the JPEG file's length, which shows the photo was
        // uploaded whole.
        byte[] photo = (byte[]) zed.send("rpcDownloadImage", Rpc.struct("NAME", "ivy", "TYPE", "personal", "FORMAT", "mobile",
                "EXTENSION", "jpg", "SIZE", "")).get("IMAGE");
        assertEquals(new File("stubs/photos/sample.jpg").length(), photo.length);
        assertEquals("1", profile("ivy").get("P_GENDER_OUT"));
        // With a photo saved, a search finds ivy once with image bytes attached; test d expects no
        // hits after hiding her.
        assertEquals(1, found("ivy").size());
        assertTrue(((Hashtable) found("ivy").elementAt(0)).get("IMAGE") instanceof byte[]);
    }

    /** The image loader once it offers OK, which it adds when the image is built. */
    private static ImageLoader loaded() throws Exception {
        ImageLoader loader = Phone.waitFor(ImageLoader.class);
        // Polls at most 100 times at 100 ms, about ten seconds, until a second command appears.
        // The loop itself never fails; the assertion below does.
        for (int i = 0; i < 100 && loader.commands.size() < 2; i++) {
            Thread.sleep(100);
        }
        assertNotNull(loader.image);
        return loader;
    }

    private static Vector found(String name) throws Exception {
        // Searches by user name only and leaves the other criteria empty.
        Hashtable search = Rpc.struct("username", "zed", "search_FIRST_NAME", "", "search_LAST_NAME", "", "search_USER_NAME", name,
                "search_P_COUNTRY_ID", "", "search_P_METRO_ID", "", "search_GENDER", "", "search_YEAR_MIN", "", "search_YEAR_MAX", "",
                "IMAGEFORMAT", "mobile", "IMAGESIZE", "small", "IMAGEEXTENSION", "jpg");
        // Sends three params: the search, zed's auth struct and a paging struct. Unlike send, this
        // does not check STATUS.
        Object reply = Rpc.call("search_users", search, zed.auth(), Rpc.struct("OFFSET", "6", "PN", "1", "RECORDCOUNT", "0"));
        Hashtable content = (Hashtable) ((Hashtable) reply).get("CONTENT");
        // A reply without SEARCHRESULTS counts as no hits and returns an empty Vector.
        return content.get("SEARCHRESULTS") == null ? new Vector() : (Vector) content.get("SEARCHRESULTS");
    }

    @Test
    public void d_preferencesHideFromSearchSilenceAndAreKept() throws Exception {
        settings("Preferences");
        SettingsForm preferences = Phone.waitFor(SettingsForm.class);
        Phone.choose(preferences, "Search visibility", "off");
        Phone.choose(preferences, "Sound", "off");
        Phone.choose(preferences, "Automatic logout", "5 min");
        Phone.command("Save");
        Phone.waitFor(AccountMenu.class);
        assertEquals(0, found("ivy").size());
        settings("Preferences");
        assertEquals("off", selected(Phone.waitFor(SettingsForm.class), "Search visibility"));
        Phone.command("Back");

        // Resets the count just before zed's message, so only tones caused by that message are
        // counted.
        Phone.tones = 0;
        zed.send("send_message", Rpc.struct("from_user", "zed", "to_user", "ivy", "msg", "quiet"));
        // Waits at most 50 times 100 ms, about five seconds, for the app to notice the message.
        for (int i = 0; i < 50 && !AppController.getInstance().session.hasNewMessages(); i++) {
            Thread.sleep(100);
        }
        assertTrue(AppController.getInstance().session.hasNewMessages());
        assertEquals(0, Phone.tones);

        // Back leaves SettingsForm, and a second Back leaves the AccountMenu for MainMenu with its
        // Logout. Logging in again then checks that the saved preferences survive a logout.
        Phone.command("Back");
        Phone.command("Logout");
        Phone.login("ivy", "newpass1");
        settings("Preferences");
        preferences = Phone.waitFor(SettingsForm.class);
        assertEquals("off", selected(preferences, "Search visibility"));
        assertEquals("off", selected(preferences, "Sound"));
        assertEquals("5 min", selected(preferences, "Automatic logout"));
    }

    @Test
    public void e_personalInformationOpensForACountryWithoutCities() throws Exception {
        // Test d ends on SettingsForm, so two Backs are needed to reach MainMenu before logging
        // out.
        Phone.command("Back");
        Phone.waitFor(AccountMenu.class);
        Phone.command("Back");
        Phone.waitFor(MainMenu.class);
        Phone.command("Logout");
        Phone.login("kit", "secret1");
        settings("Personal information");
        BasicInfoForm info = Phone.waitFor(BasicInfoForm.class);
        assertEquals("Calder Isles", selected(info, "Country"));
        // For kit's country the server has no cities, so Nearest City shows only its prompt even
        // though kit registered with city 101.
        assertEquals("(please select)", Phone.text(Phone.focus(info, "Nearest City")));
    }
}
