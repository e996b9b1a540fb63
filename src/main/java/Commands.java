import javax.microedition.lcdui.Command;

/**
 * Shared command instances. Handlers compare them by reference, so two commands with the same
 * label are still different commands.
 */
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
    public static Command returnCommand;
    public static Command browseImagesCommand;
    public static Command registerCommand;
    public static Command resetPasswordCommand;
    public static Command testConnectionCommand;
    public static Command nextCommand;
    public static Command cancelCommand;
    public static Command termsCommand;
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
    public static Command ADD_MOBILE;
    public static Command ADD_EMAIL;
    
    static {
        // Type 1 is Command.SCREEN and type 2 is Command.BACK. A lower priority number ranks the
        // command ahead in menus.
        Commands.loginCommand = new Command("Login", 1, 0);
        Commands.usersCommand = new Command("Users", 1, 1);
        Commands.exitCommand = new Command("Exit", 2, 10);
        Commands.okCommand = new Command("OK", 1, 0);
        Commands.backCommand = new Command("Back", 2, 9);
        Commands.sendCommand = new Command("Send", 1, 0);
        Commands.resetCommand = new Command("Reset", 1, 1);
        Commands.accountCommand = new Command("Account", 1, 2);
        Commands.sendMessageCommand = new Command("Send message", 1, 0);
        Commands.editCommand = new Command("Edit", 1, 5);
        Commands.transferCreditCommand = new Command("Transfer credit", 1, 3);
        Commands.addFriendCommand = new Command("Add to friend list", 1, 4);
        // Same label and type as backCommand but a separate instance, so a handler that checks
        // only backCommand does not react to it.
        Commands.returnCommand = new Command("Back", 2, 9);
        Commands.browseImagesCommand = new Command("Browse images", 1, 4);
        Commands.registerCommand = new Command("Register", 1, 5);
        Commands.resetPasswordCommand = new Command("Reset password", 1, 6);
        Commands.testConnectionCommand = new Command("Test connection", 1, 7);
        Commands.nextCommand = new Command("Next", 1, 0);
        Commands.cancelCommand = new Command("Cancel", 2, 10);
        Commands.termsCommand = new Command("Terms", 1, 9);
        // This is a different instance from ChoiceList.selectCommand, which has type ITEM and
        // priority 3.
        Commands.selectCommand = new Command("Select", 1, 0);
        Commands.logoutCommand = new Command("Logout", 2, 10);
        Commands.openCommand = new Command("Open", 1, 0);
        Commands.forwardCommand = new Command("Forward", 1, 7);
        Commands.deleteCommand = new Command("Delete", 1, 8);
        Commands.deleteAllCommand = new Command("Delete all", 1, 9);
        Commands.viewThreadCommand = new Command("View thread", 1, 7);
        Commands.replyCommand = new Command("Reply", 1, 6);
        Commands.findCommand = new Command("Find", 1, 0);
        Commands.viewCommand = new Command("View", 1, 0);
        Commands.searchCommand = new Command("Search", 1, 0);
        Commands.firstCommand = new Command("First", 1, 5);
        Commands.nextPageCommand = new Command("Next", 1, 3);
        Commands.previousCommand = new Command("Previous", 1, 4);
        Commands.lastCommand = new Command("Last", 1, 6);
        Commands.zoomImageCommand = new Command("Zoom image", 1, 1);
        Commands.newSearchCommand = new Command("New search", 1, 7);
        Commands.changePasswordCommand = new Command("Change password", 1, 5);
        Commands.appContactsCommand = new Command("Zentra contacts", 1, 5);
        Commands.phoneContactsCommand = new Command("Phone contacts", 1, 6);
        // Identical to phoneContactsCommand except by reference; handlers can tell the two apart.
        Commands.phoneContactsAltCommand = new Command("Phone contacts", 1, 6);
        Commands.submitCommand = new Command("Submit", 1, 0);
        Commands.addToContactsCommand = new Command("Add to contacts", 1, 1);
        Commands.startTest1Command = new Command("Start test 1", 1, 0);
        Commands.startTest2Command = new Command("Start test 2", 1, 0);
        Commands.startTest3Command = new Command("Start test 3", 1, 0);
        Commands.goToCommand = new Command("Go to", 1, 8);
        Commands.saveCommand = new Command("Save", 1, 0);
        Commands.addContactCommand = new Command("Add contact", 1, 0);
        Commands.sortCommand = new Command("Sort", 1, 1);
        Commands.callCommand = new Command("Call", 1, 0);
        Commands.viewFriendsCommand = new Command("View friends", 1, 1);
        // Type 8 is Command.ITEM: the mobile and e-mail fields' commands that open the entry boxes.
        Commands.ADD_MOBILE = new Command("Add number", 8, 1);
        Commands.ADD_EMAIL = new Command("Add e-mail", 8, 1);
    }
}
