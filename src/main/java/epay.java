/*
 * MIDlet entry point that keeps a static reference to itself and owns the AppController. startApp
 * records the Display, then shows the current screen if a session is logged in, or shows the
 * splash screen otherwise. shutdown closes both stores, ends any session, waits for logout, then
 * destroys the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class epay extends MIDlet {
    public static epay instance;
    private AppController controller = new AppController(this);

    public epay() {
        // Set when the platform constructs the MIDlet; shutdown relies on it.
        instance = this;
    }

    @Override // javax.microedition.midlet.MIDlet
    public void startApp() throws MIDletStateChangeException {
        Resources.display = Display.getDisplay(this);
        if (instance.controller.session.isLoggedIn()) {
            ScreenManager.show(Display.getDisplay(this), this.controller.getCurrentScreen());
        } else {
            this.controller.showSplash();
        }
    }

    @Override // javax.microedition.midlet.MIDlet
    public void pauseApp() {
    }

    public static void shutdown() {
        // Any exception during shutdown is swallowed, so the app is not destroyed if closing a
        // store fails.
        try {
            instance.controller.messageStore.close();
            instance.controller.settingsStore.close();
            if (instance.controller.session.isLoggedIn()) {
                instance.controller.endSession();
            }
            // wait until the session has been closed
            while (instance.controller.session.isLoggedIn()) {
                try {
                    Thread.sleep(500L);
                } catch (Exception e) {
                }
            }
            instance.destroyApp(true);
            instance.notifyDestroyed();
        } catch (Exception e2) {
        }
    }

    @Override // javax.microedition.midlet.MIDlet
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }
}
