package util;

/**
 * A method call on a target object; the visitor handles it through visitCall.
 */
public final class DynamicDispatch extends Expression {

  private Expression target;
  private String methodName;
  private ExprList args;

  /**
   * line is passed on to Expression; the code generator reports it as the line number in dispatch
   * errors.
   */
  public DynamicDispatch(int line, Expression target, String methodName,
                      ExprList args) {
    super(line);
    this.target = target;
    this.methodName = methodName;
    this.args = args;
  }

  public final Expression getTarget() {
    return this.target;
  }

  public final String getMethodName() {
    return this.methodName;
  }

  public final ExprList getArgs() {
    return this.args;
  }

  public final Object accept(Visitor visitor) {
    return visitor.visitCall(this);
  }

}
