/*
 * Base for instructions that copy a source operand into a named destination, printed as "dest =
 * source;".
 */
package util;

public abstract class LoadInst extends TacInstruction
{
    protected String	destination, source;

    public LoadInst(int opcode, String dest, String src)
    {
	super(opcode);
	destination = dest;
	source = src;
	
	// Only the destination is checked here; the source is stored as given.
	if( !isQualifiedName(destination) )
	    throw new IllegalArgumentException("Bad destination operand '" + destination + "' in LoadInst constructor; " +
					       "must be a legal variable");
    }

    public final String getDestination() { return destination; }
    public final String getSource()	 { return source; }
    
    @Override
    public boolean equals(Object obj)
    {
	if( !( obj instanceof LoadInst ) )
	    return false;
	
	LoadInst load = (LoadInst) obj;
	
	// The opcode is not compared, so two different LoadInst subclasses with equal operands are
	// equal.
	if( destination.equals(load.destination) && source.equals(load.source) )
	    return true;
	else
	    return false;
    }

    @Override
    public String getMnemonic()
    {
	return destination + " = " + source + ";";
    }

}
