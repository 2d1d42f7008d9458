package util;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Optimizes each basic block on its own. A variable loaded with a constant earlier in the block
 * is replaced by that constant in the block's later instructions, unary and binary instructions
 * whose operands are then all constants are computed into a constant load, and at the end
 * definitions of temporaries that no instruction of the graph reads are dropped. Fields are
 * left alone, since a call may change them.
 */
final class LocalOptimizer {
    private BasicBlock graph;
    private boolean verbose;

    public LocalOptimizer(BasicBlock g, boolean verb) {
        graph = g;
        verbose = verb;
    }

    public final void run() {
        if (verbose) {
            System.out.println("Performing local optimizations");
        }
        for (Iterator i = graph.blockIterator(); i.hasNext();) {
            optimizeBlock((BasicBlock)i.next());
        }
        // Runs after every block is optimized, since propagation and folding are what leave
        // temporaries unread.
        removeUnusedTemporaries(graph);
    }

    public final BasicBlock getResult() {
        return graph;
    }

    private static void optimizeBlock(BasicBlock cur) {
        // The table is per block, so no constant known at the end of one block is carried into the
        // next.
        Hashtable constants = new Hashtable(); // variable name -> constant it holds
        for (int k = 0; k < cur.instructionCount(); k++) {
            TacInstruction tac = cur.getInstruction(k);
            // Replace the operands that hold a known constant
            if (tac instanceof BinaryInst) {
                BinaryInst bi = (BinaryInst)tac;
                if (constants.containsKey(bi.getLeft())) {
                    bi.setLeft((String)constants.get(bi.getLeft()));
                }
                if (constants.containsKey(bi.getRight())) {
                    bi.setRight((String)constants.get(bi.getRight()));
                }
            } else if (tac instanceof UnaryInst) {
                UnaryInst ui = (UnaryInst)tac;
                if (constants.containsKey(ui.getSource())) {
                    ui.setSource((String)constants.get(ui.getSource()));
                }
            } else if (tac instanceof CondBranchInst) {
                CondBranchInst bi = (CondBranchInst)tac;
                if (constants.containsKey(bi.getLeft())) {
                    bi.setFirstOperand((String)constants.get(bi.getLeft()));
                }
                if (constants.containsKey(bi.getRight())) {
                    bi.setSecondOperand((String)constants.get(bi.getRight()));
                }
            } else if (tac instanceof ReturnInst) {
                ReturnInst ri = (ReturnInst)tac;
                // A return without a value has a null source and is left unchanged.
                if (ri.getSource() != null && constants.containsKey(ri.getSource())) {
                    ri.setSource((String)constants.get(ri.getSource()));
                }
            } else if (tac instanceof StdParamInst || tac instanceof RefParamInst) {
                ParamInst pi = (ParamInst)tac;
                if (constants.containsKey(pi.getOperand())) {
                    pi.setOperand((String)constants.get(pi.getOperand()));
                }
            } else if (tac instanceof LoadVarInst) {
                LoadVarInst li = (LoadVarInst)tac;
                if (constants.containsKey(li.getSource())) {
                    // A copy from a known constant becomes a constant load, so the table update
                    // below records the destination as constant too.
                    tac = new LoadConstInst(li.getDestination(), (String)constants.get(li.getSource()));
                    tac.addComment("OPT -- local constant propagation");
                    cur.setInstruction(k, tac);
                }
            }

            // Compute an instruction whose operands are all constants
            String value = fold(tac);
            // The defined name is read after propagation but before folding, and the folded load
            // keeps that same destination.
            String name = Optimizer.getDefinedName(tac);
            if (value != null) {
                tac = new LoadConstInst(name, value);
                tac.addComment("OPT -- local constant folding");
                cur.setInstruction(k, tac);
            }

            // A new definition replaces what was known of its name
            if (name != null) {
                // Removing first makes a later non-constant definition forget the old value; e.g.
                // x = 3 then x = y leaves x unknown.
                constants.remove(name);
                // Field names are never recorded, since a call between the load and a later use
                // may change the field.
                if (tac instanceof LoadConstInst && !Optimizer.isFieldRef(name)) {
                    constants.put(name, ((LoadConstInst)tac).getSource());
                }
            }
        }
    }

