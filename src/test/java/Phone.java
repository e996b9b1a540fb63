import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.microemu.app.Headless;

/**
 * Runs the MIDlet in Headless MicroEmulator in this JVM, with the local JAD of stubs/, and acts on
 * it as a user does: keys, commands, text boxes and lists.
 */
public class Phone {
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int FIRE = -5;
    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;

    /** Starts the MIDlet; extra JAD lines such as "inv_id: 1" are added to stubs/epay.jad. */
    public static void start(String... jadLines) throws Exception {
        String jad = new String(Files.readAllBytes(new File("stubs/epay.jad").toPath()), "UTF-8");
        for (String line : jadLines) {
            jad += line + "\n";
        }
        File file = File.createTempFile("epay", ".jad");
        file.deleteOnExit();
        Files.write(file.toPath(), jad.getBytes("UTF-8"));
        final String[] args = { "--rms", "memory", "--appclassloader", "system", "--impl",
                "org.microemu.cldc.file.FileSystem", "--propertiesjad", file.getPath(), "epay" };
        Thread thread = new Thread(() -> Headless.main(args));
        thread.setDaemon(true);
        thread.start();
    }

    /** What the phone shows: the screen ScreenManager draws, or a native screen. */
    public static Displayable shown() {
        if (AppController.getInstance() == null || Resources.display == null) {
            return null;
        }
        Displayable current = Resources.display.getCurrent();
        if (current != null && current == ScreenManager.instance) {
            return ScreenManager.instance.currentDisplayable;
        }
        return current;
    }

    public static <T> T waitFor(Class<T> type) throws Exception {
        for (int i = 0; i < 300; i++) {
            Displayable current = shown();
            if (type.isInstance(current)) {
                Thread.sleep(100);
                if (shown() == current) {
                    return type.cast(current);
                }
            }
            Thread.sleep(100);
        }
        fail("waited for " + type.getName() + ", shown: " + describe(shown()));
        return null;
    }

    /** Logs in from the login screen and waits for the main menu. */
    public static MainMenu login(String name, String password) throws Exception {
        LoginScreen login = waitFor(LoginScreen.class);
        enter(login, "Username", name);
        enter(login, "Password", password);
        command("Login");
        return waitFor(MainMenu.class);
    }

    /** Waits until a drawn screen shows the text. */
    public static ScreenBase waitForText(String text) throws Exception {
        for (int i = 0; i < 300; i++) {
            Displayable current = shown();
            if (current instanceof ScreenBase && text((ScreenBase) current).contains(text)) {
                return (ScreenBase) current;
            }
            Thread.sleep(100);
        }
        fail("waited for \"" + text + "\", shown: " + describe(shown()));
        return null;
    }

    /** Waits until a screen of the type shows the text. */
    public static <T extends ScreenBase> T waitForTextOn(Class<T> type, String text) throws Exception {
        for (int i = 0; i < 300; i++) {
            Displayable current = shown();
            if (type.isInstance(current) && text((ScreenBase) current).contains(text)) {
                return type.cast(current);
            }
            Thread.sleep(100);
        }
        fail("waited for \"" + text + "\" on " + type.getName() + ", shown: " + describe(shown()));
        return null;
    }

    private static String describe(Displayable d) {
        return d == null ? "nothing" : d.getClass().getName() + (d instanceof ScreenBase ? ": " + text((ScreenBase) d) : "");
    }

    /** The texts of a drawn screen's items, one a line. */
    public static String text(ScreenBase screen) {
        StringBuilder text = new StringBuilder();
        Vector items = (Vector) screen.items.clone();
        if (items.isEmpty() && screen.content != null) {
            items.addElement(screen.content);
        }
        for (Object item : items) {
            text.append(text((FormItem) item)).append('\n');
        }
        return text.toString();
    }

