/*
 * Implements a full-screen form on a Canvas. Items are stacked vertically with their style margins
 * and scrolled so the focused item stays in view, framed by a title bar and a soft-key bar. Each
 * paint recomputes the layout from a snapshot of the items, resolves the focus to a focusable item
 * and clamps the scroll. Key handling either drives the open command menu or routes keys
 * elsewhere: soft keys to commands, UP and DOWN to focus movement and FIRE to the focused item.
 * Afterwards it asks ScreenManager to redraw. While the screen is shown, a 200 ms timer polls the
 * items and repaints when any of them reports a change.
 */
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A screen that ScreenManager draws: the title, the items with the focused one marked, and a
 * soft-key bar. The left soft key opens a menu of the commands (or fires the only one), the right
 * soft key fires the Back, Cancel or Exit command; UP and DOWN move the focus and FIRE acts on
 * the focused item. With no items added, content fills the screen.
 */
public class ScreenBase extends Canvas implements ScreenEventHandler {
    /**
     * keyPressed tests these raw codes before any game-action mapping and treats them as no
     * action.
     */
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    private static final int BAR_COLOR = 0x1F3F7F;

    /**
     * Shown alone only while items is empty.
     */
    public FormItem content;
    AttributeSet style;
    Vector items = new Vector();
    Vector commands = new Vector();
    CommandListener listener;
    MessageCallback callback;
    /**
     * May point at an item that is no longer shown or not focusable; indexOfFocus replaces it with
     * the first focusable item.
     */
    FormItem focus;
    /**
     * One-shot flag: the next paint scrolls the focus into view and clears the flag.
     */
    boolean revealFocus;

    private String title;
    /**
     * Pixel offset of the item area; paint keeps it between 0 and the content height minus the
     * view height.
     */
    private int scrollY;
    private boolean menuShown;
    private int menuIndex;
    private Timer timer;

    public ScreenBase() {
    }

    public ScreenBase(String title, AttributeSet style, boolean createDefaultContainer) {
        this.title = title;
        this.style = style;
    }

    /**
     * The screen is set before the item is added, so the item can reach this screen; each add
     * triggers a refresh.
     */
    public void addItem(FormItem item) {
        item.screen = this;
        items.addElement(item);
        ScreenManager.refresh(this);
    }

    public void removeItem(FormItem item) {
        items.removeElement(item);
        ScreenManager.refresh(this);
    }

    /** Commands are kept in priority order, each once. */
    public void addCommand(Command command) {
        // Duplicates are ignored, and equal priorities keep their insertion order because the scan
        // passes every command with priority <= the new one: priorities 0, 1, 1 plus a new 1 give
        // 0, 1, 1, new.
        if (commands.contains(command)) {
            return;
        }
        int i = 0;
        while (i < commands.size() && ((Command) commands.elementAt(i)).getPriority() <= command.getPriority()) {
            i++;
        }
        commands.insertElementAt(command, i);
        ScreenManager.refresh(this);
    }

    public void removeCommand(Command command) {
        commands.removeElement(command);
        ScreenManager.refresh(this);
    }

    public void setCommandListener(CommandListener listener) {
        this.listener = listener;
    }

    void fire(Command command) {
        // The menu closes before the listener runs, so a listener that shows another screen leaves
        // no menu open here.
        menuShown = false;
        if (listener != null) {
            listener.commandAction(command, this);
        }
    }

    /** Runs while the screen is shown; true when it needs a repaint. */
    public boolean tick() {
        boolean repaint = false;
        Vector shown = shownItems();
        for (int i = 0; i < shown.size(); i++) {
            // Every shown item is polled, not just those before the first change, because |=
            // evaluates both sides.
            repaint |= ((FormItem) shown.elementAt(i)).poll();
        }
        return repaint;
    }

    public void applyAttributes(AttributeSet attributes) {
        style = attributes;
    }

