package util;

/**
 * Phi instruction "variable = phi result;": where control paths join, gives the variable the
 * value named by result. Uses opcode 7, since it copies a value like a variable load.
 */
public final class Phi extends TacInstruction
{
    private String variable;
    private String result;

    public Phi(String variable, String result)
    {
        // Only the variable is checked; result is stored as given.
        super(7);
        this.variable = variable;
        this.result = result;

        if (!isQualifiedName(variable))
        {
            throw new IllegalArgumentException("Bad variable '" + variable +
                    "' in Phi constructor; must be a legal variable");
        }
    }

    public final String getVariable()
    {
        return variable;
    }

    public final String getResult()
    {
        return result;
    }

    @Override
    public final boolean equals(Object o)
    {
        if (!(o instanceof Phi))
        {
            return false;
        }

        Phi p = (Phi)o;
        // The opcode is always 7, so equality rests on the two names alone.
        return variable.equals(p.variable) && result.equals(p.result);
    }

    @Override
    public final String getMnemonic()
    {
        // For example "x = phi y;".
        return variable + " = phi " + result + ";";
    }
}
