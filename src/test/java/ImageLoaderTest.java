/*
 * Exercises ImageLoader with FileConnection proxies in place of real files. The load helper draws
 * a PNG whose left half is red and right half is blue, hands it to a loader, and polls the
 * loader's done flag; rgb then reads one pixel of the result. The first method starts the phone,
 * and name order keeps it first.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;

import javax.imageio.ImageIO;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * ImageLoader's scaling: at most 120 pixels wide with the height in proportion, never enlarged,
 * each source pixel in its scaled place; a file that cannot be read or decoded ends the loading
 * with Back. The file browser's Select before any entry is listed.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ImageLoaderTest {

    private static FileConnection file(byte[] bytes, boolean[] closed) {
        // The proxy answers only fileSize and openInputStream and returns null for every other
        // call. Close also sets the caller's flag, so a test can see that the file was closed.
        return (FileConnection) Proxy.newProxyInstance(FileConnection.class.getClassLoader(), new Class[] { FileConnection.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("close")) {
                        closed[0] = true;
                    }
                    // With no bytes, fileSize throws, which stands for a file that cannot be read.
                    if (bytes == null && method.getName().equals("fileSize")) {
                        throw new IOException("unreadable");
                    }
                    // The cast to long boxes a Long, which matches fileSize's long return type; a
                    // boxed int would not unbox to it.
                    return method.getName().equals("fileSize") ? (Object) (long) bytes.length
                            : method.getName().equals("openInputStream") ? new ByteArrayInputStream(bytes) : null;
                });
    }

    private static ImageLoader load(int width, int height) throws Exception {
        BufferedImage source = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = source.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, width / 2, height);
        g.setColor(Color.BLUE);
        // The right half starts at width / 2 and spans width - width / 2, so odd widths are fully
        // covered. For 480 the colours split at column 240.
        g.fillRect(width / 2, 0, width - width / 2, height);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(source, "png", png);
        ImageLoader loader = new ImageLoader(null, null, file(png.toByteArray(), new boolean[1]), "file:///c/x.png");
        // Waits at most 100 × 50 ms = 5 s for done, then 200 ms more before the image is read.
        for (int i = 0; i < 100 && !loader.done; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        return loader;
    }

    private static int rgb(ImageLoader loader, int x, int y) {
        int[] pixel = new int[1];
        loader.image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // Masking drops the alpha byte, so the comparisons see only the colour.
        return pixel[0] & 0xFFFFFF;
    }

    @Test
    public void a_shrinksWideImagesInProportionAndKeepsSmallOnes() throws Exception {
        Phone.start();
        Phone.waitFor(BaseForm.class);

        ImageLoader wide = load(480, 360);
        // 480×360 scaled to a width of 120 is a factor of 1/4, giving 120×90. The split moves from
        // column 240 to 60, so columns 0–59 are red and 60–119 are blue on every row.
        assertEquals(120, wide.image.getWidth());
        assertEquals(90, wide.image.getHeight());
        assertEquals(0xFF0000, rgb(wide, 0, 0));
        assertEquals(0xFF0000, rgb(wide, 59, 89));
        assertEquals(0x0000FF, rgb(wide, 60, 0));
        assertEquals(0x0000FF, rgb(wide, 119, 89));

        ImageLoader small = load(60, 40);
        // 60 is under the 120 limit, so the size stays 60×40 rather than being enlarged. Column 30
        // is the first blue column.
        assertEquals(60, small.image.getWidth());
        assertEquals(40, small.image.getHeight());
        assertEquals(0x0000FF, rgb(small, 30, 39));
    }

    @Test
    public void b_aDamagedOrUnreadableFileEndsTheLoadingWithBack() throws Exception {
        boolean[] closed = new boolean[1];
        ImageLoader damaged = new ImageLoader(null, null, file(new byte[] { 1, 2, 3 }, closed), "file:///c/x.png");
        // Three bytes are not a PNG, so decoding fails on the loader's progress thread. The join
        // waits up to 5 s for that thread to end.
        damaged.progressThread.join(5000);
        assertFalse(damaged.progressThread.isAlive());
        assertTrue(Phone.text(damaged).contains("Unable to load the image."));
        assertTrue(closed[0]);

        closed[0] = false;
        ImageLoader unreadable = new ImageLoader(null, null, file(null, closed), "file:///c/x.png");
        // When fileSize throws, the file is already closed once the constructor returns, so no
        // join is needed here.
        assertTrue(closed[0]);
        assertTrue(Phone.text(unreadable).contains("Unable to load the image."));
        assertEquals("Back", ((Command) unreadable.commands.lastElement()).getLabel());
    }

    /** The list is still empty: Select has no entry to act on and does nothing. */
    @Test
    public void c_selectBeforeTheFirstListingDoesNothing() throws Exception {
        FileBrowser browser = new FileBrowser(null);
        ScreenBase list = (ScreenBase) browser.getDisplayable();
        for (Object command : list.commands) {
            if (((Command) command).getLabel().equals("Select")) {
                // There is no assertion: the test passes as long as Select on the empty list
                // throws nothing.
                browser.commandAction((Command) command, list);
            }
        }
    }
}
