/*
 * Shares one full-screen Canvas among screens that implement ScreenEventHandler, forwarding
 * visibility, key, size and paint callbacks to whichever handler is current. show() creates the
 * singleton on first use, records the current handler and its Displayable, and then either puts
 * the canvas on the display or repaints it. Other Displayables are set directly on the Display and
 * detach the current handler. getCurrentDisplayable, refresh and isShowing read the same instance
 * state, and fall back to the Display or the screen itself while the singleton does not exist.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class ScreenManager extends Canvas {
    
    /**
     * Created lazily by show and stays null until a handler screen is first shown.
     */
    public static ScreenManager instance;

    /**
     * Both fields refer to the same screen object under two types; show sets them together, and
     * both are cleared when a plain screen replaces the handler.
     */
    public ScreenEventHandler currentScreen;
    public Displayable currentDisplayable;

    private ScreenManager() {
        setFullScreenMode(true);
    }

    /**
     * Each callback is forwarded only while a handler is current; when none is set, the event is
     * dropped.
     */
    public void hideNotify() {
        if ( currentScreen != null ) {
            currentScreen.hideNotify();
        }
        
    }

    public void showNotify() {
        if ( currentScreen != null ) {
            currentScreen.showNotify();
        }
    }

    public void keyPressed(int key) {
        if ( currentScreen != null ) {
            currentScreen.keyPressed(key);
        }

    }

    public void keyRepeated(int key) {
        if ( currentScreen != null ) {
            currentScreen.keyRepeated(key);
        }
    }

    public void keyReleased(int key) {
        if ( currentScreen != null ) {
            currentScreen.keyReleased(key);
        }
    }

    public void sizeChanged(int width, int height) {
        if (currentScreen != null) {
            currentScreen.sizeChanged(width, height);
        }
    }



    public void paint( Graphics g) {
        if ( currentScreen != null ) {
            currentScreen.paint(g);
        }
    }

    public static void show( Display display, Displayable screen ) {

        // A null screen clears the display and leaves the recorded handler unchanged.
        if ( screen == null ) {
            display.setCurrent(null);
            return;
        }

        if ( ! ( screen instanceof ScreenEventHandler) ) {
            if ( instance != null ) {
                // Switching to a plain screen hides and detaches the current handler, unless that
                // same screen is being shown again.
                if ( instance.currentScreen != null && instance.currentDisplayable != screen ){
                    instance.currentScreen.hideNotify();
                    instance.currentScreen = null;
                    instance.currentDisplayable = null;
                }
            }
            display.setCurrent(screen);
            return;
        }

        ScreenEventHandler prevScreen = null;
        
        if (instance == null)
            instance = new ScreenManager();
        else
            prevScreen = instance.currentScreen;

        ScreenEventHandler nextScreen = (ScreenEventHandler)screen;

        // An alert shown over another screen stores that screen as returnTo, unless it already has
        // one or is itself being reshown.
        if ( screen instanceof AutoDismissAlert) {
            if ( instance.currentDisplayable != screen ) {
                 AutoDismissAlert alert = (AutoDismissAlert)screen;
                 if ( alert.returnTo == null) {
                     alert.returnTo = instance.currentDisplayable;
                 }
            }
        }
        // The new screen is notified before the old one is hidden, and no hideNotify is sent when
        // the same screen is shown again.
        nextScreen.showNotify();
        instance.currentScreen = nextScreen;
        instance.currentDisplayable = screen;
        if (prevScreen != null && prevScreen != nextScreen) {
            prevScreen.hideNotify();
        }
        // If the canvas is already on the display, a repaint is enough because paint draws
        // currentScreen.
        if (!instance.isShown()) {
            display.setCurrent(instance);
        }
        else
            instance.repaint();
    }

    public static Displayable getCurrentDisplayable(Display display) {
            return instance != null ? instance.currentDisplayable : display.getCurrent();
    }

    /**
     * Handler screens are drawn by the shared canvas, so that canvas is repainted in their place
     * once it exists.
     */
    public static void refresh(Canvas screen) {
        
        if (screen == null)
            return;
        if (!(screen instanceof ScreenEventHandler))
            screen.repaint();
        else
        if (instance != null)
            instance.repaint();
        else
            screen.repaint();
    }


    /**
     * While the canvas is visible, the answer comes from the recorded Displayable rather than from
     * the screen's own isShown.
     */
    public static boolean isShowing(Displayable displayable) {
        if ( instance != null && instance.isShown()) {
            return displayable == instance.currentDisplayable;
        } else {
            return displayable.isShown();
        }

    }
}
