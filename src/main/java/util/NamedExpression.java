package util;

/**
 * Models an expression with an associated name.
 */
public abstract class NamedExpression extends Operand {

  private String name;

  public NamedExpression(int line, String name) {
    super(line);
    this.name = name;
  }

  public final String getValue() {
    return this.name;
  }

}
