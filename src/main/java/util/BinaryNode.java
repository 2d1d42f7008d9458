package util;

/**
 * Both operands must be Operand instances, so neither side can be a nested expression node.
 */
public abstract class BinaryNode extends BinaryExpr {

    public BinaryNode (int line, Operand e1, Operand e2) {
        super (line, e1, e2);
    }

}
