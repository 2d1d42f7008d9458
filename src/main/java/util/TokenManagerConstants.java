package util;

/**
 * Constants shared with the <tt>TokenManager</tt> lexer.
 */
public interface TokenManagerConstants
{
}
