package util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A scoped table. Scopes are numbered from 0, the first entered; the scopes of the parent table
 * come before this table's own, and lookups that miss here fall through to the parent table.
 */
public class SymbolTable {
    /** The table searched after this one (the superclass table), or null. */
    public SymbolTable parent;
    private Vector scopes = new Vector();

    public void enterScope() {
        // A table starts with no scopes; put, size and exitScope need at least one.
        scopes.add(new Hashtable());
    }

    public void exitScope() {
        scopes.remove(scopes.size() - 1);
    }

    /** Defines a name in the current scope. */
    public void put(String name, Object value) {
        ((Hashtable) scopes.lastElement()).put(name, value);
    }

    /** The innermost binding of a name, searching this table's scopes and then the parent. */
    public Object lookup(String name) {
        // Innermost scope first, so an inner binding hides an outer one. Hashtable holds no null
        // names or values, so null here means unbound.
        for (int i = scopes.size() - 1; i >= 0; i--)
            if (((Hashtable) scopes.elementAt(i)).containsKey(name))
                return ((Hashtable) scopes.elementAt(i)).get(name);
        return parent == null ? null : parent.lookup(name);
    }

    /** The binding of a name in the current scope only, or null. */
    public Object find(String name) {
        // Only the current scope is searched, never the parent; with no scopes the result is null.
        return scopes.isEmpty() ? null : ((Hashtable) scopes.lastElement()).get(name);
    }

    /** The number of scopes, the parent's included. */
    public int depth() {
        // Example: a parent with 2 scopes and 3 of its own gives 5, and the table's own scopes are
        // numbered 2 to 4.
        return scopes.size() + (parent == null ? 0 : parent.depth());
    }

    /** The number of entries in the current scope. */
    public int size() {
        return ((Hashtable) scopes.lastElement()).size();
    }

    /** The scope number of the innermost binding of a name, or -1. */
    public int depthOf(String name) {
        for (int i = scopes.size() - 1; i >= 0; i--)
            if (((Hashtable) scopes.elementAt(i)).containsKey(name))
                return depth() - scopes.size() + i;
        return parent == null ? -1 : parent.depthOf(name);
    }

    private Hashtable scope(int depth) {
        int base = depth() - scopes.size();
        // depth must lie in 0 to depth() - 1; numbers below this table's own scopes go to the
        // parent.
        return depth >= base ? (Hashtable) scopes.elementAt(depth - base) : parent.scope(depth);
    }

    /** The binding of a name as seen from scope depth: that scope and the ones below it. */
    public Object read(String name, int depth) {
        // Scopes above depth are not searched, even if they hold the name.
        for (int d = depth; d >= 0; d--)
            if (scope(d).containsKey(name))
                return scope(d).get(name);
        return null;
    }

    /** Overwrites the binding of a name as seen from scope depth (scope 0 if there is none). */
    public void assign(String name, Object value, int depth) {
        int d = depth;
        while (d > 0 && !scope(d).containsKey(name)) d--;
        scope(d).put(name, value);
    }

    /** Overwrites the innermost binding of a name. */
    public void update(String name, Object value) {
        // The name must be bound; for an unbound one depthOf gives -1, which scope cannot resolve.
        scope(depthOf(name)).put(name, value);
    }

    /** Empties every scope of this table. */
    public void clear() {
        // The scopes are kept and only emptied; the parent table is not touched.
        for (Enumeration e = scopes.elements(); e.hasMoreElements(); )
            ((Hashtable) e.nextElement()).clear();
    }

    /** A copy with its own scopes; the values and the parent are shared. */
    public SymbolTable clone() {
        SymbolTable copy = new SymbolTable();
        copy.parent = parent;
        for (Enumeration e = scopes.elements(); e.hasMoreElements(); )
            copy.scopes.add(((Hashtable) e.nextElement()).clone());
        return copy;
    }
}
