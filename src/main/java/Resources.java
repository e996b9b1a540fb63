/*
 * Holds process-wide UI state in static fields: the Display, a path-keyed image cache and the
 * styles. The ten private base styles are each built once by style(), which varies only the font,
 * margin, background painter and border. The many public names are aliases pointing at those same
 * AttributeSet objects, so aliases of one base style are identical, and any change to that object
 * shows through every alias.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The display, shared images and the one registry of styles. Many style names share one of a few
 * plain styles: screen, heading, text, label, field, invalid field, choice, list item, link and
 * spacer.
 */
public class Resources {
    /** Set by epay.startApp. */
    public static Display display;

    /**
     * An OK-type command, so ScreenBase's right soft key never picks it; it only sorts by its
     * priority 0.
     */
    public static final Command DISMISS_COMMAND = new Command("Dismiss", Command.OK, 0);

    /**
     * Both body fonts use the small system size; only HEADING asks for a medium bold font.
     */
    private static final Font PLAIN = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static final Font BOLD = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    private static final AttributeSet SCREEN = style(PLAIN, 1, null, null);
    private static final AttributeSet HEADING = style(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 2,
            new PolygonFill(0xDDE6F4), null);
    private static final AttributeSet TEXT = style(PLAIN, 1, null, null);
    private static final AttributeSet LABEL = style(BOLD, 1, null, null);
    private static final AttributeSet FIELD = style(PLAIN, 2, null, null);
    /**
     * Invalid fields get the widest margin, 3, together with the only border: a red 2-pixel one.
     */
    private static final AttributeSet INVALID = style(PLAIN, 3, null, new RectBorder(0xCC0000, 2));
    private static final AttributeSet CHOICE = style(PLAIN, 1, null, null);
    private static final AttributeSet ITEM = style(PLAIN, 0, null, null);
    /**
     * Links are the only style with a rounded-rectangle background painter.
     */
    private static final AttributeSet LINK = style(PLAIN, 2, new RoundRectStyle(0xEEEEEE, 6, 6, 0x808080, 1), null);
    private static final AttributeSet SPACER = style(PLAIN, 3, null, null);

    /**
     * The screen-level aliases all share the plain style with margin 1 and no painter or border.
     */
    public static final AttributeSet SCREEN_STYLE = SCREEN;
    public static final AttributeSet screenStyle = SCREEN;
    public static final AttributeSet mainFormStyle = SCREEN;
    public static final AttributeSet subFormStyle = SCREEN;
    public static final AttributeSet FORM_STYLE = SCREEN;
    public static final AttributeSet formStyle = SCREEN;
    public static final AttributeSet MESSAGE_FORM_STYLE = SCREEN;
    public static final AttributeSet USE_DARK_FONTS = SCREEN;
    public static final AttributeSet USE_SMALL_FONTS = SCREEN;
    public static final AttributeSet MENU_STYLE = SCREEN;
    public static final AttributeSet resultsListStyle = SCREEN;
    public static final AttributeSet fileListStyle = SCREEN;

    /**
     * Heading aliases share the one style with a medium bold font and a filled background.
     */
    public static final AttributeSet TITLE_STYLE = HEADING;
    public static final AttributeSet titleStyle = HEADING;
    public static final AttributeSet HEADING_STYLE = HEADING;
    public static final AttributeSet headingStyle = HEADING;
    public static final AttributeSet HEADER_STYLE = HEADING;

    public static final AttributeSet TEXT_STYLE = TEXT;
    public static final AttributeSet textStyle = TEXT;
    public static final AttributeSet bodyStyle = TEXT;
    public static final AttributeSet MESSAGE_ITEM_STYLE = TEXT;
    public static final AttributeSet HINT_STYLE = TEXT;
    public static final AttributeSet COUNTER_STYLE = TEXT;
    public static final AttributeSet pageLabelStyle = TEXT;
    public static final AttributeSet LABEL_LAYOUT = TEXT;

    /**
     * Label aliases differ from TEXT only by the bold font.
     */
    public static final AttributeSet LABEL_STYLE = LABEL;
    public static final AttributeSet labelStyle = LABEL;
    public static final AttributeSet FIELD_LABEL_STYLE = LABEL;

