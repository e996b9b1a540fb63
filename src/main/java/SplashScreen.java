/*
 * Draws a full-screen splash: a white fill, then the logo centred, then the version string near
 * the bottom edge, all placed from ScreenManager's current width and height at each paint.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The logo in the middle of the screen, with the version below it when one is given.
 */
public class SplashScreen extends ScreenBase {
    private Image logo;
    private String version;

    public SplashScreen(Image logo, String version) {
        super(null, Resources.screenStyle, false);
        this.logo = logo;
        this.version = version;
    }

    public void paint(Graphics g) {
        int width = ScreenManager.instance.getWidth();
        int height = ScreenManager.instance.getHeight();
        // Filling the whole screen first clears whatever was drawn before, since the logo alone
        // may not cover the screen.
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        if (logo != null) {
            g.drawImage(logo, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (version != null) {
            g.setColor(0x000000);
            g.setFont(Font.getDefaultFont());
            g.drawString(version, width / 2, height - 4, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }
}
