package util;

/**
 * Models an expression with an associated name.
 */
public abstract class NamedExpression extends Operand {

  private String name;

  public NamedExpression(int kind, String name) {
    super(kind);
    this.name = name;
  }

  public final String getValue() {
    return this.name;
  }

}
