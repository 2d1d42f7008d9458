package util;

/**
 * A local variable declaration statement <code>typeName name = value;</code>.
 */
public final class LocalDecl extends VisitableNode {
    private String typeName;
    private String name;
    private Operand value;

    public LocalDecl(int line, String typeName, String name, Operand value) {
        super(line);
        this.typeName = typeName;
        this.name = name;
        this.value = value;
    }

    public final String getTypeName() {
        return typeName;
    }

    public final String getName() {
        return name;
    }

    public final Operand getValue() {
        return value;
    }

    @Override
    public final Object accept(Visitor v) {
        // Dispatches to visitLocalDecl, which declares the local.
        return v.visitLocalDecl(this);
    }
}
