package util;

/**
 * One compile error collected by an <tt>ErrorReporter</tt>.
 */
public final class CompileError
{
    int kind;
    String file;
    int line;
    String message;

    /**
     * Creates a new <tt>CompileError</tt> for the given reporter.
     */
    public CompileError(ErrorReporter reporter, int kind, String file, int line, String message)
    {
        // Fields are package-private and set only here. ClassTree passes kind 2 for semantic
        // errors.
        this.kind = kind;
        this.file = file;
        this.line = line;
        this.message = message;
    }
}
