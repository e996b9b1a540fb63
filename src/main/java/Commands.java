/*
 * A table of shared Command objects, built once in the static initializer and used by screens that
 * tell commands apart by reference (==), not by label. Several commands therefore share a label
 * yet stay separate objects: two "Back", two "Next" and two "Phone contacts". BACK marks commands
 * that leave a screen, ITEM marks commands tied to a focused field, and the rest are SCREEN.
 */
import javax.microedition.lcdui.Command;

public class Commands
{
    public static Command loginCommand;
    public static Command usersCommand;
    public static Command exitCommand;
    public static Command okCommand;
    public static Command backCommand;
    public static Command sendCommand;
    public static Command resetCommand;
    public static Command accountCommand;
    public static Command sendMessageCommand;
    public static Command editCommand;
    public static Command transferCreditCommand;
    public static Command addFriendCommand;
    /**
     * Same label, type and priority as backCommand but a separate object, so a listener can tell
     * which one was chosen.
     */
    public static Command returnCommand;
    public static Command browseImagesCommand;
    public static Command registerCommand;
    public static Command resetPasswordCommand;
    public static Command testConnectionCommand;
    /**
     * Labelled "Next" like nextPageCommand, but at priority 0 instead of 3 and as a separate
     * object.
     */
    public static Command nextCommand;
    public static Command cancelCommand;
    public static Command termsCommand;
    /**
     * SCREEN type, unlike the ITEM-type ChoiceList.selectCommand with the same label.
     */
    public static Command selectCommand;
    public static Command logoutCommand;
    public static Command openCommand;
    public static Command forwardCommand;
    public static Command deleteCommand;
    public static Command deleteAllCommand;
    public static Command viewThreadCommand;
    public static Command replyCommand;
    public static Command findCommand;
    public static Command viewCommand;
    public static Command searchCommand;
    public static Command firstCommand;
    public static Command nextPageCommand;
    public static Command previousCommand;
    public static Command lastCommand;
    public static Command zoomImageCommand;
    public static Command newSearchCommand;
    public static Command changePasswordCommand;
    public static Command appContactsCommand;
    public static Command phoneContactsCommand;
    /**
     * Copies the label, type and priority of phoneContactsCommand, yet is matched separately by
     * reference.
     */
    public static Command phoneContactsAltCommand;
    public static Command submitCommand;
    public static Command addToContactsCommand;
    public static Command startTest1Command;
    public static Command startTest2Command;
    public static Command startTest3Command;
    public static Command goToCommand;
    public static Command saveCommand;
    public static Command addContactCommand;
    public static Command sortCommand;
    public static Command callCommand;
    public static Command viewFriendsCommand;
    public static Command addMobileCommand;
    public static Command addEmailCommand;
    
