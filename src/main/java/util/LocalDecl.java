package util;

/**
 * A local variable declaration statement <code>typeName name = value;</code>.
 */
public final class LocalDecl extends Statement {
    private String typeName;
    private String name;
    private Expression value;

    /**
     * The value expression is stored as given; nothing checks that it is non-null or matches
     * typeName.
     */
    public LocalDecl(int line, String typeName, String name, Expression value) {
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

    public final Expression getValue() {
        return value;
    }

    @Override
    public final Object accept(Visitor v) {
        // Dispatches to visitLocalDecl, which declares the local.
        return v.visitLocalDecl(this);
    }
}
