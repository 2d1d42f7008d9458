package util;

/**
 * Holds the name of the source file being compiled, for error messages.
 */
public final class SourceInfo
{
    /**
     * Static, so one name is shared by all; the parser reads it for each class, so it must be set
     * before parsing.
     */
    private static String source;

    /**
     * Sets the source file name; the start calls this before lexing.
     */
    public static void setSource(String name)
    {
        source = name;
    }

    public static String getSource()
    {
        return source;
    }
}
