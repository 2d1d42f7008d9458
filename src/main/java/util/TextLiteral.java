package util;

/**
 * A literal kept as its source text.
 */
public abstract class TextLiteral extends Expression {

  /**
   * Set once by the constructor and never changed afterwards.
   */
  private String value;

  public TextLiteral(int line, String value) {
    super(line);
    this.value = value;
  }

  public final String getValue() {
    return this.value;
  }

}
