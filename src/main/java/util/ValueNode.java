package util;

/**
 * The formal-parameter list of a method; its visit is dispatched to visitTypeDecls.
 */
public final class ValueNode extends CompositeNode {
   public ValueNode(int before) {
      super(before);
   }

   @Override
   public final Object accept(Visitor visitor) {
      return visitor.visitTypeDecls(this);
   }
}
