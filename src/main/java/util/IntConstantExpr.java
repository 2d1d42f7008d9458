package util;

/**
 * Integer constant expression node.
 */
public final class IntConstantExpr extends IntConstant {
  
  public IntConstantExpr( int label ){
    super( label );
  }
    
  @Override
  public final Object accept( Visitor v ){
    // Dispatches to the int constant visitor.
    return v.visitIntConstant( this );
  }
}
