package util;

/**
 * A method declaration: return type, name, formals, body statements and the closing return
 * expression.
 */
public final class Choice extends AbstractNode {
    private String returnType;
    private String name;
    private ValueNode params;
    private BlockStmt body;
    private NoExpr closing;

    public Choice(int kind, String returnType, String name, ValueNode params, BlockStmt body,
                  NoExpr closing) {
        super(kind);
        this.returnType = returnType;
        this.name = name;
        this.params = params;
        this.body = body;
        this.closing = closing;
    }

    public final String getReturnType() {
        return returnType;
    }

    public final String getName() {
        return name;
    }

    public final ValueNode getParams() {
        return params;
    }

    public final BlockStmt getBody() {
        return body;
    }

    public final NoExpr getClosing() {
        return closing;
    }

    @Override
    public final Object accept(Visitor v) {
        // Dispatches to visitIfStmt, which handles a method declaration.
        return v.visitIfStmt(this);
    }
}
