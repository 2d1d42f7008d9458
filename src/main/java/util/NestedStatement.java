package util;

/**
 * Holds one nested statement list as its body.
 */
public final class NestedStatement extends Expr {
    private StatementList body;  // the nested body


    public NestedStatement(int kind, StatementList body) {
        super(kind);
        this.body = body;
    }

    public final StatementList getBody() {
        return body;
    }

    @Override
    public final Object accept(Visitor v) {
        // Dispatches to visitProgram rather than to a method named for this class.
        return v.visitProgram(this);
    }
}
