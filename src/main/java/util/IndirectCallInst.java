package util;

/**
 * Indirect call using opcode 1 and mnemonic "indcall": the target is the variable holding the
 * method address, read from a dispatch table.
 */
public final class IndirectCallInst extends CallInst
{
    /**
     * Creates a new <tt>IndirectCallInst</tt> instance. The
     * mnemonic is:
     * <pre>
     * dest = indcall target, numParams;
     * </pre>
     *
     * @param target    variable holding the address of the method
     * @param numParams number of parameters passed, the receiver included
     */
    public IndirectCallInst(String target, String dest, int numParams)
    {
        super(1, "indcall", target, dest, numParams);

        // The check runs after super, so the superclass constructor receives the target before a
        // bad name is rejected here.
        if (!isQualifiedName(target))
        {
            throw new IllegalArgumentException("Bad target variable '" +
                    target + "' in IndirectCallInst constructor; " +
                    "must be a legal variable");
        }
    }
}
