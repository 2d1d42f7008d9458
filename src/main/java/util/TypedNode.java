package util;

/**
 * A node carrying a DataType; visitors handle it through visitBlock.
 */
public final class TypedNode extends VisitableNode {
   private DataType type;
   public TypedNode(int before, DataType type) {
      super(before);
      this.type = type;
   }
   public final DataType getType() {
      return type;
   }
   @Override
   public final Object accept(Visitor visitor) {
      return visitor.visitBlock(this);
   }
}
