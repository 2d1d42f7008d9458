package util;

/**
 * A method declaration: return type, name, formals, body statements and the closing return
 * expression.
 */
public final class MethodDecl extends Declaration {
    private String returnType;
    private String name;
    private FormalList params;
    private StatementList body;
    private ReturnExpr returnExpr;

    /**
     * The closing return expression is kept apart from the body, so a pass that walks only getBody
     * never sees it.
     */
    public MethodDecl(int line, String returnType, String name, FormalList params, StatementList body,
                  ReturnExpr returnExpr) {
        super(line);
        this.returnType = returnType;
        this.name = name;
        this.params = params;
        this.body = body;
        this.returnExpr = returnExpr;
    }

    public final String getReturnType() {
        return returnType;
    }

    public final String getName() {
        return name;
    }

    public final FormalList getParams() {
        return params;
    }

    /**
     * Returns the stored list itself, so edits through it change this declaration.
     */
    public final StatementList getBody() {
        return body;
    }

    public final ReturnExpr getReturnExpr() {
        return returnExpr;
    }

    @Override
    public final Object accept(Visitor v) {
        // Dispatches to visitMethodDecl, which handles a method declaration.
        return v.visitMethodDecl(this);
    }
}
