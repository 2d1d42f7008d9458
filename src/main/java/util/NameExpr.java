package util;

/**
 * A name <code>[qualifier.]name</code>; the qualifier is "this", "super" or null, and the name
 * may itself be "this", "super" or "null". Visitors receive it through visitName.
 */
public final class NameExpr extends Expression
{
    private String qualifier, name;

    /**
     * Nothing is checked here; the parser passes "this", "super" or null as the qualifier and the
     * identifier text as the name.
     */
    public NameExpr( int line, String qualifier, String name )
    {
		super(line);
		this.qualifier = qualifier;
		this.name = name;
    }

    public final String getQualifier() { return qualifier; }
    public final String getName() { return name; }   
	
	@Override
	public final Object accept(Visitor visitor)
	{
	    return visitor.visitName(this);
	}

}
