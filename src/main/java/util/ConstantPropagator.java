/*
 * Performs constant propagation over a control-flow graph of three-address instructions, in two
 * calls that must run in order. analyze lists the blocks in the order the graph's block iterator
 * yields them and records each block's last definition of every name. It then iterates to a fixed
 * point to find which definitions reach each block's entry, storing them in blockDefinitions.
 * transform walks the blocks in that same order, tracks definitions made earlier in the current
 * block, and rewrites an operand into a literal when its only definition loads a constant; the
 * graph is changed in place and returned.
 */
package util;

import java.util.Iterator;
import java.util.Vector;

final class ConstantPropagator {
    /**
     * Its blockIterator supplies the blocks to both passes; transform relies on the iterator
     * yielding them in the same order as in analyze, since blockDefinitions is indexed by
     * position.
     */
    private BasicBlock graph;
    private boolean verbose;
    private Vector variables = new Vector(); // vector of Strings
    /**
     * One vector per block, in iterator order, holding the definitions that reach the block's
     * entry; it stays null until analyze runs, which transform checks.
     */
    private Vector blockDefinitions; // vector of vectors of instructions

    public ConstantPropagator(BasicBlock g, boolean verb) {
        graph = g;
        verbose = verb;
    }

    public final void analyze() {
        if (verbose) {
            System.out.println("Performing constant propagation analysis");
        }
        
        Iterator i;
        Vector blocks = new Vector(); // vector of CFG basic blocks
        Vector parameters = new Vector(); // names of the parameters the graph reads
        variables.add("this");
        for (i = graph.blockIterator(); i.hasNext();) {
            BasicBlock cur = (BasicBlock)i.next();
            for (int k = 0; k < cur.instructionCount(); k++) {
                TacInstruction tac = cur.getInstruction(k);
                String firstOperand = Optimizer.getFirstOperand(tac);
                String secondOperand = Optimizer.getSecondOperand(tac);
                String definedName = Optimizer.getDefinedName(tac);
                // Field references met as operands or definitions are gathered into variables,
                // which starts with "this"; repeats are kept.
                if (firstOperand != null && Optimizer.isFieldRef(firstOperand)) {
                    variables.add(firstOperand);
                }
                if (secondOperand != null && Optimizer.isFieldRef(secondOperand)) {
                    variables.add(secondOperand);
                }
                if (definedName != null && Optimizer.isFieldRef(definedName)) {
                    variables.add(definedName);
                }
                // Each parameter name is listed once, however many instructions read it.
                if (firstOperand != null && firstOperand.endsWith("@p") && !parameters.contains(firstOperand)) {
                    parameters.add(firstOperand);
                }
                if (secondOperand != null && secondOperand.endsWith("@p") && !parameters.contains(secondOperand)) {
                    parameters.add(secondOperand);
                }
            }
            // A block's position in blocks is its index into every per-block vector below.
            blocks.add(cur);
        }
        
        blockDefinitions = new Vector();
        Vector allDefs = new Vector(); // vector of vectors of instructions
        Vector allDefNames = new Vector(); // vector of vectors of strings 
        for (int i2 = 0; i2 < blocks.size(); i2++) {
            BasicBlock cur = (BasicBlock)blocks.elementAt(i2);
            Vector newDefVec = new Vector();
            Vector defs = new Vector();
            Vector names = new Vector();
            // defs holds each name's last definition in the block and names the matching names;
            // together they are what the block itself passes to its successors.
            collectDefinitions(cur, defs, names);
            // Entry sets start empty and are filled only by the parameter seeding and the
            // fixed-point loop below.
            blockDefinitions.add(newDefVec);
            allDefs.add(defs);
            allDefNames.add(names);
        }
        // A parameter holds the caller's value on entry. The entry block (the first in blocks)
        // gets a definition of each, so a constant assigned to it on only some paths is never
        // taken for its one reaching definition.
        for (int p = 0; p < parameters.size(); p++) {
            String name = (String)parameters.elementAt(p);
            ((Vector)blockDefinitions.elementAt(0)).add(new LoadVarInst(name, name));
        }
        
        // Each pass recomputes a block's entry set as the union of its predecessors' outgoing
        // sets; the loop ends after a pass in which no block's new set holds an instruction
        // missing from its current one.
        boolean changed = true;
        while (changed) {
            changed = false;
            for (int b = 0; b < blocks.size(); b++) {
                BasicBlock cur = (BasicBlock)blocks.elementAt(b);
                Vector newDefVec = new Vector();
                
                for (int i3 = 0; i3 < cur.predecessorCount(); i3++) {
                    // Predecessors are found by their position in blocks.
                    int predIndex = blocks.indexOf(cur.getPredecessor(i3));
                    Vector predDefVec = (Vector)blockDefinitions.elementAt(predIndex);
                    Vector predNewDefs = (Vector)allDefs.elementAt(predIndex);
                    Vector predNewNames = (Vector)allDefNames.elementAt(predIndex);

                    // A predecessor's outgoing set is its own last definitions plus the entry
                    // definitions of names it never redefines. For example, if it ends with x := 5
                    // and receives x := 3 and y := 2, it passes on x := 5 and y := 2.
                    Vector predOut = new Vector();
                    predOut.addAll(predNewDefs);
                    for (int k = 0; k < predDefVec.size(); k++) {
                        TacInstruction tac = (TacInstruction)predDefVec.elementAt(k);
                        String definedName = Optimizer.getDefinedName(tac);
                        if (definedName != null) {
                            if (!predNewNames.contains(definedName) &&
                                !predOut.contains(tac)) {
                                predOut.add(tac);
                            }
                        }
                    }
                    
                    // Merged without duplicates, so a definition arriving from two predecessors
                    // appears once.
                    for (int k = 0; k < predOut.size(); k++) {
                        TacInstruction tac = (TacInstruction)predOut.elementAt(k);
                        if (!newDefVec.contains(tac)) {
                            newDefVec.add(tac);
                        }
                    }
                }
                
                Vector curDefVec = (Vector)blockDefinitions.elementAt(b);
                boolean localChanged = false;
                // Only a new set holding something the current one lacks counts as change; a set
                // contained in the current one is not stored.
                localChanged = !(curDefVec.containsAll(newDefVec));
                // Keeps changed true once any block in this pass has grown.
                if (changed || localChanged) {
                    changed = true;
                } else {
                    changed = false;
                }
                if (localChanged) {
                    blockDefinitions.setElementAt(newDefVec, b);
                }
            }
        }
    }
    
