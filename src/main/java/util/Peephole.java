package util;

import java.util.Iterator;
import java.util.Vector;

/**
 * Looks at single instructions and rewrites the ones that do needless work: a move of a
 * variable into itself is dropped, arithmetic and logic with an identity or absorbing constant
 * (x + 0, x * 1, x * 0, b && true, b || true, ...) becomes a move or a constant load, and a
 * branch whose two operands are constants is replaced by the one edge it always takes. Blocks
 * that can no longer be reached are unlinked from the graph.
 */
final class Peephole {
    private BasicBlock graph;
    private boolean verbose;

    public Peephole(BasicBlock g, boolean verb) {
        graph = g;
        verbose = verb;
    }

    public final void run() {
        if (verbose) {
            System.out.println("Performing peephole optimizations");
        }
        boolean edgesChanged = false;
        for (Iterator i = graph.blockIterator(); i.hasNext();) {
            BasicBlock cur = (BasicBlock)i.next();
            // instructionCount is read on each pass because instructions are removed inside the
            // loop.
            for (int k = 0; k < cur.instructionCount(); k++) {
                TacInstruction tac = cur.getInstruction(k);
                if (tac instanceof LoadVarInst &&
                    ((LoadVarInst)tac).getDestination().equals(((LoadVarInst)tac).getSource())) {
                    cur.removeInstruction(k);
                    // Step back so that the instruction moved into index k is examined too.
                    k--;
                } else if (tac instanceof BinaryInst) {
                    TacInstruction simpler = simplify((BinaryInst)tac);
                    if (simpler != null) {
                        simpler.addComment("OPT -- peephole simplification of: " + tac.getMnemonic());
                        cur.setInstruction(k, simpler);
                    }
                } else if (tac instanceof CondBranchInst && k == cur.instructionCount() - 1) {
                    CondBranchInst branch = (CondBranchInst)tac;
                    int holds = decide(branch);
                    if (holds >= 0) {
                        cur.removeInstruction(k);
                        // The branch instruction goes; an always-true branch also loses its edge
                        // to the false target, a never-true one its edge to the true target.
                        cur.remove(holds == 1 ? branch.getFalseTarget() : branch.getTrueTarget());
                        edgesChanged = true;
                    }
                }
            }
        }
        if (edgesChanged) {
            // Runs only when an edge was dropped, the only change here that can strand blocks.
            unlinkUnreachable();
        }
    }

    public final BasicBlock getResult() {
        return graph;
    }

    /**
     * Returns a move or constant load that does the same as the instruction, or null.
     */
    private static TacInstruction simplify(BinaryInst bi) {
        String d = bi.getDestination();
        String l = bi.getLeft();
        String r = bi.getRight();
        int op = bi.getOpcode();
        // Identities are tried before the absorbing 0 of opcode 16, so 16 with left 1 and right 0
        // copies the right operand, which still loads "0".
        if (op == 14 || op == 15 || op == 16 || op == 17) {
            if ((op == 14 || op == 15) && isInt(r, 0) || (op == 16 || op == 17) && isInt(r, 1)) {
                return copy(d, l);
            } else if (op == 14 && isInt(l, 0) || op == 16 && isInt(l, 1)) {
                return copy(d, r);
            } else if (op == 16 && (isInt(l, 0) || isInt(r, 0))) {
                return new LoadConstInst(d, "0");
            }
        } else if (op == 19 || op == 20) {
            // "true" keeps the other side of an and, "false" that of an or
            String keep = (op == 19) ? "true" : "false";
            if (r.equals(keep)) {
                return copy(d, l);
            } else if (l.equals(keep)) {
                return copy(d, r);
            } else if (TacInstruction.isBoolean(l) || TacInstruction.isBoolean(r)) {
                return new LoadConstInst(d, (op == 19) ? "false" : "true");
            }
        }
        return null;
    }

    private static boolean isInt(String s, int value) {
        // isInteger is checked first, so parseInt is only given integer text.
        return TacInstruction.isInteger(s) && Integer.parseInt(s) == value;
    }

    private static TacInstruction copy(String dest, String source) {
        // A constant source becomes a constant load, a name a variable move.
        if (TacInstruction.isConstant(source)) {
            return new LoadConstInst(dest, source);
        }
        return new LoadVarInst(dest, source);
    }

    /**
     * Returns 1 when the branch's condition always holds, 0 when it never does, and -1 when
     * that is not known: its operands must be two int constants, or for == and != two boolean
     * or null constants.
     */
    private static int decide(CondBranchInst branch) {
        String l = branch.getLeft();
        String r = branch.getRight();
        int kind = branch.getConditionKind();
        boolean holds;
        if (TacInstruction.isInteger(l) && TacInstruction.isInteger(r)) {
            int x = Integer.parseInt(l);
            int y = Integer.parseInt(r);
            // The comparisons make kinds 0 to 5 mean ==, !=, <, <=, >, >=; any other kind with two
            // ints gives 0.
            holds = (kind == 0 && x == y) || (kind == 1 && x != y) ||
                (kind == 2 && x < y) || (kind == 3 && x <= y) ||
                (kind == 4 && x > y) || (kind == 5 && x >= y);
        } else if (kind <= 1 &&
                   (TacInstruction.isBoolean(l) || l.equals("null")) &&
                   (TacInstruction.isBoolean(r) || r.equals("null"))) {
            // Boolean and null constants are compared by their text: "null" == "null" holds,
            // "true" == "null" does not.
            holds = l.equals(r) == (kind == 0);
        } else {
            return -1;
        }
        return holds ? 1 : 0;
    }

    /**
     * Removes the edges from blocks that can no longer be reached into blocks that can, so
     * every predecessor of a reachable block is reachable.
     */
    private void unlinkUnreachable() {
        // Every block the iterator yields is taken as reachable.
        Vector reachable = new Vector();
        for (Iterator i = graph.blockIterator(); i.hasNext();) {
            reachable.add(i.next());
        }
        for (int b = 0; b < reachable.size(); b++) {
            BasicBlock cur = (BasicBlock)reachable.elementAt(b);
            // Counts down so that no index is skipped if removing an edge shortens cur's
            // predecessor list.
            for (int p = cur.predecessorCount() - 1; p >= 0; p--) {
                BasicBlock pred = cur.getPredecessor(p);
                if (!reachable.contains(pred)) {
                    pred.remove(cur);
                }
            }
        }
    }
}
