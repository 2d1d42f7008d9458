/*
 * Builds and edits indexed loads. The constructor passes opcode 10, destination and source to
 * LoadInst, keeps the index in its own field, then checks source and index; the two setters repeat
 * those checks for later edits. Equality adds the index to LoadInst's comparison, and the mnemonic
 * puts the index in brackets after the source.
 */
package util;

/**
 * Indexed load "destination = source[index];" using opcode 10: reads word number index of the
 * object or table that source points to. The index is a variable or an int constant.
 */
public final class IndexedLoadInst extends LoadInst
{
    public String indexOperand;

    public IndexedLoadInst(String destination, String source, String index)
    {
        super(10, destination, source);
        indexOperand = index;

        // The source may be any constant, while the index must be a variable or an int constant;
        // for example "t = p[2];" passes with p a variable and 2 an int constant.
        if (!isQualifiedName(source) && !isConstant(source))
        {
            throw new IllegalArgumentException("Bad source operand '" +
                    source + "' in TwoOperandInstruction constructor; " +
                    "must be a legal variable or constant");
        }

        if (!isQualifiedName(index) && !isInteger(index))
        {
            throw new IllegalArgumentException("Bad index operand '" +
                    index + "' in TwoOperandInstruction constructor; " +
                    "must be a legal variable or int constant");
        }
    }

    public final void setFirstOperand(String source)
    {
        if (!isQualifiedName(source) && !isConstant(source))
        {
            throw new IllegalArgumentException("Bad source operand '" +
                    source + "' in TwoOperandInstruction.setFirstOperand; " +
                    "must be a legal variable or constant");
        }

        this.source = source;
    }

    public final void setSecondOperand(String index)
    {
        if (!isQualifiedName(index) && !isInteger(index))
        {
            throw new IllegalArgumentException("Bad index operand '" +
                    index + "' in TwoOperandInstruction.setSecondOperand; " +
                    "must be a legal variable or int constant");
        }

        indexOperand = index;
    }

    @Override
    public final boolean equals(Object o)
    {
        // The type and index are checked before super.equals, so no other LoadInst matches an
        // indexed one, and the remaining fields are left to LoadInst.equals.
        return o instanceof IndexedLoadInst &&
                indexOperand.equals(((IndexedLoadInst)o).indexOperand) &&
                super.equals(o);
    }

    @Override
    public final String getMnemonic()
    {
        return destination + " = " + source + "[" + indexOperand + "];";
    }
}
