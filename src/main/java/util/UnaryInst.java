/*
 * Keeps the destination and source of a unary instruction and validates only the destination when
 * it is built; the source is left to the subclasses, which also supply setSource and the operator
 * text. equals and getMnemonic are final, so every unary instruction compares and prints the same
 * way.
 */
package util;

/**
 * Base of the unary instructions "destination = op source;" (opcodes 12 and 13). Subclasses
 * check the source operand.
 */
public abstract class UnaryInst extends TacInstruction
{
    protected String destination, source;

    public UnaryInst(int opcode, String destination, String source)
    {
        super(opcode);
        this.destination = destination;
        this.source = source;

        // The check runs after the fields are set, and a bad destination throws
        // IllegalArgumentException.
        if (!isQualifiedName(destination))
        {
            throw new IllegalArgumentException("Bad destination operand '" +
                    destination + "' in UnaryInst constructor; " +
                    "must be a legal variable");
        }
    }

    public final String getDestination()
    {
        return destination;
    }

    public final String getSource()
    {
        return source;
    }

    public abstract void setSource(String source);

    @Override
    public final boolean equals(Object o)
    {
        if (!(o instanceof UnaryInst))
        {
            return false;
        }

        UnaryInst u = (UnaryInst)o;
        // Opcode is part of equality because the instanceof test accepts any UnaryInst subclass.
        return opcode == u.getOpcode() && destination.equals(u.destination) &&
                source.equals(u.source);
    }

    @Override
    public final String getMnemonic()
    {
        // The operator is placed directly before the source with no space between them.
        return destination + " = " + getOperator() + source + ";";
    }
}
