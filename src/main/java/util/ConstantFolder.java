/*
 * Rewrites three-address instructions whose operands are all literal constants into constant
 * loads, block by block over the blocks returned by the root's block iterator. Each instruction is
 * checked once, in place. A unary instruction with a constant source, or a binary instruction with
 * two constant operands, is evaluated here in Java int or boolean arithmetic and replaced by a
 * load of the result into the same destination. Results are not substituted into later
 * instructions, so an instruction is folded only when its own operands are literals. An operand of
 * the wrong literal kind or an unknown subclass raises RuntimeException, and a constant zero
 * divisor ends the process.
 */
package util;

import java.util.Iterator;

final class ConstantFolder
{
    /**
     * Entry block; foldConstants walks the blocks from here and returns this same object.
     */
    private BasicBlock root;
    boolean verbose;
      
    public ConstantFolder(BasicBlock root,
                                boolean verbose)
    {
        this.root = root;
        this.verbose = verbose;
    }

    
    /**
     * Changes the blocks in place and returns the root it was given. The loop rereads
     * instructionCount on every pass, and each replacement is stored at the current index i, so
     * the scan moves straight on to the next instruction.
     */
    public final BasicBlock foldConstants(){         
        if (verbose)
            System.out.println("Performing constant folding transformations");

        Iterator blocks = root.blockIterator();
        while(blocks.hasNext())
        {
            BasicBlock block =
                (BasicBlock)blocks.next();
            for(int i = 0; i < block.instructionCount(); i++)
            {
                TacInstruction instr =
                    block.getInstruction(i);

                TacInstruction temp = instr;
                // An instruction that names any variable as an operand matches neither branch and
                // is left unchanged.
                if(instr instanceof UnaryInst &&
                   TacInstruction.isConstant(((UnaryInst)temp).getSource()))
                {
                    UnaryInst unopInstruction =
                        (UnaryInst)temp;
                    String newValStr;
                    if(unopInstruction instanceof
                       UnaryNegInst)
                    {
                        // A constant that is not an integer literal, such as a boolean, cannot be
                        // negated and is reported rather than skipped.
                        if(!TacInstruction.isInteger(unopInstruction.getSource()))
                        {
                            throw
                                new RuntimeException("Unary negation source is not an int constant: " +
                                                     unopInstruction.toString());
                        }
                        int newValInt =
                            Integer.parseInt(unopInstruction.getSource());
                        // Example: source "5" gives "-5", and "-5" gives "5"; the int result is
                        // turned back into its decimal string.
                        newValStr = (-newValInt)+"";
                    }
                    else if(unopInstruction instanceof
                        UnaryNotInst)
                    {
                        if(!TacInstruction.isBoolean(unopInstruction.getSource()))
                        {
                            throw
                                new RuntimeException("Unary not source is not a boolean constant: " +
                                                     unopInstruction.toString());
                        }
                        // Any boolean literal other than exactly "true" counts as false, so
                        // "false" gives the new value "true".
                        boolean newValBool =
                            unopInstruction.getSource().equals("true");
                        newValStr =
                            (!newValBool)+"";
                    }
                    else
                    {
                        // Only negation and logical not are folded; any other UnaryInst subclass
                        // with a constant source is treated as an error.
                        throw
                            new RuntimeException("Bad unary opcode (" +
                                                 unopInstruction.getOpcode() +
                                                 ") in CF.transform");
                    }
                    
                    // The load keeps the original destination, so later readers of that variable
                    // see the same value without the computation.
                    LoadConstInst folded =
                        new LoadConstInst(unopInstruction.getDestination(),
                                                    newValStr);
                    folded.addComment("OPT -- constant folded unary instruction into load");
                    block.setInstruction(i,
                                         folded);
                }
                else if(instr instanceof BinaryInst &&
                        TacInstruction.isConstant(((BinaryInst)temp).getLeft()) &&
                        TacInstruction.isConstant(((BinaryInst)temp).getRight()))
                {
                    BinaryInst binopInstruction = 
                        (BinaryInst)temp;
                    String newValStr;
                    if(binopInstruction instanceof
                       BinaryAddInst ||
                       binopInstruction instanceof
                       BinarySubInst ||
                       binopInstruction instanceof
                       BinaryMulInst||
                       binopInstruction instanceof
                       BinaryDivInst ||
                       binopInstruction instanceof
                       BinaryModInst) 
                    {
                        // Each side is checked separately, so the message says which operand is
                        // not an integer literal.
                        if(!TacInstruction.isInteger(binopInstruction.getLeft()))
                        {
                            throw
                                new RuntimeException("Binary arithmetic left source is not an int constant: " +
                                                     binopInstruction.toString());
                        }
                        if(!TacInstruction.isInteger(binopInstruction.getRight()))
                        {
                            throw
                                new RuntimeException("Binary arithmetic right source is not an int constant: " +
                                                     binopInstruction.toString());
                        }
                        int leftVal =
                            Integer.parseInt(binopInstruction.getLeft());
                        int rightVal =
                            Integer.parseInt(binopInstruction.getRight());

                        // Java int arithmetic wraps on overflow; for example 7 and -2 give "5" for
                        // add, "9" for sub and "-14" for mul.
                        if(binopInstruction instanceof
                           BinaryAddInst)
                        {
                            newValStr =
                                (leftVal + rightVal)+"";
                        }
                        else if(binopInstruction instanceof
                                BinarySubInst)
                        {
                            newValStr =
                                (leftVal - rightVal)+"";
                        }
                        else if(binopInstruction instanceof
                                BinaryMulInst)
                        {
                            newValStr =
                                (leftVal * rightVal)+"";
                        }
                        else if(binopInstruction instanceof
                                BinaryDivInst)
                        {
                            // A literal zero divisor prints a message on standard error and ends
                            // the whole run with exit status 1 instead of throwing.
                            if(rightVal == 0)
                            {
                                System.err.println("Error: program divides by 0 (discovered in code optimization when constant folding)");
                                System.exit(1);
                            }
                            
                            // Java division truncates toward zero, so 7 / -2 folds to "-3".
                            newValStr =
                                (leftVal / rightVal)+"";
                        }
                        else // mod
                        {
                            if(rightVal == 0)
                            {
                                System.err.println("Error: program divides by 0 (discovered in code optimization when constant folding)");
                                System.exit(1);
                            }
                            
                            // The remainder takes the sign of the left operand, so 7 % -2 folds to
                            // "1" and -7 % 2 folds to "-1".
                            newValStr =
                                (leftVal % rightVal)+"";
                        }
                    }
                    else if(binopInstruction instanceof
                            BinaryAndInst ||
                            binopInstruction instanceof
                            BinaryOrInst)
                    {
                        // Same per-side check as the arithmetic case, here requiring boolean
                        // literals.
                        if(!TacInstruction.isBoolean(binopInstruction.getLeft()))
                        {
                            throw
                                new RuntimeException("Binary boolean logic left source is not a boolean constant: " +
                                                     binopInstruction.toString());
                        }
                        if(!TacInstruction.isBoolean(binopInstruction.getRight()))
                        {
                            throw
                                new RuntimeException("Binary boolean logic right source is not a boolean constant: " +
                                                     binopInstruction.toString());
                        }
                        
                        boolean leftVal =
                            binopInstruction.getLeft().equals("true");
                        boolean rightVal =
                            binopInstruction.getRight().equals("true");
                        
                        if(binopInstruction instanceof
                           BinaryAndInst)
                        {
                            // Both values are already known, so short-circuiting changes nothing;
                            // "true" and "false" folds to "false".
                            newValStr = (leftVal && rightVal)+"";
                        }
                        else // BinaryOrInst
                        {
                            // Example: "false" or "true" folds to "true".
                            newValStr = (leftVal || rightVal)+"";
                        }
                    }
                    else
                    {
                        // Any other BinaryInst subclass with two constant operands stops the pass
                        // here, with the opcode and instruction text in the message.
                        throw 
                            new RuntimeException("Bad binary opcode (" +
                                                 binopInstruction.getOpcode() +
                                                 ") in CF.transform: " +
                                                 binopInstruction.toString());
                    }
                
                    // Same replacement as the unary case; the added comment marks the load as
                    // produced by folding.
                    LoadConstInst folded =
                        new LoadConstInst(binopInstruction.getDestination(),
                                                    newValStr);
                    folded.addComment("OPT -- constant folded binary instruction into load");
                    block.setInstruction(i,
                                         folded);
                }
            }
        }

        return root;
    }

}