    static {
        // A lower priority number ranks the command ahead in menus.
        Commands.loginCommand = new Command("Login", Command.SCREEN, 0);
        Commands.usersCommand = new Command("Users", Command.SCREEN, 1);
        // Exit at 10 ranks after Back at 9; Cancel and Logout share the BACK type and priority 10
        // with it.
        Commands.exitCommand = new Command("Exit", Command.BACK, 10);
        Commands.okCommand = new Command("OK", Command.SCREEN, 0);
        Commands.backCommand = new Command("Back", Command.BACK, 9);
        Commands.sendCommand = new Command("Send", Command.SCREEN, 0);
        Commands.resetCommand = new Command("Reset", Command.SCREEN, 1);
        Commands.accountCommand = new Command("Account", Command.SCREEN, 2);
        Commands.sendMessageCommand = new Command("Send message", Command.SCREEN, 0);
        Commands.editCommand = new Command("Edit", Command.SCREEN, 5);
        Commands.transferCreditCommand = new Command("Transfer credit", Command.SCREEN, 3);
        Commands.addFriendCommand = new Command("Add to friend list", Command.SCREEN, 4);
        Commands.returnCommand = new Command("Back", Command.BACK, 9);
        Commands.browseImagesCommand = new Command("Browse images", Command.SCREEN, 4);
        // LoginScreen adds Login at 0, Register at 5, Reset password at 6, Test connection at 7
        // and Exit at 10.
        Commands.registerCommand = new Command("Register", Command.SCREEN, 5);
        Commands.resetPasswordCommand = new Command("Reset password", Command.SCREEN, 6);
        Commands.testConnectionCommand = new Command("Test connection", Command.SCREEN, 7);
        Commands.nextCommand = new Command("Next", Command.SCREEN, 0);
        Commands.cancelCommand = new Command("Cancel", Command.BACK, 10);
        Commands.termsCommand = new Command("Terms", Command.SCREEN, 9);
        Commands.selectCommand = new Command("Select", Command.SCREEN, 0);
        Commands.logoutCommand = new Command("Logout", Command.BACK, 10);
        Commands.openCommand = new Command("Open", Command.SCREEN, 0);
        // Forward at 7, Delete at 8 and Delete all at 9 place deletion after forwarding among
        // SCREEN commands.
        Commands.forwardCommand = new Command("Forward", Command.SCREEN, 7);
        Commands.deleteCommand = new Command("Delete", Command.SCREEN, 8);
        Commands.deleteAllCommand = new Command("Delete all", Command.SCREEN, 9);
        Commands.viewThreadCommand = new Command("View thread", Command.SCREEN, 7);
        Commands.replyCommand = new Command("Reply", Command.SCREEN, 6);
        Commands.findCommand = new Command("Find", Command.SCREEN, 0);
        Commands.viewCommand = new Command("View", Command.SCREEN, 0);
        Commands.searchCommand = new Command("Search", Command.SCREEN, 0);
        // Paging commands rank Next page (3), Previous (4), First (5), then Last (6).
        Commands.firstCommand = new Command("First", Command.SCREEN, 5);
        Commands.nextPageCommand = new Command("Next", Command.SCREEN, 3);
        Commands.previousCommand = new Command("Previous", Command.SCREEN, 4);
        Commands.lastCommand = new Command("Last", Command.SCREEN, 6);
        Commands.zoomImageCommand = new Command("Zoom image", Command.SCREEN, 1);
        Commands.newSearchCommand = new Command("New search", Command.SCREEN, 7);
        Commands.changePasswordCommand = new Command("Change password", Command.SCREEN, 5);
        // App contacts and phone contacts sit at priorities 5 and 6.
        Commands.appContactsCommand = new Command("Zentra contacts", Command.SCREEN, 5);
        Commands.phoneContactsCommand = new Command("Phone contacts", Command.SCREEN, 6);
        Commands.phoneContactsAltCommand = new Command("Phone contacts", Command.SCREEN, 6);
        Commands.submitCommand = new Command("Submit", Command.SCREEN, 0);
        Commands.addToContactsCommand = new Command("Add to contacts", Command.SCREEN, 1);
        // The three test commands share priority 0 and differ only in label and identity.
        Commands.startTest1Command = new Command("Start test 1", Command.SCREEN, 0);
        Commands.startTest2Command = new Command("Start test 2", Command.SCREEN, 0);
        Commands.startTest3Command = new Command("Start test 3", Command.SCREEN, 0);
        Commands.goToCommand = new Command("Go to", Command.SCREEN, 8);
        Commands.saveCommand = new Command("Save", Command.SCREEN, 0);
        Commands.addContactCommand = new Command("Add contact", Command.SCREEN, 0);
        Commands.sortCommand = new Command("Sort", Command.SCREEN, 1);
        Commands.callCommand = new Command("Call", Command.SCREEN, 0);
        Commands.viewFriendsCommand = new Command("View friends", Command.SCREEN, 1);
        // The mobile and e-mail fields' commands that open the entry boxes.
        Commands.addMobileCommand = new Command("Add number", Command.ITEM, 1);
        Commands.addEmailCommand = new Command("Add e-mail", Command.ITEM, 1);
    }
}
