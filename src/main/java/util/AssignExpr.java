package util;

/**
 * An assignment <code>[qualifier.]name = value</code>; the qualifier is "this", "super" or null.
 */
public final class AssignExpr extends Expression {
    private String qualifier;
    private String name;
    private Expression value;


    /**
     * Represents an assignment
     *
     * @param line      source line
     * @param qualifier "this", "super" or null
     * @param name      name of the variable assigned to
     * @param value     value assigned
     */
    public AssignExpr(int line, String qualifier, String name, Expression value) {
        super(line);
        this.qualifier = qualifier;
        this.name = name;
        // The value is stored as given; nothing here checks it for null.
        this.value = value;
    }

    /**
     * Null for an unqualified name, so compare with the literal on the left, as in
     * "this".equals(q).
     */
    public final String getQualifier() {
        return qualifier;
    }

    public final String getName() {
        return name;
    }

    public final Expression getValue() {
        return value;
    }

    @Override
    public final Object accept(Visitor v) {
        // Dispatches to visitAssign, so visitors handle assignments in that method.
        return v.visitAssign(this);
    }
}
