package util;

import java.util.Hashtable;

/**
 * Visitor to generate an index for every string literal in an AST.
 */
final class StringIndexer extends Visitor
{
    /**
     * The initializer is replaced by the constructor argument, so indices are written into the
     * caller's table.
     */
    private Hashtable indices = new Hashtable();

    public StringIndexer(Hashtable indices)
    {
        this.indices = indices;
    }

    @Override
    public final Object visitStringLiteral(StringLiteral n)
    {
        Integer idx;

        // Keyed by text; a string already present keeps its first index.
        idx = (Integer)indices.get(n.getValue());

        if (idx == null)
        {
            // Indices are handed out in order of first sight, 0, 1, 2, and so on, as long as only
            // this visitor adds entries.
            int next_index = indices.size();
            // Example: the literals "a", "b", "a" give "a" index 0 and "b" index 1.
            indices.put(n.getValue(), new Integer(next_index));
        }

        // Returns null; the result is the filled table.
        return null;
    }
}
