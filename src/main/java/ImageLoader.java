/*
 * Shows an animated progress screen while a background thread decodes a local image file into a
 * reduced pixel buffer, then shows the result with OK and Back commands. The constructor opens the
 * file and starts two threads. loadThread runs run, which passes this object to the decoder as the
 * ImageSink. progressThread redraws the progress until the volatile done flag is set.
 * setSourceSize fixes the target size and allocates pixels, setPixel fills that buffer, and run
 * turns it into an Image; OK and Back then hand the outcome on through AppController events.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

public class ImageLoader extends BaseForm implements Runnable, ImageSink,
        CommandListener {

    private ImageField imageItem = new ImageField("", null, Item.LAYOUT_LEFT, "");

    private StatusLabel statusLabel = new StatusLabel("",
            "");

    private ImageField progressItem = new ImageField("", null, Item.LAYOUT_CENTER,
            "");

    //	The thread which reads the image file and decodes it //
    public Thread loadThread;

    //	The thread which refreshes the step counter //
    public Thread progressThread;

    //	The image object //
    public Image image;

    //	The size of the image's pixel board //
    public int width, height;
    //	The original size of the image //
    public int sourceWidth, sourceHeight;

    //	A pixel board representing the image //
    public int[] pixels;

    // File connection for local files
    public FileConnection fileConnection;

    public InputStream inputStream;

    private ResponseListener consumer;
    private Producer producer;
    private Command okCommand = new Command("OK", Command.OK, 0);
    private Command backCommand = new Command("Back", Command.BACK, 1);

    /**
     * Holds the animation frame shown next; only the progress thread reads and changes it, through
     * the static accessors.
     */
    private int frameIndex = 0;

    //	A decoder for JPEG files //
    public ImageDecoder decoder = null;

    //	Down scaling while decoding //
    public int scale = 1;

    //	Raw image data, passed on when set //
    public byte[] imageData;
    public String imageName = null;
    public int fileSize = -1;

    /**
     * Volatile so the progress thread's loop sees the value that run sets from the load thread.
     */
    public volatile boolean done = false;

    private void addOkCommand() {
        addCommand(okCommand);
    }

    // The ImageSink interface methods

    public void setSourceSize(int width, int height) {

        try {

            // Width never grows: a source narrower than the preset 120 pixels keeps its own width,
            // giving scale 1000 and no reduction.
            if (width < getImageWidth())
                setWidth(width);

            sourceWidth = width;
            sourceHeight = height;

            System.gc();

            // scale is the target-to-source ratio in thousandths. Example: a 640x480 source with
            // width 120 gives scale 120000/640 = 187 and height 187*480/1000 = 89, so pixels holds
            // 120*89 = 10680 entries. A zero source width throws ArithmeticException, which the
            // catch prints, leaving pixels unallocated.
            scale = getImageWidth() * 1000 / sourceWidth;

            this.height = scale * height / 1000;

            pixels = new int[getImageWidth() * getImageHeight()];

        } catch (RuntimeException rex) {
            rex.printStackTrace();
        }
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Maps a source pixel to the target by the same ratio, so several source pixels land on one
     * target slot and the last one written wins. setSourceSize must have allocated pixels first.
     * Example at scale 187: source (639,479) gives x 119, and y 89 is clamped to 88, the last row.
     */
    public void setPixel(int x, int y, int pixel) {
        int newX = scale * x / 1000;
        if (newX >= getImageWidth()) newX = getImageWidth() - 1;

        int newY = scale * y / 1000;
        if (newY >= getImageHeight()) newY = getImageHeight() - 1;

        pixels[newX + newY * getImageWidth()] = pixel;
    }

    //	Constructor //

    public ImageLoader(ResponseListener consumer, Producer producer,
                       FileConnection fileConnection, String imageName) {

        // Set the title in the parent class.
        super("MobiK", Resources.FORM_STYLE);

        // Set up the layout.
        addItem(statusLabel, Resources.LABEL_LAYOUT);

        addItem(progressItem, Resources.ITEM_LAYOUT);

        try {

            this.consumer = consumer;
            this.producer = producer;

            this.imageName = imageName;

            // If this throws, no thread starts; the catch below closes the file and offers Back.
            fileSize = (int) fileConnection.fileSize();

            addCommand(backCommand);
            setCommandListener(this);

            this.fileConnection = fileConnection;

            inputStream = fileConnection.openInputStream();

            decoder = new ImageDecoder();

            // Set before loadThread starts, because setSourceSize uses this width as the upper
            // bound of the target.
            setWidth(120);

            loadThread = new Thread(this);
            loadThread.start();

            // Every 250 ms this advances the animation frame, wrapping to 0 past the last icon,
            // and shows the decoder's percentage. It loops until run sets done, after decoding
            // ends or fails.
            progressThread = new Thread(new Runnable() {

                public void run() {

                    while (!done) {

                        try {
                            Thread.sleep(250);

                            ImageLoader.getProgressItem(ImageLoader.this).setImage(
                                    Icons.progressBars[ImageLoader
                                            .getFrameIndex(ImageLoader.this)]);
                            ImageLoader.incrementFrameIndex(ImageLoader.this);

                            if (ImageLoader.getFrameIndex(ImageLoader.this) >= Icons.progressBars.length)
                                ImageLoader.setFrameIndex(ImageLoader.this, 0);

                            getStatusLabel(ImageLoader.this)
                                    .setText("Progress: " + decoder.getProgress() + "%");

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });

            progressThread.start();

        } catch (IOException IOe) {
            IOe.printStackTrace();
            // Assigned again here because the try can fail at fileSize, before the field is set,
            // and closeStreams needs it to close the file.
            this.fileConnection = fileConnection;
            closeStreams();
            clear();
            addText("Unable to load the image.", Resources.LABEL_LAYOUT);
            addCommand(backCommand);
            setCommandListener(this);
        }
    }


    public void run() {
        try {
            decoder.decode(inputStream, this);
            inputStream.close();
            closeStreams();

            // Set right after decoding so the progress thread stops before the display is rebuilt.
            done = true;

            // Set up the display.
            image = Image.createImage(getImageWidth(), getImageHeight());

            // The scan length equals the width, matching the row-major layout that setPixel
            // writes.
            image.getGraphics().drawRGB(pixels, 0, getImageWidth(), 0, 0, getImageWidth(),
                    getImageHeight(), false);

            imageItem.setImage(image);

            clear();
            addItem(imageItem, Resources.ITEM_LAYOUT);

            // Dropping the buffer after the copy lets the collection below reclaim it.
            pixels = null;

            addOkCommand();

            System.gc();

        } catch (Exception e) {
            // On failure no OK command is added, so Back, added in the constructor, is the only
            // way out.
            e.printStackTrace();
            closeStreams();
            done = true;
            clear();
            addText("Unable to load the image.", Resources.LABEL_LAYOUT);
        }
    }


    public int getImageHeight() {
        return height;
    }

    public int getImageWidth() {
        return width;
    }


    /**
     * Each close has its own try, so a failing input close still lets the file connection be
     * closed.
     */
    public void closeStreams() {

        if (inputStream != null)
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        if (fileConnection != null)
            try {
                fileConnection.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    public void commandAction(Command c, Displayable d) {

        RequestParams param = new RequestParams();

        if (c == okCommand) {

            param.put("consumer", consumer);
            param.put("producer", producer);
            param.put("img", image);

            if (imageData != null)
                param.put("idata", imageData);

            if (imageName != null) {
                param.put("iname", imageName);
            }

            // fileSize starts at -1, so only a positive size from the connection is passed on.
            if (fileSize > 0)
                param.put("isize", new Integer(fileSize));

            AppController.getInstance().dispatchEvent(param,
                    15);

        }

        if (c == backCommand) {
            // Back closes the file first, since the load thread may still be reading it, then
            // passes only the producer on as event 16.
            closeStreams();
            System.gc();

            param.put("producer", producer);
            AppController.getInstance().dispatchEvent(param,
                    16);

        }
    }

    /**
     * Returns the index from before the increment.
     */
    public static int incrementFrameIndex(ImageLoader loader) {
        return loader.frameIndex++;
    }

    public static int getFrameIndex(ImageLoader loader) {
        return loader.frameIndex;
    }

    public static int setFrameIndex(ImageLoader loader, int index) {
        return loader.frameIndex = index;
    }

    public static ImageField getProgressItem(ImageLoader loader) {
        return loader.progressItem;
    }

    public static StatusLabel getStatusLabel(ImageLoader loader) {
        return loader.statusLabel;
    }

}