    /** A copy of the items shown, so other threads may change the screen meanwhile. */
    private Vector shownItems() {
        Vector shown = new Vector();
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                shown.addElement(items.elementAt(i));
            }
        }
        if (shown.isEmpty() && content != null) {
            // Content never goes through addItem, so its screen is set here on each call.
            content.screen = this;
            shown.addElement(content);
        }
        return shown;
    }

    private Command backCommand() {
        for (int i = 0; i < commands.size(); i++) {
            int type = ((Command) commands.elementAt(i)).getCommandType();
            if (type == Command.BACK || type == Command.CANCEL || type == Command.EXIT || type == Command.STOP) {
                return (Command) commands.elementAt(i);
            }
        }
        return null;
    }

    private int screenWidth() {
        return ScreenManager.instance != null ? ScreenManager.instance.getWidth() : getWidth();
    }

    private int screenHeight() {
        return ScreenManager.instance != null ? ScreenManager.instance.getHeight() : getHeight();
    }

    private int barHeight() {
        // Both bars are one default-font line plus 2 pixels of padding above and below; a 16-pixel
        // font gives 20-pixel bars.
        return Font.getDefaultFont().getHeight() + 4;
    }

    private int viewTop() {
        return title == null ? 0 : barHeight();
    }

    private int viewHeight() {
        // With a 320-pixel screen, a title and 20-pixel bars, 280 pixels remain for the items.
        return screenHeight() - viewTop() - barHeight();
    }

    /** Sets each item's size; returns the items' tops, their heights and the height of them all. */
    private synchronized int[][] layout(Vector shown) {
        int width = screenWidth();
        int[] tops = new int[shown.size()];
        int[] heights = new int[shown.size()];
        // Items start 2 pixels down, and each is followed by its bottom margin and a 1-pixel gap.
        // Two unstyled items of heights 10 and 12 get tops 2 and 13, and a total height of 26.
        int y = 2;
        for (int i = 0; i < shown.size(); i++) {
            FormItem item = (FormItem) shown.elementAt(i);
            AttributeSet itemStyle = item.style;
            int side = itemStyle == null ? 0 : itemStyle.marginLeft + itemStyle.marginRight;
            // The width removes both side margins and 6 more pixels, matching paint: a 2-pixel
            // inset on each side plus the 1 pixel on each side given to item.paint.
            item.layoutContent(width - side - 6, viewHeight());
            item.layoutValid = true;
            tops[i] = y + (itemStyle == null ? 0 : itemStyle.marginTop);
            // The taller of the two heights is used, so content taller than the item height still
            // gets room.
            heights[i] = Math.max(item.itemHeight, item.contentHeight);
            y = tops[i] + heights[i] + (itemStyle == null ? 0 : itemStyle.marginBottom) + 1;
        }
        return new int[][] { tops, heights, { y } };
    }

    private int indexOfFocus(Vector shown) {
        int index = shown.indexOf(focus);
        // The kept focus survives only if it is still shown and focusable; otherwise the first
        // focusable item takes it, and -1 means there is none.
        if (index >= 0 && focus.isFocusable()) {
            return index;
        }
        for (int i = 0; i < shown.size(); i++) {
            if (((FormItem) shown.elementAt(i)).isFocusable()) {
                focus = (FormItem) shown.elementAt(i);
                return i;
            }
        }
        return -1;
    }

    private void reveal(int[][] geometry, int index) {
        if (index < 0) {
            return;
        }
        // The span covers the focus area plus 1 pixel above and below for the highlight frame.
        // Bottom is checked first, so when the span is taller than the view, its top wins.
        int top = geometry[0][index] + focus.focusTop() - 1;
        int bottom = top + focus.focusHeight() + 2;
        if (bottom - scrollY > viewHeight()) {
            scrollY = bottom - viewHeight();
        }
        if (top < scrollY) {
            scrollY = Math.max(0, top);
        }
    }

    public void paint(Graphics g) {
        int width = screenWidth();
        int height = screenHeight();
        Font font = Font.getDefaultFont();
        g.setClip(0, 0, width, height);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        int top = viewTop();
        int view = viewHeight();
        if (style != null && style.painter != null) {
            style.painter.paint(0, top, width, view, g);
        }
        Vector shown = shownItems();
        int[][] geometry = layout(shown);
        int[] tops = geometry[0];
        int[] heights = geometry[1];
        int focused = indexOfFocus(shown);
        if (revealFocus) {
            revealFocus = false;
            reveal(geometry, focused);
        }
        // Clamped after reveal, with max applied last, so content shorter than the view gives 0:
        // content 100 and view 280 give min(scrollY, -180), then 0.
        scrollY = Math.max(0, Math.min(scrollY, geometry[2][0] - view));
        g.setClip(0, top, width, view);
        for (int i = 0; i < shown.size(); i++) {
            FormItem item = (FormItem) shown.elementAt(i);
            AttributeSet itemStyle = item.style;
            int left = (itemStyle == null ? 0 : itemStyle.marginLeft) + 2;
            int right = width - (itemStyle == null ? 0 : itemStyle.marginRight) - 2;
            int y = top + tops[i] - scrollY;
            // Items wholly above or below the view are skipped; the clip trims the partly visible
            // ones.
            if (y > top + view || y + heights[i] < top) {
                continue;
            }
            // Background, border, item and focus frame are drawn in that order, each over the
            // last; the border sits one pixel further out than the background.
            if (itemStyle != null && itemStyle.painter != null) {
                itemStyle.painter.paint(left - 1, y - 1, right - left + 2, heights[i] + 2, g);
            }
            if (itemStyle != null && itemStyle.border != null) {
                itemStyle.border.paint(left - 2, y - 2, right - left + 3, heights[i] + 3, g);
            }
            item.paint(left + 1, y, left + 1, right - 1, g);
            if (i == focused) {
                g.setColor(0x3366CC);
                g.drawRect(left - 1, y + item.focusTop() - 1, right - left + 1, item.focusHeight() + 1);
            }
        }
        g.setClip(0, 0, width, height);
        g.setFont(font);
        if (title != null) {
            g.setColor(BAR_COLOR);
            g.fillRect(0, 0, width, top);
            g.setColor(0xFFFFFF);
            g.drawString(title, 3, 2, Graphics.TOP | Graphics.LEFT);
        }
        int barTop = height - barHeight();
        g.setColor(BAR_COLOR);
        g.fillRect(0, barTop, width, barHeight());
        g.setColor(0xFFFFFF);
        // The left label is Select inside the menu, the single command's own label when there is
        // one, Options for several, and empty for none.
        String leftLabel = menuShown ? "Select" : commands.size() == 1 ? ((Command) commands.elementAt(0)).getLabel() : commands.size() > 1 ? "Options" : "";
        g.drawString(leftLabel, 3, barTop + 2, Graphics.TOP | Graphics.LEFT);
        Command back = backCommand();
        String rightLabel = menuShown ? "Cancel" : back != null ? back.getLabel() : "";
        g.drawString(rightLabel, width - 3, barTop + 2, Graphics.TOP | Graphics.RIGHT);
        if (menuShown) {
            paintMenu(g, font, barTop);
        }
    }

    private void paintMenu(Graphics g, Font font, int bottom) {
        int row = font.getHeight() + 2;
        // The menu is at least half the screen wide, widens to the longest label plus 10, and sits
        // right above the soft-key bar.
        int menuWidth = screenWidth() / 2;
        for (int i = 0; i < commands.size(); i++) {
            menuWidth = Math.max(menuWidth, font.stringWidth(((Command) commands.elementAt(i)).getLabel()) + 10);
        }
        int y = bottom - commands.size() * row - 2;
        g.setColor(0xF0F0F0);
        g.fillRect(0, y, menuWidth, bottom - y);
        g.setColor(BAR_COLOR);
        g.drawRect(0, y, menuWidth - 1, bottom - y - 1);
        for (int i = 0; i < commands.size(); i++) {
            if (i == menuIndex) {
                g.setColor(0xC8D8F0);
                g.fillRect(1, y + 1 + i * row, menuWidth - 2, row);
            }
            g.setColor(0x000000);
            g.drawString(((Command) commands.elementAt(i)).getLabel(), 4, y + 2 + i * row, Graphics.TOP | Graphics.LEFT);
        }
    }

    private int gameAction(int keyCode) {
        switch (keyCode) {
        // These raw codes map straight to UP, DOWN and FIRE; other codes go through getGameAction,
        // and any exception there counts as no action.
        case -1:
            return UP;
        case -2:
            return DOWN;
        case -5:
            return FIRE;
        default:
            try {
                return getGameAction(keyCode);
            } catch (Exception e) {
                return 0;
            }
        }
    }

    public void keyPressed(int keyCode) {
        // Soft keys never count as game actions, so a soft key can't also move the focus.
        int action = keyCode == SOFT_LEFT || keyCode == SOFT_RIGHT ? 0 : gameAction(keyCode);
        // While the menu is open, every key acts on the menu. UP and DOWN stop at the ends, FIRE
        // or the left soft key fires the highlighted command, and the right soft key closes the
        // menu.
        if (menuShown) {
            if (action == UP && menuIndex > 0) {
                menuIndex--;
            } else if (action == DOWN && menuIndex < commands.size() - 1) {
                menuIndex++;
            } else if (action == FIRE || keyCode == SOFT_LEFT) {
                fire((Command) commands.elementAt(menuIndex));
            } else if (keyCode == SOFT_RIGHT) {
                menuShown = false;
            }
            ScreenManager.refresh(this);
            return;
        }
        if (keyCode == SOFT_LEFT) {
            if (commands.size() == 1) {
                fire((Command) commands.elementAt(0));
            } else if (commands.size() > 1) {
                menuShown = true;
                menuIndex = 0;
            }
        } else if (keyCode == SOFT_RIGHT) {
            // The right soft key does nothing when there is no Back, Cancel, Exit or Stop command.
            Command back = backCommand();
            if (back != null) {
                fire(back);
            }
        } else if (action == UP || action == DOWN) {
            move(action == DOWN);
        } else if (action == FIRE) {
            Vector shown = shownItems();
            // Items are laid out first so the focus resolves against current sizes before it
            // fires.
            layout(shown);
            if (indexOfFocus(shown) >= 0) {
                focus.fire();
            }
        }
        ScreenManager.refresh(this);
    }

    /**
     * Moves inside the focused item, else to the next focusable item when it is in view or near,
     * else scrolls.
     */
    private void move(boolean down) {
        Vector shown = shownItems();
        int[][] geometry = layout(shown);
        int[] tops = geometry[0];
        int[] heights = geometry[1];
        int index = indexOfFocus(shown);
        // The focused item may move within itself first; when traverse returns true, that ends the
        // move.
        if (index >= 0 && focus.traverse(down)) {
            reveal(geometry, index);
            return;
        }
        // The scroll step, and the margin for reaching the next item, is two default-font lines.
        int step = Font.getDefaultFont().getHeight() * 2;
        int next = index;
        do {
            next += down ? 1 : -1;
        } while (next >= 0 && next < shown.size() && !((FormItem) shown.elementAt(next)).isFocusable());
        // The next focusable item takes the focus only if it lies within one step of the view: its
        // top within one step below when moving down, or its bottom within one step above when
        // moving up. Otherwise the view scrolls by one step, clamped to the content.
        boolean near = next >= 0 && next < shown.size()
                && (down ? tops[next] - scrollY <= viewHeight() + step : tops[next] + heights[next] >= scrollY - step);
        if (near) {
            focus = (FormItem) shown.elementAt(next);
            reveal(geometry, next);
        } else {
            scrollY = Math.max(0, Math.min(scrollY + (down ? step : -step), geometry[2][0] - viewHeight()));
        }
    }

    /**
     * Only UP and DOWN repeat while held; a held FIRE or soft key acts once.
     */
    public void keyRepeated(int keyCode) {
        int action = gameAction(keyCode);
        if (action == UP || action == DOWN) {
            keyPressed(keyCode);
        }
    }

    public void keyReleased(int keyCode) {
    }

    /** Starts the ticks; they stop by themselves once another screen is shown. */
    public synchronized void showNotify() {
        if (timer == null) {
            timer = new Timer();
            // Ticks start after 200 ms and repeat every 200 ms on the timer's own thread.
            timer.schedule(new TimerTask() {
                public void run() {
                    // The task cancels itself once this screen is no longer ScreenManager's
                    // current screen; shownNow also drops the timer, so a later showNotify starts
                    // a new one.
                    if (!shownNow()) {
                        cancel();
                    } else if (tick()) {
                        ScreenManager.refresh(ScreenBase.this);
                    }
                }
            }, 200, 200);
        }
    }

    private synchronized boolean shownNow() {
        if (ScreenManager.instance != null && ScreenManager.instance.currentScreen == this) {
            return true;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        return false;
    }

    public void hideNotify() {
        // Hiding closes the menu, so the screen reappears without it.
        menuShown = false;
    }

    public void sizeChanged(int w, int h) {
        ScreenManager.refresh(this);
    }
}
