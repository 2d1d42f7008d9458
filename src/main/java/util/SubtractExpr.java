/*
 * Integer subtraction node of the syntax tree: it reports the "-" symbol, takes int operands,
 * yields an int, and routes visitors to visitSubtract.
 */
package util;

public final class SubtractExpr extends BinaryExpr {

  public SubtractExpr( int line, Expression left, Expression right ){
    super( line, left, right );
  }

  @Override
  public final String symbol(){
    return "-";
  }

  @Override
  public final String resultType(){
    return "int";
  }

  @Override
  public final String operandType(){
    return "int";
  }

  @Override
  public final Object accept( Visitor v ){
    // FlowBuilder's visitSubtract folds two integer constants when optLevel exceeds 1, and
    // otherwise emits a subtract instruction.
    return v.visitSubtract( this );
  }  
}
