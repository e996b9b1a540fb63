/*
 * Shows a one-message dialog whose commands depend on dialogType: 0 gets OK, 1 and 2 get Yes and
 * No, and any other type gets no command. The screen is its own command listener and turns each
 * choice into an AppController event, passing the url and optional parent Displayable through
 * RequestParams.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class DialogScreen extends BaseForm implements CommandListener {
	private StatusLabel messageItem = new StatusLabel("", "");
    private int dialogType = -1;

	private Command noCommand = new Command("No", Command.BACK, 10);
	private Command yesCommand = new Command("Yes", Command.SCREEN, 0);
	private Command okCommand = new Command("OK", Command.SCREEN, 0);
	private String url = null;
	public Displayable parent;

    public DialogScreen(int dialogType, String message, String url) {
      super("MobiK", Resources.USE_DARK_FONTS);

      this.dialogType = dialogType;
      this.url = url;
      messageItem.setText(message);
      addItem(messageItem, Resources.MESSAGE_ITEM_STYLE);

      if(dialogType==0) {
        addCommand(okCommand);
      }

      else if(dialogType==1
              || dialogType==2) {
        addCommand(yesCommand);
        addCommand(noCommand);
      }


      setCommandListener(this);
    }

    /**
     * Works like the other constructor but also records the Displayable to return to, which
     * changes which events commandAction dispatches.
     */
    public DialogScreen(int dialogType, Displayable parent, String message, String url) {
      super("MobiK", Resources.USE_DARK_FONTS);

      this.dialogType = dialogType;
      this.parent = parent;
      this.url = url;
      messageItem.setText(message);
      addItem(messageItem, Resources.MESSAGE_ITEM_STYLE);

      if(dialogType==0) {
        addCommand(okCommand);
      }

      else if(dialogType==1
              || dialogType==2) {
        addCommand(yesCommand);
        addCommand(noCommand);
      }


      setCommandListener(this);
    }

   public void commandAction(Command c, Displayable d)
   {
       // OK and No share one path: with a parent they dispatch event 3 carrying it, and without
       // one they dispatch event 5 with no params.
       if(c==okCommand || c==noCommand) {
        if (this.parent != null) {
            RequestParams params = new RequestParams();
            params.put("parent", this.parent);
            AppController.getInstance().dispatchEvent(params,3);
        }
        else {
            AppController.getInstance().dispatchEvent(null,5);
        }
      }
      if(c==yesCommand) {
        RequestParams params = new RequestParams();
        params.put("url",url);
        if (this.parent != null) {
          params.put("parent", this.parent);
        }

        // Yes dispatches event 7 for type 1 and event 9 for type 2, both carrying the url and any
        // parent; type 0 never adds Yes, so this branch cannot fire for it.
        if(dialogType==1) {
          AppController.getInstance().dispatchEvent(params,7);
        }
        if(dialogType==2) {
          AppController.getInstance().dispatchEvent(params,9);
        }

      }
   }
}
