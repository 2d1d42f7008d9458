/*
 * Return instruction with an optional value operand, which is a variable, a constant, or null for
 * a bare return. It prints as "retn x;" or "retn;".
 */
package util;

public final class ReturnInst extends TacInstruction
{
    private String source; // null for no return value

    public ReturnInst(String source)
    {
	super(3);
	this.source = source;
	
	// setSource applies the same check, so source is always null, a legal variable or a constant.
	if( source != null && !isQualifiedName(source) && !isConstant(source) )
	    throw new IllegalArgumentException("Bad source operand '" + source + "' in ReturnInst constructor; " +
					       "must be a legal variable or constant");
    }

    public final String getSource()
    {
        return source;
    }

    public final void setSource(String newSource)
    {
        if(newSource != null && !isQualifiedName(newSource) && !isConstant(newSource))
	    throw new IllegalArgumentException("Bad source operand '" + newSource + "' in ReturnInst constructor; " +
					       "must be a legal variable or constant");
        source = newSource;
        
    }

    @Override
    public final boolean equals(Object obj)
    {
	if( !( obj instanceof ReturnInst ) )
	    return false;
	
	ReturnInst ret = (ReturnInst) obj;
	// Two bare returns are equal; otherwise the sources must match as strings.
	if( source == null ? ret.source != null : !source.equals(ret.source) ) return false;

	return true;
    }

    @Override
    public final String getMnemonic()
    {
	if( source != null )
	    return "retn " + source + ";";
	else
	    return "retn;";
    }
}
