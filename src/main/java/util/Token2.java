package util;

/**
 * A lexical token with its position.
 */
public final class Token2 {
    public int kind;
    public int line;
    public int column;
    public String image;

    @Override
    public final String toString() {
        // Returns the token text alone.
        return image;
    }
}
