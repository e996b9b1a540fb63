import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;

import javax.imageio.ImageIO;
import javax.microedition.io.file.FileConnection;

import org.junit.Test;

/**
 * ImageLoader's scaling: at most 120 pixels wide with the height in proportion, never enlarged,
 * each source pixel in its scaled place.
 */
public class ImageLoaderTest {

    private static ImageLoader load(int width, int height) throws Exception {
        BufferedImage source = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = source.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, width / 2, height);
        g.setColor(Color.BLUE);
        g.fillRect(width / 2, 0, width - width / 2, height);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(source, "png", png);
        byte[] bytes = png.toByteArray();
        FileConnection file = (FileConnection) Proxy.newProxyInstance(FileConnection.class.getClassLoader(),
                new Class[] { FileConnection.class }, (proxy, method, args) -> method.getName().equals("fileSize") ? (Object) (long) bytes.length
                        : method.getName().equals("openInputStream") ? new ByteArrayInputStream(bytes) : null);
        ImageLoader loader = new ImageLoader(null, null, file, "file:///c/x.png");
        for (int i = 0; i < 100 && !loader.done; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        return loader;
    }

    private static int rgb(ImageLoader loader, int x, int y) {
        int[] pixel = new int[1];
        loader.image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }

    @Test
    public void shrinksWideImagesInProportionAndKeepsSmallOnes() throws Exception {
        Phone.start();
        Phone.waitFor(BaseForm.class);

        ImageLoader wide = load(480, 360);
        assertEquals(120, wide.image.getWidth());
        assertEquals(90, wide.image.getHeight());
        assertEquals(0xFF0000, rgb(wide, 0, 0));
        assertEquals(0xFF0000, rgb(wide, 59, 89));
        assertEquals(0x0000FF, rgb(wide, 60, 0));
        assertEquals(0x0000FF, rgb(wide, 119, 89));

        ImageLoader small = load(60, 40);
        assertEquals(60, small.image.getWidth());
        assertEquals(40, small.image.getHeight());
        assertEquals(0x0000FF, rgb(small, 30, 39));
    }
}
