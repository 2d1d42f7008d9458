package util;

/**
 * A node whose visit is dispatched to visitValue.
 */
public final class ValueNode extends BaseNode {
   public ValueNode(int before) {
      super(before);
   }

   @Override
   public final Object accept(Visitor visitor) {
      return visitor.visitValue(this);
   }
}