    /**
     * Returns the value of a unary or binary instruction whose operands are constants, or null
     * when it has other operands or cannot be computed here (a division or remainder by zero is
     * left for the run-time check).
     */
    private static String fold(TacInstruction tac) {
        if (tac instanceof UnaryInst) {
            String s = ((UnaryInst)tac).getSource();
            if (tac.getOpcode() == 12 && TacInstruction.isInteger(s)) {
                // Negating Integer.MIN_VALUE gives Integer.MIN_VALUE again, as Java int negation
                // wraps.
                return (-Integer.parseInt(s)) + "";
            } else if (tac.getOpcode() == 13 && TacInstruction.isBoolean(s)) {
                // Any boolean text other than "true" is taken as false.
                return (!s.equals("true")) + "";
            }
        } else if (tac instanceof BinaryInst) {
            String l = ((BinaryInst)tac).getLeft();
            String r = ((BinaryInst)tac).getRight();
            int op = tac.getOpcode();
            if (op <= 18 && TacInstruction.isInteger(l) && TacInstruction.isInteger(r)) {
                int x = Integer.parseInt(l);
                int y = Integer.parseInt(r);
                if (op == 14) {
                    // Sums, differences and products wrap as Java int does; e.g. 2147483647 + 1
                    // folds to -2147483648.
                    return (x + y) + "";
                } else if (op == 15) {
                    return (x - y) + "";
                } else if (op == 16) {
                    return (x * y) + "";
                } else if (y != 0 && op == 17) {
                    // Division truncates toward zero: -7 / 2 folds to -3 and -7 % 2 to -1.
                    return (x / y) + "";
                } else if (y != 0 && op == 18) {
                    return (x % y) + "";
                }
            } else if (op >= 19 && TacInstruction.isBoolean(l) && TacInstruction.isBoolean(r)) {
                if (op == 19) {
                    return (l.equals("true") && r.equals("true")) + "";
                } else {
                    return (l.equals("true") || r.equals("true")) + "";
                }
            }
        }
        return null;
    }

    /**
     * Adds the names the instruction reads to the table.
     */
    private static void addUsedNames(TacInstruction tac, Hashtable used) {
        String[] names = { Optimizer.getFirstOperand(tac), Optimizer.getSecondOperand(tac), null };
        if (tac instanceof ErrParamInst) {
            names[2] = ((ErrParamInst)tac).getOperand();
        } else if (tac instanceof CallInst) {
            names[2] = ((CallInst)tac).getTarget();
        }
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null) {
                used.put(names[i], Boolean.TRUE);
            }
        }
    }

    /**
     * Drops loads and unary and binary instructions that write a temporary nothing reads, until
     * none is left. Calls stay, since they have other effects.
     */
    private static void removeUnusedTemporaries(BasicBlock graph) {
        Vector blocks = new Vector(); // removing instructions leaves the edges as they are
        for (Iterator i = graph.blockIterator(); i.hasNext();) {
            blocks.add(i.next());
        }
        // Repeats until a pass removes nothing, since dropping one temporary can leave the ones it
        // read unused; e.g. @t1 = 2, @t2 = @t1 + 1 with @t2 unread takes two passes.
        boolean changed = true;
        while (changed) {
            changed = false;
            // The table is rebuilt from every block on each pass, so a name read in any block
            // keeps its definition.
            Hashtable used = new Hashtable();
            for (int b = 0; b < blocks.size(); b++) {
                BasicBlock cur = (BasicBlock)blocks.elementAt(b);
                for (int k = 0; k < cur.instructionCount(); k++) {
                    addUsedNames(cur.getInstruction(k), used);
                }
            }
            for (int b = 0; b < blocks.size(); b++) {
                BasicBlock cur = (BasicBlock)blocks.elementAt(b);
                // Walks backward so removing an instruction does not shift the indices still to
                // visit.
                for (int k = cur.instructionCount() - 1; k >= 0; k--) {
                    String name = Optimizer.getDefinedName(cur.getInstruction(k));
                    // Only names starting with @t are removed; other variables and fields keep
                    // their definitions even when unread.
                    if (name != null && name.startsWith("@t") && !used.containsKey(name)) {
                        cur.removeInstruction(k);
                        changed = true;
                    }
                }
            }
        }
    }
}