    public static String text(FormItem item) {
        if (item instanceof StatusLabel) {
            return ((StatusLabel) item).text;
        }
        if (item instanceof InputField) {
            return item.label + ((InputField) item).getText();
        }
        if (item instanceof ChoiceField) {
            ChoiceField field = (ChoiceField) item;
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < field.size(); i++) {
                text.append(field.size() > 1 ? "|" : "").append(((ChoiceItem) choices(field).elementAt(i)).text);
            }
            return text.toString();
        }
        return "";
    }

    private static Vector choices(ChoiceField field) {
        try {
            java.lang.reflect.Field choices = ChoiceField.class.getDeclaredField("choices");
            choices.setAccessible(true);
            return (Vector) choices.get(field);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Moves the focus with UP and DOWN to the first focusable item from the one whose text holds
     * the given text.
     */
    public static FormItem focus(ScreenBase screen, String near) throws Exception {
        Vector items = (Vector) screen.items.clone();
        int index = 0;
        while (index < items.size() && !text((FormItem) items.elementAt(index)).contains(near)) {
            index++;
        }
        while (index < items.size() && !((FormItem) items.elementAt(index)).isFocusable()) {
            index++;
        }
        if (index == items.size()) {
            fail("nothing to focus near " + near + " on " + describe(screen));
        }
        FormItem target = (FormItem) items.elementAt(index);
        for (int i = 0; i < 60 && screen.focus != target; i++) {
            key(items.indexOf(screen.focus) < index ? DOWN : UP);
        }
        return target;
    }

    /** Moves the selection of a list screen to the entry that holds the text and presses FIRE. */
    public static void select(ChoiceList list, String entry) throws Exception {
        Vector choices = choices((ChoiceField) list.content);
        int index = 0;
        while (index < choices.size() && !((ChoiceItem) choices.elementAt(index)).text.contains(entry)) {
            index++;
        }
        if (index == choices.size()) {
            fail("no " + entry + " on " + describe(list));
        }
        for (int i = 0; i < 60 && list.getSelectedIndex() != index; i++) {
            key(list.getSelectedIndex() < index ? DOWN : UP);
        }
        key(FIRE);
    }

    /** Opens the popup near the text and picks its entry that holds the choice. */
    public static void choose(ScreenBase screen, String near, String choice) throws Exception {
        focus(screen, near);
        open(choice);
    }

    /** Opens the focused popup and picks its entry that holds the choice. */
    public static void open(String choice) throws Exception {
        key(FIRE);
        List list = waitFor(List.class);
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).contains(choice)) {
                pick(i);
                return;
            }
        }
        String entries = "";
        for (int i = 0; i < list.size(); i++) {
            entries += list.getString(i) + ",";
        }
        fail("no " + choice + " in the list " + entries);
    }

    /** Moves inside the choice field that holds the entry to that entry and presses FIRE. */
    public static void toggle(ScreenBase screen, String entry) throws Exception {
        ChoiceField field = (ChoiceField) focus(screen, entry);
        Vector choices = choices(field);
        int index = 0;
        while (!((ChoiceItem) choices.elementAt(index)).text.contains(entry)) {
            index++;
        }
        java.lang.reflect.Field highlighted = ChoiceField.class.getDeclaredField("highlighted");
        highlighted.setAccessible(true);
        while (highlighted.getInt(field) != index) {
            key(highlighted.getInt(field) < index ? DOWN : UP);
        }
        key(FIRE);
    }

    /** Edits the text field near the text. */
    public static void enter(ScreenBase screen, String near, String text) throws Exception {
        focus(screen, near);
        key(FIRE);
        type(text);
        waitFor(screen.getClass());
    }

    /** URLs the MIDlet asked the phone to open. */
    public static final Vector requests = new Vector();

    /** Records the MIDlet's platform requests; the emulator's own answer is kept. */
    public static void recordRequests() {
        final org.microemu.MicroEmulator emulator = org.microemu.MIDletBridge.getMicroEmulator();
        org.microemu.MIDletBridge.setMicroEmulator((org.microemu.MicroEmulator) java.lang.reflect.Proxy.newProxyInstance(
                Phone.class.getClassLoader(), new Class[] { org.microemu.MicroEmulator.class }, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        requests.addElement(args[0]);
                    }
                    return method.invoke(emulator, args);
                }));
    }

    /** Times the MIDlet started its notification tone. */
    public static int tones;

    /** Puts a player that counts its starts in place of the MIDlet's tone. */
    public static void recordTones() throws Exception {
        java.lang.reflect.Field player = AppController.class.getDeclaredField("soundPlayer");
        player.setAccessible(true);
        player.set(AppController.getInstance(), java.lang.reflect.Proxy.newProxyInstance(Phone.class.getClassLoader(),
                new Class[] { javax.microedition.media.Player.class }, (proxy, method, args) -> {
                    tones += method.getName().equals("start") ? 1 : 0;
                    return null;
                }));
    }

    /** Gives record stores kept in memory to code tested without the emulator. */
    public static void memoryStores() {
        final org.microemu.RecordStoreManager stores = new org.microemu.util.MemoryRecordStoreManager();
        org.microemu.MIDletBridge.setMicroEmulator((org.microemu.MicroEmulator) java.lang.reflect.Proxy.newProxyInstance(
                Phone.class.getClassLoader(), new Class[] { org.microemu.MicroEmulator.class },
                (proxy, method, args) -> method.getName().equals("getRecordStoreManager") ? stores : null));
    }

    /** True once the MIDlet has ended. */
    public static boolean ended() {
        return !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof epay);
    }

    public static void key(int keyCode) throws Exception {
        ScreenManager.instance.keyPressed(keyCode);
        Thread.sleep(50);
    }

    /** Fires the command with this label on what is shown, as its menu does. */
    public static void command(String label) throws Exception {
        Displayable current = shown();
        Vector commands = current instanceof ScreenBase ? ((ScreenBase) current).commands : (Vector) call(current, "getCommands");
        for (Object command : (Vector) commands.clone()) {
            if (((Command) command).getLabel().equals(label)) {
                listener(current).commandAction((Command) command, current);
                Thread.sleep(50);
                return;
            }
        }
        fail("no command " + label + " on " + describe(current));
    }

    /** Types the text into the shown text box and presses its OK. */
    public static void type(String text) throws Exception {
        TextBox box = waitFor(TextBox.class);
        box.setString(text);
        command("OK");
    }

    /** Picks an entry from the shown native list. */
    public static void pick(int index) throws Exception {
        List list = waitFor(List.class);
        list.setSelectedIndex(index, true);
        listener(list).commandAction(List.SELECT_COMMAND, list);
        Thread.sleep(50);
    }

    private static CommandListener listener(Displayable d) throws Exception {
        return d instanceof ScreenBase ? ((ScreenBase) d).listener : (CommandListener) call(d, "getCommandListener");
    }

    private static Object call(Displayable d, String name) throws Exception {
        Method method = Displayable.class.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(d);
    }
}
