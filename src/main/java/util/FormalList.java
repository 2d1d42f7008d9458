package util;

/**
 * The formal-parameter list of a method; its visit is dispatched to visitFormalList.
 */
public final class FormalList extends CompositeNode {
   /**
    * Formals are held in the inherited items list.
    */
   public FormalList(int line) {
      super(line);
   }

   @Override
   public final Object accept(Visitor visitor) {
      return visitor.visitFormalList(this);
   }
}
