/*
 * Callbacks a screen forwards: key presses, repeats and releases, visibility changes, resizes and
 * painting.
 */
import javax.microedition.lcdui.Graphics;

public interface ScreenEventHandler
{
	void keyPressed(int keyCode);
	void keyRepeated(int keyCode);
	void keyReleased(int keyCode);
	void showNotify();
	void hideNotify();
	void sizeChanged(int w, int h);
    void paint(Graphics g);
}
