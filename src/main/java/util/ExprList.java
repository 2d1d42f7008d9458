package util;

/**
 * Argument list of a method call.
 */
public final class ExprList extends CompositeNode {
  
  /**
   * Items are held in CompositeNode; this class adds only the visit dispatch.
   */
  public ExprList( int line ){
    super( line );
  }
    
  @Override
  public final Object accept( Visitor v ){
    // Dispatches to visitExprList.
    return v.visitExprList( this );
  }
}
