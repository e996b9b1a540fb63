import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class FileBrowser implements Producer, CommandListener {
    private Command selectCommand = new Command("Select", Command.SCREEN, 0);
    private Command backCommand = new Command("Back", Command.BACK, 1);
    /**
     * Shown list. populate builds its item i from element i of entries.
     */
    private ChoiceList list = null;
    private Producer self = this;
    /**
     * Names ending in this "/" are treated as folders, and currentPath keeps ending with it after
     * every navigation step.
     */
    private static String ROOT_PATH = "" + '/';
    private static String PARENT_DIR = "..";
    private String currentPath = ROOT_PATH;
    /**
     * Raw entry names in display order. folderCount counts the leading folder entries, including
     * ".." when it is present.
     */
    private Vector entries = new Vector();
    private int itemCount = 0;
    private int folderCount = 0;
    private boolean leaving = false;
    /**
     * Set to 0 in the constructor. The value 3 makes populate skip files so that only folders are
     * listed.
     */
    private int filterMode;
    private Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private int scrollPos = 0;
    private int savedPos = 0;
    private int initialPos = 0;
    private Thread loadThread = null;
    private boolean unused = false;
    private Image previewImage = null;
    public FileLoader fileLoader = null;
    private ResponseListener parent;
    public boolean ready = false;
    /**
     * True from the moment a load starts until populate or resetLoading clears it.
     */
    public boolean loading = false;
    public int selection = 0;

    public FileBrowser(ResponseListener responseListener) {
        this.list = new ChoiceList("Browse Images", Choice.IMPLICIT, Resources.fileListStyle);
        this.parent = responseListener;
        this.filterMode = 0;
        this.fileLoader = new FileLoader(this);
        this.list.addCommand(this.selectCommand);
        this.list.setSelectCommand(this.selectCommand);
        this.list.addCommand(this.backCommand);
        this.list.setCommandListener(this);
        initUi();
        // The first load, of the root path, runs off the calling thread. getCurrentPath is read
        // when run() starts, not when the thread is created.
        new Thread(new Runnable() {
            private final FileBrowser browser;

            {
                this.browser = FileBrowser.this;
            }

            public void run() {
                this.browser.fileLoader.load(FileBrowser.getCurrentPath(this.browser));
            }
        }).start();
    }

    /**
     * Rebuilds entries and the list from an enumeration of names; atRoot suppresses the ".."
     * entry. A null enumeration returns at once and leaves the old list and the loading flag
     * untouched. Example, not at root, with names a.jpg, pics/, b.png, docs/: entries become ..,
     * pics/, docs/, a.jpg, b.png, and folderCount is 3.
     */
    public void populate(Enumeration enumeration, boolean atRoot) {
        if (enumeration == null) {
            return;
        }
        this.entries.removeAllElements();
        this.list.clearItems();
        this.folderCount = 0;
        this.scrollPos = 0;
        this.savedPos = this.initialPos;
        if (!atRoot) {
            this.entries.addElement(PARENT_DIR);
            this.folderCount++;
        }
        // folders are kept ahead of files
        while (enumeration.hasMoreElements()) {
            String path = (String) enumeration.nextElement();
            if (path.endsWith(ROOT_PATH)) {
                // Inserting at folderCount keeps folders in arrival order, after ".." and ahead of
                // all files.
                this.entries.insertElementAt(path, this.folderCount);
                this.folderCount++;
            } else if (this.filterMode != 3) {
                this.entries.addElement(path);
            }
        }
        for (int i = 0; i < this.entries.size(); i++) {
            String name = (String) this.entries.elementAt(i);
            if (i < this.folderCount) {
                if (PARENT_DIR.equals(name)) {
                    // ".." gets the root icon. The displayed text gains two leading spaces, but
                    // entries keeps the raw name.
                    this.list.appendItem(new StringBuffer().append("  ").append(name).toString(), Icons.rootIcon, Resources.fileItemStyle);
                } else {
                    this.list.appendItem(new StringBuffer().append("  ").append(name).toString(), Icons.folderIcon, Resources.fileItemStyle);
                }
            } else {
                Image imageIcon = Icons.whiteIcon;
                // The extension test ignores case. Names that end in neither jpg nor png keep the
                // white icon.
                if (name.toLowerCase().endsWith("jpg")) {
                    imageIcon = Icons.jpgIcon;
                }
                if (name.toLowerCase().endsWith("png")) {
                    imageIcon = Icons.pngIcon;
                }
                this.list.appendItem(new StringBuffer().append("  ").append((String) this.entries.elementAt(i)).toString(), imageIcon, Resources.fileItemStyle);
            }
        }
        this.itemCount = this.entries.size();
        this.loading = false;
    }

    /**
     * Moves currentPath to the parent or to the selected folder, then reloads on a new thread.
     * commandAction calls this only for indices below folderCount.
     */
    private void openSelected() {
        this.loading = true;
        String selected = (String) this.entries.elementAt(this.list.getSelectedIndex());
        if (selected.equals(PARENT_DIR)) {
            // Searching from length-2 skips the trailing slash. For "/a/b/" the search starts at 3
            // and finds 2, giving "/a/". For "/" the search starts at -1, finds nothing and falls
            // back to the root.
            int slashIndex = this.currentPath.lastIndexOf('/', this.currentPath.length() - 2);
            if (slashIndex != -1) {
                this.currentPath = this.currentPath.substring(0, slashIndex + 1);
            } else {
                this.currentPath = ROOT_PATH;
            }
            new Thread(new Runnable() {
                private final FileBrowser browser;

                {
                    this.browser = FileBrowser.this;
                }

                public void run() {
                    this.browser.fileLoader.load(FileBrowser.getCurrentPath(this.browser));
                }
            }).start();
        } else if (this.list.getSelectedIndex() < this.folderCount) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(this.currentPath);
            // Folder names end in "/", so the new path keeps its trailing slash: "/a/" plus
            // "pics/" gives "/a/pics/".
            this.currentPath = stringBuffer.append(selected).toString();
            new Thread(new Runnable() {
                private final FileBrowser browser;

                {
                    this.browser = FileBrowser.this;
                }

                public void run() {
                    this.browser.fileLoader.load(FileBrowser.getCurrentPath(this.browser));
                }
            }).start();
        }
    }

    private void loadSelectedImage() {
        this.loading = true;
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("file://");
        stringBuffer.append(this.currentPath);
        String path = stringBuffer.append((String) this.entries.elementAt(this.list.getSelectedIndex())).toString();
        new Thread(new Runnable() {
            private final String imagePath;
            private final FileBrowser browser;

            {
                this.browser = FileBrowser.this;
                this.imagePath = path;
            }

            public void run() {
                this.browser.fileLoader.load(this.imagePath, FileBrowser.getParent(this.browser), FileBrowser.getListener(this.browser));
            }
        }).start();
    }

    private void initUi() {
    }

    public void onShow() {
    }

    public void onPause() {
    }

    /**
     * Select on a folder entry, including "..", navigates, and select on a file loads the image.
     * Back marks the browser as leaving and dispatches event 3 carrying the parent listener.
     */
    public void commandAction(Command command, Displayable displayable) {
        // An empty list selects nothing.
        if (command == this.selectCommand && this.list.getSelectedIndex() >= 0) {
            if (this.list.getSelectedIndex() < this.folderCount) {
                openSelected();
            } else {
                loadSelectedImage();
            }
        }
        if (command == this.backCommand) {
            this.leaving = true;
            RequestParams requestParams = new RequestParams();
            requestParams.put("parent", this.parent);
            AppController.getInstance().dispatchEvent(requestParams, 3);
        }
    }

    public void resetLoading() {
        this.loading = false;
    }

    public Displayable getDisplayable() {
        return this.list;
    }

    /**
     * Static accessors used by the loader threads. They return the field's value at the moment of
     * the call.
     */
    public static String getCurrentPath(FileBrowser browser) {
        return browser.currentPath;
    }

    public static ResponseListener getParent(FileBrowser browser) {
        return browser.parent;
    }

    public static Producer getListener(FileBrowser browser) {
        return browser.self;
    }
}
