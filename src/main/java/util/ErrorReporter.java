package util;

import java.util.Vector;

/**
 * Collects compile errors, kept sorted by file and line, and prints them.
 */
public final class ErrorReporter
{
    private int errorCount;
    private Vector errors = new Vector();

    /**
     * Creates a new <tt>ErrorReporter</tt> instance.
     */
    public ErrorReporter()
    {

    }

    /**
     * Add an error to the error reporter.
     */
    public void addError(CompileError e)
    {
        // Make sure we sort errors by file and line number internally.
        int index = 0;

        // Errors with a file are grouped with earlier errors of the same file and ordered by line
        // within that group; errors without a file always go to the front.
        if (e.file != null)                   // We have a file name...
        {
            // Finds the first existing error from the same file; if none matches, index ends at
            // size and the error is appended.
            for (index = 0; index < errors.size(); index++)
            {
                if (((CompileError)errors.elementAt(index)).file != null)
                {
                    if (e.file.equals(((CompileError)errors.elementAt(index)).file))
                    {
                        break;
                    }
                }
            }

            // Walks past same-file errors whose line is not greater, so equal lines keep their
            // insertion order.
            while (index < errors.size())
            {
                if (!e.file.equals(((CompileError)errors.elementAt(index)).file))
                {
                    break;
                }
                else
                {
                    if (e.line < ((CompileError)errors.elementAt(index)).line)
                    {
                        break;
                    }
                }
                ++index;
            }
        }

        // Inserting at the computed index keeps the vector sorted without a separate sort pass.
        errors.add(index, e);

        // Check if we have enough errors, or probably encountered
        // a flood. If so, flush them out.
        //
        if (++errorCount > 99)
        {
            // The hundredth error prints everything and exits the process, so this call never
            // returns.
            flushErrors();
        }
    }

    /**
     * Convenience routine for adding an error to the error reporter.
     *
     * @param kind    0 for lexical, 1 for syntactic, 2 for semantic errors
     * @param file    The file name
     * @param line    The line number
     * @param message The error message
     */
    public final void reportError(int kind, String file, int line,
                                  String message)
    {
        addError(new CompileError(this, kind, file, line, message));
    }

    /**
     * Print the collected errors, if there are any, and stop the program.
     */
    public final void flushErrors()
    {
        // With no errors this does nothing and the program keeps running.
        if (errorCount > 0)
        {
            for (int i = 0; i < errors.size(); i++)
            {
                CompileError e = (CompileError)errors.elementAt(i);

                // Errors with no file print without a location, as "Error: " followed by the
                // message.
                if (e.file == null)
                {
                    System.err.println("Error: " +
                            errorPrefix(e.kind) + e.message);
                }
                else
                {
                    System.err.println(e.file + ":" + e.line + ":" +
                            errorPrefix(e.kind) + e.message);
                }

                System.err.println();
            }

            System.err.println("Stopping compilation due to errors");
            System.err.println(errorCount + " error(s)");

            // Exits with status 1 after printing, so callers never resume after a flush with
            // errors.
            System.exit(1);
        }
    }

    /**
     * Produce a string that represents the specified error "kind".
     */
    private static String errorPrefix(int kind)
    {
        if (kind == 0)
        {
            return "lexical error: ";
        }
        else if (kind == 1)
        {
            return "syntactic error: ";
        }
        else if (kind == 2)
        {
            return "semantic error: ";
        }

        // Any kind other than 0, 1 or 2 prints with no prefix.
        return "";
    }
}
