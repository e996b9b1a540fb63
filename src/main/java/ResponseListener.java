/*
 * Callbacks that take either a finished image with its name and size, or raw bytes.
 */
import javax.microedition.lcdui.Image;

public interface ResponseListener {

    public void onImage(Image image, String iname, int isize);

    public void onData(byte[] data);
}
