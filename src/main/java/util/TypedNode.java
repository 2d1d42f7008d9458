package util;

/**
 * A nested block statement carrying its statement list; visitors handle it through visitEvalStmt.
 */
public final class TypedNode extends VisitableNode {
   private BlockStmt type;
   public TypedNode(int before, BlockStmt type) {
      super(before);
      this.type = type;
   }
   public final BlockStmt getType() {
      return type;
   }
   @Override
   public final Object accept(Visitor visitor) {
      return visitor.visitEvalStmt(this);
   }
}
