import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Decodes an image stream with the phone's own decoder and hands every pixel to an ImageSink,
 * row by row.
 */
public class ImageDecoder {
    private int progress;

    public void decode(InputStream in, ImageSink sink) throws Exception {
        progress = 0;
        Image image = Image.createImage(in);
        int width = image.getWidth();
        int height = image.getHeight();
        sink.setSourceSize(width, height);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            image.getRGB(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                sink.setPixel(x, y, row[x]);
            }
            progress = (y + 1) * 100 / height;
        }
    }

    /** Percent of the rows done. */
    public int getProgress() {
        return progress;
    }
}
