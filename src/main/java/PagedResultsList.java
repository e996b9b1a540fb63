/*
 * Shows one page of user search or friend results as a grid of named image cells, followed by a
 * "Showing page N of M" label. The constructor reads the page number, record count and page size
 * from the request's "links" table and derives pageCount; showResults or showFriendResults then
 * fills in the items and adds paging commands. commandAction turns a paging command into a new
 * request that carries the updated page table and the original query data, dispatched as event 909
 * or 928 depending on searchMode. Selecting a user cell dispatches event 213 with that user's
 * name. resultNames holds usernames in item order, so any selected index below its length names a
 * user.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public class PagedResultsList extends ChoiceList implements CommandListener {
    /**
     * Query data from the request, sent back unchanged with each page change.
     */
    private Hashtable pageData = null;
    private String[] resultNames;
    /**
     * Current page, read from the "PN" link value. Paging commands change it before dispatching.
     */
    public int pageNumber = -1;
    public int recordCount = 1;
    /**
     * Records per page, read from the "OFFSET" link value.
     */
    public int pageSize = -1;
    public int pageCount = -1;
    public boolean searchMode;

    /**
     * A null request keeps the defaults, so pageCount stays -1. Otherwise "links" must hold
     * numeric PN, RECORDCOUNT and OFFSET strings, or parseInt throws out of the constructor.
     */
    public PagedResultsList(RequestParams requestParams) {
        super("MobiK", Choice.IMPLICIT, Resources.resultsListStyle);
        if (requestParams != null) {
            this.pageData = (Hashtable) requestParams.get("data");
            Hashtable links = (Hashtable) requestParams.get("links");
            this.pageNumber = Integer.parseInt((String) links.get("PN"));
            System.out.println(this.pageNumber);
            this.recordCount = Integer.parseInt((String) links.get("RECORDCOUNT"));
            System.out.println(this.recordCount);
            this.pageSize = Integer.parseInt((String) links.get("OFFSET"));
            System.out.println(this.pageSize);
            // Ceiling division: 45 records at 20 per page gives 2 + 1 = 3 pages, while 40 records
            // gives exactly 2. An OFFSET of 0 throws ArithmeticException here.
            this.pageCount = (this.recordCount / this.pageSize) + (this.recordCount % this.pageSize > 0 ? 1 : 0);
        }
        setCommandListener(this);
    }

    /**
     * Fills the list from "search_results", a Vector of Hashtables with USERNAME, SEX and IMAGE.
     * The vector is drained, because each element is removed as it is read.
     */
    public void showResults(RequestParams requestParams) {
        // searchMode set here makes page changes dispatch event 909. showFriendResults clears it,
        // so they dispatch 928.
        this.searchMode = true;
        if (requestParams != null) {
            Vector results = (Vector) requestParams.get("search_results");
            // Sized up front to the result count, one slot per user cell appended below.
            this.resultNames = new String[results.size()];
            int index = 0;
            try {
                // runs until firstElement() throws on the emptied vector
                while (true) {
                    Hashtable result = (Hashtable) results.firstElement();
                    // removeElement drops the first equal element, which is the one just read, so
                    // the vector shrinks by one on each pass.
                    results.removeElement(result);
                    String username = (String) result.get("USERNAME");
                    this.resultNames[index++] = username;
                    String sex = (String) result.get("SEX");
                    // IMAGE holds either raw image bytes or a String. A String means there is no
                    // photo, and SEX picks a placeholder: "1" gets emptyIcon and any other value
                    // gets emptyMailIcon. Bytes that fail to decode leave the cell with no image.
                    Object imageData = result.get("IMAGE");
                    Image image = null;
                    if (!(imageData instanceof String)) {
                        byte[] bytes = (byte[]) imageData;
                        try {
                            image = Image.createImage(bytes, 0, bytes.length);
                        } catch (Exception e) {
                        }
                    } else if (sex.equals("1")) {
                        image = Icons.emptyIcon;
                    } else {
                        image = Icons.emptyMailIcon;
                    }
                    appendItem(username, image, Resources.resultItemStyle);
                    System.gc();
                }
            } catch (Exception e2) {
            }
        }
        // With at least one result, paging commands depend on position: First unless on page 1,
        // Previous above page 1, and Next and Last below pageCount.
        if (this.resultNames != null && this.resultNames.length > 0) {
            if (this.pageNumber != 1) {
                addCommand(Commands.firstCommand);
            }
            if (this.pageNumber > 1) {
                addCommand(Commands.previousCommand);
            }
            if (this.pageNumber < this.pageCount) {
                addCommand(Commands.nextPageCommand);
            }
            if (this.pageNumber < this.pageCount) {
                addCommand(Commands.lastCommand);
            }
            // pad the last grid row with empty cells
            int columns = Integer.parseInt("176") < 176 ? 2 : 3;
            int remainder = this.resultNames.length % columns;
            if (remainder > 0) {
                int blanks = columns - remainder;
                for (int i = 0; i < blanks; i++) {
                    appendItem("", null, Resources.spacerStyle);
                }
            }
            StringBuffer pageLabel = new StringBuffer();
            pageLabel.append("Showing page ");
            pageLabel.append(String.valueOf(this.pageNumber));
            pageLabel.append(" of ");
            pageLabel.append(String.valueOf(this.pageCount));
            // The label comes after the padding, so its index is at or above resultNames.length
            // and the zoom command ignores it.
            appendItem(pageLabel.toString(), null, Resources.pageLabelStyle);
            addCommand(Commands.zoomImageCommand);
            // Selecting any cell fires the zoom command.
            setSelectCommand(Commands.zoomImageCommand);
        } else {
            // An empty page shows a single message, and selecting it starts a new search.
            appendItem("No results", null, Resources.resultItemStyle);
            setSelectCommand(Commands.newSearchCommand);
        }
        addCommand(Commands.newSearchCommand);
        addCommand(Commands.backCommand);
    }

    /**
     * Works like showResults, but names come from FRIEND_USERNAME and searchMode is cleared so
     * that paging dispatches 928. There is no New search command, and on an empty page select goes
     * back.
     */
    public void showFriendResults(RequestParams requestParams) {
        this.searchMode = false;
        if (requestParams != null) {
            Vector results = (Vector) requestParams.get("search_results");
            this.resultNames = new String[results.size()];
            int index = 0;
            try {
                // runs until firstElement() throws on the emptied vector
                while (true) {
                    Hashtable result = (Hashtable) results.firstElement();
                    results.removeElement(result);
                    String username = (String) result.get("FRIEND_USERNAME");
                    this.resultNames[index++] = username;
                    String sex = (String) result.get("SEX");
                    Object imageData = result.get("IMAGE");
                    Image image = null;
                    if (!(imageData instanceof String)) {
                        byte[] bytes = (byte[]) imageData;
                        try {
                            image = Image.createImage(bytes, 0, bytes.length);
                        } catch (Exception e) {
                        }
                    } else if (sex.equals("1")) {
                        image = Icons.emptyIcon;
                    } else {
                        image = Icons.emptyMailIcon;
                    }
                    appendItem(username, image, Resources.resultItemStyle);
                    System.gc();
                }
            } catch (Exception e2) {
            }
        }
        if (this.resultNames == null || this.resultNames.length <= 0) {
            appendItem("No results", null, Resources.resultItemStyle);
            setSelectCommand(Commands.backCommand);
        } else {
            if (this.pageNumber != 1) {
                addCommand(Commands.firstCommand);
            }
            if (this.pageNumber > 1) {
                addCommand(Commands.previousCommand);
            }
            if (this.pageNumber < this.pageCount) {
                addCommand(Commands.nextPageCommand);
            }
            if (this.pageNumber < this.pageCount) {
                addCommand(Commands.lastCommand);
            }
            // pad the last grid row with empty cells
            int columns = Integer.parseInt("176") < 176 ? 2 : 3;
            int remainder = this.resultNames.length % columns;
            if (remainder > 0) {
                int blanks = columns - remainder;
                for (int i = 0; i < blanks; i++) {
                    appendItem("", null, Resources.spacerStyle);
                }
            }
            StringBuffer pageLabel = new StringBuffer();
            pageLabel.append("Showing page ");
            pageLabel.append(String.valueOf(this.pageNumber));
            pageLabel.append(" of ");
            pageLabel.append(String.valueOf(this.pageCount));
            appendItem(pageLabel.toString(), null, Resources.pageLabelStyle);
            addCommand(Commands.zoomImageCommand);
            setSelectCommand(Commands.zoomImageCommand);
        }
        addCommand(Commands.backCommand);
    }

    @Override // javax.microedition.lcdui.CommandListener
    public void commandAction(Command command, Displayable displayable) {
        // Page commands adjust pageNumber first, then send a fresh page table with PN, RECORDCOUNT
        // and OFFSET as strings. Example: on page 2 of 3, Next sets PN to "3".
        if (command == Commands.firstCommand || command == Commands.nextPageCommand || command == Commands.previousCommand || command == Commands.lastCommand) {
            if (command == Commands.firstCommand) {
                this.pageNumber = 1;
            }
            if (command == Commands.nextPageCommand) {
                this.pageNumber++;
            }
            if (command == Commands.previousCommand) {
                this.pageNumber--;
            }
            if (command == Commands.lastCommand) {
                this.pageNumber = this.pageCount;
            }
            Hashtable page = new Hashtable();
            page.put("PN", new StringBuffer().append("").append(this.pageNumber).toString());
            page.put("RECORDCOUNT", new StringBuffer().append("").append(this.recordCount).toString());
            page.put("OFFSET", new StringBuffer().append("").append(this.pageSize).toString());
            RequestParams requestParams = new RequestParams();
            requestParams.put("page", page);
            requestParams.put("data", this.pageData);
            if (this.searchMode) {
                AppController.getInstance().dispatchEvent(requestParams, 909);
            } else {
                AppController.getInstance().dispatchEvent(requestParams, 928);
            }
        }
        // New search dispatches event 403 and Back dispatches event 212, both without parameters.
        if (command == Commands.newSearchCommand) {
            AppController.getInstance().dispatchEvent(null, 403);
        }
        if (command == Commands.backCommand) {
            AppController.getInstance().dispatchEvent(null, 212);
        }
        if (command == Commands.zoomImageCommand) {
            // Spacer and label cells have indices past resultNames.length and do nothing. For a
            // user cell the profile request carries a UserProfile holding just the name, the
            // username itself, and this list as parent.
            int selected = getSelectedIndex();
            if (selected < this.resultNames.length) {
                RequestParams profileParams = new RequestParams();
                UserProfile userProfile = new UserProfile();
                userProfile.setName(this.resultNames[selected]);
                profileParams.put("account", userProfile);
                profileParams.put("username", this.resultNames[selected]);
                profileParams.put("parent", this);
                AppController.getInstance().dispatchEvent(profileParams, 213);
            }
        }
    }
}
