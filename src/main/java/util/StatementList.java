package util;

import java.util.Vector;

/**
 * The statements of a method body or of a nested block, in source order.
 */
public final class StatementList extends AstNode {
    public Vector<Statement> statements = new Vector<Statement>();

    public StatementList(int line) {
        super(line);
    }

    @Override
    public final Object accept(Visitor v) {
        // Dispatches to visitStatementList.
        return v.visitStatementList(this);
    }
}
