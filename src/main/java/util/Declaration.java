package util;

/**
 * One formal parameter <code>type name</code> of a method.
 */
public final class Declaration extends AbstractNode {
    private String type;
    private String name;

    public Declaration(int kind, String type, String name) {
        super(kind);
        this.type = type;
        this.name = name;
    }

    public final String getType() {
        return type;
    }

    public final String getName() {
        return name;
    }

    @Override
    public final Object accept(Visitor v) {
        // Dispatches to visitDeclaration.
        return v.visitDeclaration(this);
    }
}
