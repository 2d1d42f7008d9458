package util;

/**
 * A field declaration. A null initializer makes the interpreter store the type's default value.
 */
public final class FieldDecl extends Declaration {
    private String typeName;
    private String varName;
    /**
     * Null when the field has no initializer; the getter returns it unchanged.
     */
    private Expression initializer;

    /**
     * Creates a new FieldDecl instance for a given line number, specified by
     * line, and with a specified type name, variable name, and initializer.
     *
     * @param line        the line number
     * @param typeName    the name of the type
     * @param varName     the variable name
     * @param initializer the initializer
     */
    public FieldDecl(int line, String typeName, String varName, Expression initializer) {
        // Values are stored as given; no argument is checked, so null names pass through.
        super(line);
        this.typeName = typeName;
        this.varName = varName;
        this.initializer = initializer;
    }

    public final String getTypeName() {
        return typeName;
    }

    public final String getVarName() {
        return varName;
    }

    public final Expression getInitializer() {
        return initializer;
    }

    @Override
    public final Object accept(Visitor v) {
        // Handled by visitFieldDecl, which declares the field.
        return v.visitFieldDecl(this);
    }
}
