/*
 * Shows one image with OK and Back commands and forwards the user's choice to AppController as an
 * event. OK dispatches event 15 with the consumer, the producer, the displayed image and the raw
 * bytes when present; Back dispatches event 16 with only the producer.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

public class ImageViewerScreen extends BaseForm implements CommandListener
{
  private ImageField imageItem = new ImageField("", null, Item.LAYOUT_LEFT, "");
  private StatusLabel captionItem = new StatusLabel("", "");

  /**
   * Raw bytes kept beside the decoded image; null is allowed, and then the "idata" entry is left
   * out.
   */
  public byte[] imageData = null;
  private Command okCommand = new Command("OK", Command.SCREEN, 0);
  private Command backCommand = new Command("Back", Command.BACK, 1);

  private ResponseListener consumer;
  private Producer producer;

  public boolean closed = false;

  public ImageViewerScreen(ResponseListener consumer, Producer producer, Image image, byte[] imageData)
  {
    super("Image viewer", Resources.USE_SMALL_FONTS);

    this.consumer = consumer;
    this.producer = producer;

    addCommand(backCommand);
    imageItem.setImage(image);
    addItem(imageItem, Resources.IMAGE_ITEM_STYLE);

    addCommand(okCommand);

    this.imageData = imageData;

    setCommandListener( this );
  }


  public void commandAction(Command c, Displayable d) {
    RequestParams params = new RequestParams();
    if(c==okCommand) {
      params.put("consumer", this.consumer);
      params.put("producer", this.producer);
      params.put("img", this.imageItem.getImage());
      if (this.imageData != null)
        params.put("idata", this.imageData);
      AppController.getInstance().dispatchEvent(params, 15);
    }

    if(c==backCommand) {
      // Back asks the VM for a collection before dispatching; System.gc is only a hint.
      System.gc();
      params.put("producer", this.producer);
      AppController.getInstance().dispatchEvent(params, 16);
    }
  }
}
