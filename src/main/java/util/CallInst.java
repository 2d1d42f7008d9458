package util;

/**
 * Base for calls with the form "dest = opname target, numParams;", where dest may be null.
 */
public abstract class CallInst extends TacInstruction
{
    private String opName;                   // Name of the op
    private String target;                   // call target
    private String dest;                     // destination variable, may be null
    public int numParams;                     // Number of parameters.


    /**
     * Creates a new <tt>CallInst</tt> abstract instance.
     * Only subclasses can be actually instantiated.  The
     * mnemonic is:
     * <pre>
     * dest = opname target, numParams;
     * </pre>
     *
     * @param target    label of the function to invoke
     * @param numParams number of parameters passed to the
     *                  function
     */
    public CallInst(int opcode, String opname,
                    String target, String dest, int numParams)
    {
        // All fields are assigned before validation, so a bad argument throws after they are set.
        super(opcode);

        this.opName = opname;
        this.target = target;
        this.dest = dest;
        this.numParams = numParams;

        // A null dest is allowed and means the call result is not stored.
        if ((dest != null) && !isQualifiedName(dest))
        {
            throw new IllegalArgumentException("Bad destination variable '" +
                    dest + "' in CallInst constructor; " +
                    "must be a legal variable name");
        }

        // Zero parameters is allowed; only negative counts are rejected.
        if (numParams < 0)
        {
            throw new IllegalArgumentException("Number of parameters '" +
                    numParams + "' in CallInst constructor cannot be " +
                    "negative");
        }
    }

    public final String getTarget()
    {
        return target;
    }

    public final String getDest()
    {
        return dest;
    }

    /**
     * Test this CallInst for equality with the argument Object.<br><br>
     * <p/>
     * if the Object is a CallInst, then the opcode, target label,
     * and number of parameters must be the same, and the dest must
     * be the same (or both be null)
     *
     * @param o the Object to compare this CallInst with.
     * @return <code>true</code> if the CallInst are equal;
     *         <code>false</code> otherwise.
     */
    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof CallInst))
        {
            return false;
        }

        CallInst c = (CallInst)o;

        // Opcode, target and parameter count must all match; target must not be null or this
        // throws.
        if (opcode == c.getOpcode() &&
                target.equals(c.target) &&
                numParams == c.numParams)
        {
            // Two non-null dests are compared by value.
            if (dest != null && c.dest != null)
            {
                return dest.equals(c.dest);
            }

            // Reached when at least one dest is null, so this is true only when both are null.
            return dest == c.dest;
        }

        return false;
    }

    @Override
    public final String getMnemonic()
    {
        // Without a dest the "dest = " prefix is left out, e.g. "dircall f, 2;".
        if (dest != null)
        {
            return dest + " = " +
                    opName + " " + target + ", " + numParams + ";";
        }
        else
        {
            return opName + " " + target + ", " + numParams + ";";
        }
    }
}
