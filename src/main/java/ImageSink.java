/**
 * Receives a decoded image's source dimensions and its pixels by coordinate.
 */
public interface ImageSink {

    public void setSourceSize(int sourceWidth, int sourceHeight) throws Exception;

    public void setPixel(int x, int y, int pixel);

}
