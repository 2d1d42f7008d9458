package util;

/**
 * Checked exception for compile failures; hasMessage stays false and no message is ever set here.
 */
public final class CompileException extends Exception
{
    private boolean hasMessage;
    private String lineSeparator = System.getProperty("line.separator", "\n");

    /**
     * Creates a new <tt>CompileException</tt> instance.
     */
    public CompileException()
    {
        hasMessage = false;
    }

    /**
     * Get the message text (without stack backtrace).
     */
    @Override
    public final String getMessage()
    {
        // Returns the superclass message unchanged, which is null when built with the no-argument
        // constructor.
        return super.getMessage();
    }
}
