package util;

/**
 * A nested block statement carrying its statement list; visitors handle it through visitBlockStmt.
 */
public final class BlockStmt extends Statement {
   private StatementList body;
   public BlockStmt(int line, StatementList body) {
      super(line);
      this.body = body;
   }
   public final StatementList getBody() {
      return body;
   }
   @Override
   public final Object accept(Visitor visitor) {
      // The body is not visited here; visitors reach it through getBody.
      return visitor.visitBlockStmt(this);
   }
}
