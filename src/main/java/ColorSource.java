/**
 * A colour worked out when it is first painted.
 */
public interface ColorSource {
    int getColor();
}
