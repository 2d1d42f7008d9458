package util;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * A node of a method's control flow graph: a straight run of three-address instructions and
 * the edges to the blocks that may follow it. A block with two successors ends with the
 * CondBranchInst that chooses between them. The entry block stands for the whole graph.
 */
public final class BasicBlock
{
    /**
     * One static counter serves every block, so each block of a run gets a distinct id and label.
     */
    private static int blockCounter = 0;

    private int id;                          // makes the label unique
    private int sourceLine;
    private int loopDepth;
    private int scopeDepth;
    private Vector instructions = new Vector();   // of TacInstruction
    private Vector successors = new Vector();     // of BasicBlock
    private Vector predecessors = new Vector();   // of BasicBlock

    public BasicBlock(int sourceLine, int loopDepth, int scopeDepth)
    {
        this.id = blockCounter++;
        this.sourceLine = sourceLine;
        this.loopDepth = loopDepth;
        this.scopeDepth = scopeDepth;
    }

    /**
     * Appends an instruction to this block.
     */
    public final void add(TacInstruction instruction)
    {
        instructions.add(instruction);
    }

    /**
     * Adds an edge from this block to the given one.
     */
    public final void add(BasicBlock successor)
    {
        // Both ends are updated together, so successor and predecessor lists mirror each other.
        // Adding the same edge twice records it twice.
        successors.add(successor);
        successor.predecessors.add(this);
    }

    /**
     * Removes the edge from this block to the given one.
     */
    public final void remove(BasicBlock successor)
    {
        // Vector.remove drops only the first occurrence, so a doubled edge loses one copy.
        // Removing an absent edge changes nothing.
        successors.remove(successor);
        successor.predecessors.remove(this);
    }

    public final int getScopeDepth()
    {
        return scopeDepth;
    }

    public final void setScopeDepth(int depth)
    {
        scopeDepth = depth;
    }

    public final int getSourceLine()
    {
        return sourceLine;
    }

    public final int instructionCount()
    {
        return instructions.size();
    }

    public final TacInstruction getInstruction(int index)
    {
        return (TacInstruction)instructions.elementAt(index);
    }

    public final void setInstruction(int index, TacInstruction instruction)
    {
        instructions.setElementAt(instruction, index);
    }

    public final void removeInstruction(int index)
    {
        instructions.removeElementAt(index);
    }

    public final int predecessorCount()
    {
        return predecessors.size();
    }

    public final BasicBlock getPredecessor(int index)
    {
        return (BasicBlock)predecessors.elementAt(index);
    }

    public final int successorCount()
    {
        return successors.size();
    }

    public final BasicBlock getSuccessor(int index)
    {
        return (BasicBlock)successors.elementAt(index);
    }

    /**
     * Returns every block reachable from this one, this one first, in reverse postorder. The
     * second successor is walked before the first, so a block's first successor (the one a
     * branch falls through to) tends to come right after it. The order is the same on every
     * call as long as the graph is unchanged.
     */
    public final Iterator blockIterator()
    {
        // Example: A has successors B then C, and both lead to D. The walk goes C, D, then B,
        // giving postorder D, C, B, A; reversed, that is A, B, C, D.
        Vector postorder = new Vector();
        walk(this, new Hashtable(), postorder);
        Vector order = new Vector();
        for (int i = postorder.size() - 1; i >= 0; i--)
            order.add(postorder.elementAt(i));
        return order.iterator();
    }

    /**
     * BasicBlock does not override equals or hashCode, so visited tells blocks apart by identity.
     * The recursion adds one stack frame per block along a path.
     */
    private static void walk(BasicBlock block, Hashtable visited, Vector postorder)
    {
        visited.put(block, block);
        for (int i = block.successorCount() - 1; i >= 0; i--)
        {
            BasicBlock successor = block.getSuccessor(i);
            if (!visited.containsKey(successor))
                walk(successor, visited, postorder);
        }
        postorder.add(block);
    }

    /**
     * Checks that the block is well formed: at most two successors, and two exactly when it
     * ends with a branch to them; a branch is always the last instruction.
     */
    public final void verify()
    {
        if (successorCount() > 2)
            throw new RuntimeException("Block has " + successorCount() + " successors:\n" + dump());
        for (int i = 0; i < instructionCount(); i++)
        {
            // Any branch before the last slot fails the next check, so a block can hold at most
            // one branch.
            if (!(getInstruction(i) instanceof CondBranchInst))
                continue;
            CondBranchInst branch = (CondBranchInst)getInstruction(i);
            if (i != instructionCount() - 1)
                throw new RuntimeException("Branch is not the last instruction of its block:\n" + dump());
            // The targets must be two different blocks that are both successors. With exactly two
            // successors they are then the successor pair, in either order.
            if (successorCount() != 2 ||
                !successors.contains(branch.getTrueTarget()) ||
                !successors.contains(branch.getFalseTarget()) ||
                branch.getTrueTarget() == branch.getFalseTarget())
                throw new RuntimeException("Branch targets are not the block's two successors:\n" + dump());
        }
        // This is the reverse rule: two successors require a trailing branch. A block with zero or
        // one successor and no branch passes.
        if (successorCount() == 2 &&
            (instructionCount() == 0 ||
             !(getInstruction(instructionCount() - 1) instanceof CondBranchInst)))
            throw new RuntimeException("Block has two successors but does not end with a branch:\n" + dump());
    }

    /**
     * The block's assembly label.
     */
    @Override
    public final String toString()
    {
        // This string is also the assembly label, so ids must stay unique.
        return "_B" + id;
    }

    /**
     * Lists this block: label, source line, depths, instructions and successors.
     */
    public final String dump()
    {
        String s = toString() + ":    # line " + sourceLine + ", loop depth " + loopDepth +
            ", scope depth " + scopeDepth + "\n";
        for (int i = 0; i < instructionCount(); i++)
            s += "\t" + getInstruction(i).toString() + "\n";
        s += "\t# successors:";
        for (int i = 0; i < successorCount(); i++)
            s += " " + getSuccessor(i).toString();
        return s + "\n";
    }

    /**
     * Prints every block of the graph that starts at this block on System.out.
     */
    public final void print()
    {
        for (Iterator it = blockIterator(); it.hasNext(); )
            System.out.print(((BasicBlock)it.next()).dump());
    }
}
