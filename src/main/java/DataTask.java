/**
 * Work polled while a screen is shown; poll returns true when the screen needs a repaint.
 */
public interface DataTask {
    boolean poll();
}
