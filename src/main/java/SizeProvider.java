/**
 * A size worked out when it is asked for.
 */
public interface SizeProvider {
    int getSize();

    Integer getValue();
}
