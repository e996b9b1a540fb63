import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Lists the phone's folders for a FileBrowser and opens the picked image in an ImageLoader.
 */
public class FileLoader {
    private FileBrowser browser;

    public FileLoader(FileBrowser browser) {
        this.browser = browser;
    }

    /** Lists the roots at "/", else the folder at path (which ends with "/"). */
    public void load(String path) {
        try {
            if ("/".equals(path)) {
                browser.populate(FileSystemRegistry.listRoots(), true);
            } else {
                FileConnection folder = (FileConnection) Connector.open("file://" + path, Connector.READ);
                browser.populate(folder.list(), false);
                folder.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            browser.resetLoading();
        }
    }

    public void load(String fileUrl, ResponseListener consumer, Producer producer) {
        try {
            FileConnection file = (FileConnection) Connector.open(fileUrl, Connector.READ);
            ScreenManager.show(Resources.display, new ImageLoader(consumer, producer, file, fileUrl));
        } catch (Exception e) {
            e.printStackTrace();
            browser.resetLoading();
        }
    }
}
