package util;

/**
 * Counts the local variable slots a method body needs: the locals of a block plus the most that a
 * nested block needs.
 */
final class LocalDepthVisitor extends Visitor
{
    /**
     * Depth is the number of direct LocalDecl children plus the largest depth of any other child; for
     * example, 2 locals and children of depth 1 and 3 give 5.
     */
    private Object computeDepth(StatementList stmt)
    {
        int localCount = 0;
        int body_depth = 0;

        // Every element must accept this visitor and return an Integer or a ClassCastException
        // follows.
        for (Statement sub : stmt.statements)
        {
            if (sub instanceof LocalDecl)
            {
                // Declarations are counted here rather than visited, so visitLocalDecl never runs
                // for a direct child of a list.
                ++localCount;
            }
            else
            {
                // Declarations inside a nested statement add to that statement's depth, not to
                // localCount.
                Integer depth =
                        (Integer)sub.accept(this);

                int d = depth.intValue();

                if (d > body_depth)
                {
                    body_depth = d;
                }
            }
        }

        // An empty block gives 0.
        return new Integer(localCount+body_depth);
    }

    @Override
    public final Object visitMethodDecl(MethodDecl n)
    {
        // Formals are not counted; only locals declared in the body and its nested blocks are.
        return computeDepth(n.getBody());
    }

    @Override
    public final Object visitLocalDecl(LocalDecl n)
    {
        // A declaration visited on its own, such as a lone if branch, needs one slot.
        return new Integer(1);
    }

    @Override
    public final Object visitExpressionStatement(ExpressionStatementNode n)
    {
        return new Integer(0);
    }

    @Override
    public final Object visitIfStmt(IfStmt n)
    {
        Integer then_d = (Integer)n.getThen().accept(this);
        // A missing else branch counts as depth 0.
        Integer else_d = n.getElse() == null ? new Integer(0) : (Integer)n.getElse().accept(this);

        // Takes the larger of the two branch depths; on a tie the then depth is returned.
        if (then_d.intValue() >= else_d.intValue())
        {
            return then_d;
        }
        else
        {
            return else_d;
        }
    }

    @Override
    public final Object visitWhileStmt(WhileStmt n)
    {
        // Only the second child counts toward depth.
        return n.getBody().accept(this);
    }

    @Override
    public final Object visitBlockStmt(BlockStmt n)
    {
        return computeDepth(n.getBody());
    }
}
