package util;

/**
 * Direct call using opcode 2 and mnemonic "dircall".
 */
public final class DirectCallInst extends CallInst
{
    /**
     * Creates a new <tt>DirectCallInst</tt> instance. The
     * mnemonic is:
     * <pre>
     * dest = dircall target, numParams;
     * </pre>
     *
     * @param target    label of the function to invoke
     * @param numParams number of parameters passed to the
     *                  function
     */
    public DirectCallInst(String target, String dest, int numParams)
    {
        // CallInst checks dest and numParams first; the target label is checked afterwards.
        super(2, "dircall", target, dest, numParams);

        // The target must be a valid label name.
        if (!isLabel(target))
        {
            throw new IllegalArgumentException("Bad target label '" +
                    target + "' in DirCallInst constructor; " +
                    "must be a legal label");
        }
    }
}
