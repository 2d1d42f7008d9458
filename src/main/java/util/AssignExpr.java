package util;

/**
 * Operand node carrying a symbol name, a type name and an optional inner operand.
 */
public final class AssignExpr extends Operand {
    private String name;
    private String typeName;
    private Operand operand;


    /**
     * Represents a symbol reference node
     *
     * @param kind     node kind
     * @param name     symbol name
     * @param typeName type name of the symbol reference
     * @param operand  operand
     */
    public AssignExpr(int kind, String name, String typeName, Operand operand) {
        super(kind);
        this.name = name;
        this.typeName = typeName;
        this.operand = operand;
    }

    public final String getName() {
        return name;
    }

    public final String getTypeName() {
        return typeName;
    }

    public final Operand getOperand() {
        return operand;
    }

    @Override
    public final Object accept(Visitor v) {
        // Dispatches to visitAssign, so visitors handle symbol references in that method.
        return v.visitAssign(this);
    }
}