    /**
     * Scans the block backwards, so the first definition met for a name is the block's last one
     * and earlier definitions of that name are skipped. Instructions that define no name are
     * ignored.
     */
    private static void collectDefinitions(BasicBlock cur, Vector defs, Vector names) {
        for (int k = (cur.instructionCount() - 1); k >= 0; k--) {
            TacInstruction tac = cur.getInstruction(k);
            String definedName = Optimizer.getDefinedName(tac);
            if (definedName != null) {
                if (!names.contains(definedName)) {
                    defs.add(tac);
                    names.add(definedName);
                }   
            }
        }
    }

    /**
     * Block index b follows the iterator, matching the positions analyze gave blockDefinitions.
     */
    public final BasicBlock transform() {
        if (blockDefinitions == null) {
            throw new RuntimeException("Can't call CP.transform before calling CP.analyze");
        }
        
        if (verbose) {
            System.out.println("Performing constant propagation transformations");
        }

        Iterator i;
        int b = 0;
        for (i = graph.blockIterator(); i.hasNext(); b++) {
            BasicBlock cur = (BasicBlock)i.next();
            // search for uses of variables with one definition in this block,
            // and replace the uses with the instruction that includes the definition
            Vector defs = (Vector)blockDefinitions.elementAt(b);
            // Definitions made so far in this block, at most one per name (the latest). They take
            // precedence over the entry set because a local definition hides every definition
            // reaching the block.
            Vector localDefs = new Vector();
            Vector localDefNames = new Vector();
            for (int k = 0; k < cur.instructionCount(); k++) {
                TacInstruction tac = cur.getInstruction(k);
                String definedName = Optimizer.getDefinedName(tac);
                String firstOperand = Optimizer.getFirstOperand(tac);
                String secondOperand = Optimizer.getSecondOperand(tac);
                
                // Phi operands are never rewritten; only the Phi's definition is recorded below.
                if (tac instanceof Phi) {
                    // nothing to do here
                } else {
                    TacInstruction newValue = null;
                    // Only qualified names that are not field references are candidates; literals
                    // and fields keep their operand.
                    if (firstOperand != null && TacInstruction.isQualifiedName(firstOperand) && !Optimizer.isFieldRef(firstOperand)) {
                        // A name defined earlier in this block uses its latest local definition,
                        // otherwise the unique reaching definition; none, or several unequal ones,
                        // give null.
                        if (localDefNames.contains(firstOperand)) {
                            TacInstruction value = findUniqueDefinition(localDefs, firstOperand);
                            newValue = value;
                        } else {
                            TacInstruction value = findUniqueDefinition(defs, firstOperand);
                            newValue = value;
                        }
                    }
                    
                    // Substitution needs the single definition to load a constant literal; a
                    // non-constant local definition, such as a binary result, blocks propagation
                    // even if a constant reaches the block.
                    if (newValue != null && newValue instanceof LoadConstInst) {
                        LoadConstInst curVal = (LoadConstInst)newValue;
                        if (TacInstruction.isConstant(curVal.getSource()) && !Optimizer.isFieldRef(curVal.getDestination())) {
                            if (tac instanceof CondBranchInst) {
                                CondBranchInst bi = (CondBranchInst)tac;
                                bi.setFirstOperand(curVal.getSource());
                            } else if (tac instanceof BinaryInst) {
                                BinaryInst bi = (BinaryInst)tac;
                                bi.setLeft(curVal.getSource());
                            } else if (tac instanceof UnaryInst) {
                                UnaryInst ui = (UnaryInst)tac;
                                ui.setSource(curVal.getSource());
                            } else if (tac instanceof LoadVarInst) {
                                LoadInst load = (LoadInst)tac;
                                tac = new LoadConstInst(load.getDestination(), curVal.getSource());
                                cur.setInstruction(k, tac);
                            } else if (tac instanceof StdParamInst) {
                                StdParamInst si = (StdParamInst)tac;
                                si.setOperand(curVal.getSource());
                            } else if (tac instanceof RefParamInst) {
                                RefParamInst li = (RefParamInst)tac;
                                li.setOperand(curVal.getSource());
                            } else if (tac instanceof ReturnInst) {
                                ReturnInst ret = (ReturnInst)tac;
                                ret.setSource(curVal.getSource());
                            } else if (tac instanceof IndexedLoadInst) {
                                IndexedLoadInst ti = (IndexedLoadInst)tac;
                                ti.setFirstOperand(curVal.getSource());
                            } else {
                                // Any other instruction kind with a propagatable first operand
                                // stops the pass with an exception instead of being left
                                // unchanged.
                                throw new RuntimeException("Unknown/unsupported one/two-operand instruction: " + tac.toString());
                            }
                            tac.addComment("OPT -- propagated constant into first operand");
                        }
                    }
                    
                    // The second operand was read before any rewrite above, so it is still the
                    // original name.
                    newValue = null;
                    if (secondOperand != null && TacInstruction.isQualifiedName(secondOperand) && !Optimizer.isFieldRef(secondOperand)) {
                        if (localDefNames.contains(secondOperand)) {
                            TacInstruction value = findUniqueDefinition(localDefs, secondOperand);
                            newValue = value;
                        } else {
                            TacInstruction value = findUniqueDefinition(defs, secondOperand);
                            newValue = value;
                        }
                    }
                    
                    if (newValue != null && newValue instanceof LoadConstInst) {
                        LoadConstInst curVal = (LoadConstInst)newValue;
                        if (TacInstruction.isConstant(curVal.getSource()) && !Optimizer.isFieldRef(curVal.getDestination())) {
                            if (tac instanceof CondBranchInst) {
                                CondBranchInst bi = (CondBranchInst)tac;
                                bi.setSecondOperand(curVal.getSource());
                            } else if (tac instanceof BinaryInst) {
                                BinaryInst bi = (BinaryInst)tac;
                                bi.setRight(curVal.getSource());
                            } else if (tac instanceof IndexedLoadInst) {
                                IndexedLoadInst ti = (IndexedLoadInst)tac;
                                ti.setSecondOperand(curVal.getSource());
                            } else if (tac instanceof ArrayStore) {
                                IndexedLoadInst ti = (IndexedLoadInst)tac;
                                ti.setSecondOperand(curVal.getSource());
                            } else {
                                throw new RuntimeException("Unknown/unsupported two-operand instruction: " + tac.toString());
                            }
                            tac.addComment("OPT -- propagated constant into second operand");
                        }
                    }
                }
                
                // Records this instruction as the latest definition of its name, dropping the
                // earlier local one so later lookups find exactly one. Example: x := 1 then x := 2
                // leaves only x := 2 in localDefs, so a following use of x gets 2.
                if (definedName != null) {
                    if (localDefNames.contains(definedName)) {
                        for (int k2 = 0; k2 < localDefs.size(); k2++) {
                            TacInstruction def = (TacInstruction)localDefs.elementAt(k2);
                            String curName = Optimizer.getDefinedName(def);
                            if (definedName.equals(curName)) {
                                localDefs.remove(def);
                                break;
                            }
                        }
                    }
                        
                    // localDefNames may repeat a name; only membership is tested.
                    localDefNames.add(definedName);
                    localDefs.add(tac);
                }
            }
        }
        
        // The same graph object is returned, its instructions changed in place.
        return graph;
    }
    
    /**
     * Returns the one instruction in vec defining name, treating entries equal under equals as the
     * same, or null when none or two unequal ones define it. For x, {x := 5, y := 2} gives x := 5,
     * while {x := 5, x := 7} gives null.
     */
    private static TacInstruction findUniqueDefinition(Vector vec, String name) {
        TacInstruction result = null;
        boolean ambiguous = false;
        for (int i = 0; i < vec.size(); i++) {
            TacInstruction curDef = (TacInstruction)vec.elementAt(i);
            String curName = Optimizer.getDefinedName(curDef);
            // Each entry must define a name, as the defined name is dereferenced without a null
            // check.
            if (curName.equals(name)) {
                if (result == null) {
                    result = curDef;
                } else {
                    if (curDef.equals(result)) {
                        // nothing to do
                    } else {
                        result = null;
                        ambiguous = true;
                        break;
                    }
                }
            }
        }
        if (!ambiguous) {
            return result;
        } else {
            return null;
        }
    }
}
