package util;

/**
 * A nested block statement carrying its statement list; visitors handle it through visitBlockStmt.
 */
public final class BlockStmt extends VisitableNode {
   private StatementList type;
   public BlockStmt(int before, StatementList type) {
      super(before);
      this.type = type;
   }
   public final StatementList getType() {
      return type;
   }
   @Override
   public final Object accept(Visitor visitor) {
      return visitor.visitBlockStmt(this);
   }
}