    public static final AttributeSet FIELD_STYLE = FIELD;
    public static final AttributeSet fieldStyle = FIELD;
    public static final AttributeSet VALID_FIELD_STYLE = FIELD;
    public static final AttributeSet VALID_INPUT_STYLE = FIELD;
    public static final AttributeSet INPUT_STYLE = FIELD;
    public static final AttributeSet TEXT_FIELD_STYLE = FIELD;
    public static final AttributeSet TEXT_AREA_STYLE = FIELD;
    public static final AttributeSet NOTES_STYLE = FIELD;
    public static final AttributeSet POPUP_STYLE = FIELD;

    public static final AttributeSet invalidFieldStyle = INVALID;
    public static final AttributeSet INVALID_FIELD_STYLE = INVALID;
    public static final AttributeSet INVALID_INPUT_STYLE = INVALID;
    public static final AttributeSet INVALID_CHOICE_STYLE = INVALID;
    public static final AttributeSet FIELD_ERROR_STYLE = INVALID;
    public static final AttributeSet FIELD_STYLE_ALT = INVALID;
    public static final AttributeSet INPUT_ERROR_STYLE = INVALID;
    public static final AttributeSet TEXT_FIELD_ERROR_STYLE = INVALID;
    public static final AttributeSet POPUP_ERROR_STYLE = INVALID;
    public static final AttributeSet CHOICE_ERROR_STYLE = INVALID;

    public static final AttributeSet CHOICE_STYLE = CHOICE;
    public static final AttributeSet choiceStyle = CHOICE;
    public static final AttributeSet checkboxStyle = CHOICE;
    public static final AttributeSet VALID_CHOICE_STYLE = CHOICE;
    public static final AttributeSet OPTION_ITEM_STYLE = CHOICE;
    public static final AttributeSet optionStyle = CHOICE;

    public static final AttributeSet ITEM_STYLE = ITEM;
    public static final AttributeSet itemStyle = ITEM;
    public static final AttributeSet LIST_ITEM_STYLE = ITEM;
    public static final AttributeSet listItemStyle = ITEM;
    public static final AttributeSet resultItemStyle = ITEM;
    public static final AttributeSet fileItemStyle = ITEM;
    public static final AttributeSet ITEM_LAYOUT = ITEM;
    public static final AttributeSet IMAGE_STYLE = ITEM;
    public static final AttributeSet imageStyle = ITEM;
    public static final AttributeSet IMAGE_ITEM_STYLE = ITEM;

    public static final AttributeSet LINK_STYLE = LINK;
    public static final AttributeSet buttonStyle = LINK;

    /**
     * Spacer aliases carry no painter or border; they add only their margin of 3.
     */
    public static final AttributeSet SPACER_STYLE = SPACER;
    public static final AttributeSet spacerStyle = SPACER;
    public static final AttributeSet titleSpacerStyle = SPACER;

    /**
     * Cache keyed by jar path; nothing removes entries, so a cached image lives as long as the
     * class.
     */
    private static Hashtable images = new Hashtable();

    /**
     * The margin value fills four argument positions; every other argument, apart from font,
     * painter and border, is the same for all styles.
     */
    private static AttributeSet style(Font font, int margin, CanvasElement painter, Border border) {
        return new AttributeSet(0, 0, 0, 0, 0, margin, margin, margin, margin, 2, 0, 0, null, font, painter, border, null, null);
    }

    /**
     * Loads an image from the jar; with cache, each path is loaded once.
     */
    public static Image loadImage(String path, Object owner, boolean cache) throws IOException {
        // The cache is consulted even when cache is false, so a path cached earlier comes back
        // without a reload; paths never cached load a new Image on each call.
        Image image = (Image) images.get(path);
        if (image == null) {
            // Image.createImage(String) reads a resource from the jar and throws IOException when
            // the resource is missing or can't be decoded.
            image = Image.createImage(path);
            if (cache) {
                images.put(path, image);
            }
        }
        return image;
    }
}
