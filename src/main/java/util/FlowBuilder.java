package util;

import java.util.Vector;

// constructs the control flow graph in the three-address code
// generation pass
final class FlowBuilder extends Visitor {

   /**
    * Class node of the class being compiled; supplies the super class, file name for error pushes
    * and class lookups for casts and calls.
    */
   private ClassNode classNode;
   /**
    * Constant folding and direct calls are enabled only when this is greater than 1.
    */
   private int optLevel;
   /**
    * symbolTable is the class's member table and gets scopes pushed per function and block;
    * methodTable receives the entry block of each function and of the init code.
    */
   private SymbolTable symbolTable, methodTable;
   /**
    * Block that new instructions are appended to; every visitor that branches leaves this pointing
    * at the join block so the caller keeps appending after the branch.
    */
   private BasicBlock currentBlock;
   /**
    * Operand name produced by the last visited expression: a temp, a scoped name, or a literal
    * such as "5", "true" or a quoted string.
    */
   private String lastResult;
   /**
    * Static, so the depths are shared by every builder instance; they are reset at the start of
    * each program and each function.
    */
   private static int loopDepth = 0, scopeDepth = 0;

   // constructor saves the class node of the current class
   // and the optimization level for the constant folding
   // improvements
   public FlowBuilder( ClassNode classNode, int optLevel ){
     // Saves the class and the optimization level, and takes both symbol tables from the class
     // node.
     this.classNode = classNode;
     this.optLevel = optLevel;
     this.symbolTable = classNode.symbols;
     this.methodTable = classNode.methodTable;
   }
   
   // generates the init code for this program
   @Override
   public final Object visitClassDecl( ClassDecl classDecl ){

     // reset the loop and scope depth for this program
     loopDepth = 0;
     // Both depths are zero here, so the init blocks are tagged as outside any loop or nested
     // scope.
     scopeDepth = 0;
     
     // create the first block in the init method
     BasicBlock entry = new BasicBlock( classDecl.getLine(), loopDepth, scopeDepth );
     // Without a super class, the entry block itself holds the init body.
     currentBlock = entry;
     // if no super class given, then only the body of the init needed
     if ( classNode.parent != null ){

       // generate super class init call
       entry.add( new DirectCallInst( classNode.parent.decl.getName() + "_init", null, 0 ) );

       // create and add a new block for the init body
       currentBlock = new BasicBlock( classDecl.getLine(), loopDepth, scopeDepth );
       // The super init call stays alone in the entry block and the body follows in its own
       // successor block.
       entry.add( currentBlock );
     }

     // process all init code for this program
     for ( Declaration m : (Vector<Declaration>) classDecl.getBody().items )
       if ( m instanceof FieldDecl )
         m.accept( this );
     
     // finally, add the *this* instruction for the return
     currentBlock.add( new ReturnInst( "this" ) );

     // add the init code to the program's 
     // symbol table
     methodTable.put( classNode.decl.getName() + "_init", entry );

     // don't process function bodies if this is a built-in class
     if ( !classNode.builtin )
       for ( Declaration m : (Vector<Declaration>) classDecl.getBody().items )
         if ( m instanceof MethodDecl )
           m.accept( this );
     
     // Init code for field definitions is generated before any function body, and built-in classes
     // register init code but no function bodies.
     return null;
   }
   
   // function definitions to construct their init code
   @Override
   public final Object visitFieldDecl( FieldDecl fieldDecl ){
     // Definitions without an initializer generate no code and leave lastResult unchanged.
     if ( fieldDecl.getInitializer() != null ){

       fieldDecl.getInitializer().accept( this );

       // Field storage name, e.g. field "x" in class "A" becomes "x@f_A".
       String result = fieldDecl.getVarName() + "@f_" + classNode.decl.getName();

       // generate move and add to current block
       LoadInst assign;
       // Literal operands become a Constant load and anything else a move, so folded values do not
       // go through a temp.
       if ( TacInstruction.isConstant( lastResult ) )
         assign = new LoadConstInst( result, lastResult );
       else
         assign = new LoadVarInst( result, lastResult );
       currentBlock.add( assign );

       // Exposes the field name as the result for whatever follows.
       lastResult = result;     
     }

     return null;
   }
   
   // builds the blocks of a function body and adds
   // its entry block to the program's symbol table
   @Override
   public final Object visitMethodDecl( MethodDecl method ){

     // reset the loop and scope depth for this function
     loopDepth = 0;
     // Each function starts at depth zero regardless of where the previous function left the
     // static counters.
     scopeDepth = 0;
     
     // create a new block for this function
     BasicBlock entry = new BasicBlock( method.getLine(), loopDepth, scopeDepth );
     // This entry block is what gets registered in methodTable, even if later statements move
     // currentBlock elsewhere.
     currentBlock = entry;

     // push the symbol table for this function
     symbolTable.enterScope();

     // visit all the params
     for ( Formal p : (Vector<Formal>) method.getParams().items )
       visitFormal( p );
     
     // process all the statements
     for ( Statement s : method.getBody().statements )
       s.accept( this );

     // process the closing (return) expression
     method.getReturnExpr().accept( this );

     // Scope exit must match the enterScope above so params do not leak into the next function.
     symbolTable.exitScope();

     // add the function to the program's 
     // symbol table
     methodTable.put( classNode.decl.getName() + "." + method.getName(), entry );
     
     // Registered under "Class.function", e.g. "A.run".
     return null;
   }

   // adds the parameter's name to the current scope
   @Override
   public final Object visitFormal( Formal param ){
     
     // add the param to this scope
     symbolTable.put( param.getName(), param.getName() + "@p" );

     // Params map to their name with an "@p" suffix, e.g. "n" becomes "n@p".
     return null;
   }

   /**
    * Declares a local, e.g. "i" becomes "i@l", storing its initial value.
    */
   @Override
   public final Object visitLocalDecl( LocalDecl localDecl ){
     // The init expression is visited before the name is put into the scope, so an initializer
     // referring to the same name resolves to any outer binding.
     String result = localDecl.getName() + "@l";
     // A local that shadows an outer binding gets storage of its own.
     if ( symbolTable.lookup( localDecl.getName() ) != null )
       result = localDecl.getName() + "_" + symbolTable.depth() + "@l";

     // force visit of init statement
     localDecl.getValue().accept( this );

     // generate move and add to current block
     LoadInst assign;
     // Constant load for literals, move for temps and names.
     if ( TacInstruction.isConstant( lastResult ) )
       assign = new LoadConstInst( result, lastResult );
     else
       assign = new LoadVarInst( result, lastResult );
     currentBlock.add( assign );

     // add this decl to the current scope
     symbolTable.put( localDecl.getName(), result );

     return null;
   }

   /**
    * Generates the expression only for its side effects; its result is dropped.
    */
   @Override
   public final Object visitExpressionStatement( ExpressionStatementNode exprStmt ){

     // lastResult is left as this expression's result but no statement reads it.
     exprStmt.getExpression().accept( this );
    
     return null;
   }

   /**
    * Builds then/else/end blocks; the condition value comes from getTarget and the then body from
    * getSource.
    */
   @Override
   public final Object visitIfStmt( IfStmt ifStmt ){

     // increase the scope depth and
     // current block's depth
     ++scopeDepth;
     // The block holding the condition test is counted one level deeper.
     currentBlock.setScopeDepth( currentBlock.getScopeDepth() + 1 );

     // allocate the branches
     BasicBlock thenBlock = new BasicBlock( ifStmt.getThen().getLine(), loopDepth, scopeDepth );
     // Stays null when there is no else branch.
     BasicBlock elseBlock = null;
     if ( ifStmt.getElse() != null ) 
       elseBlock = new BasicBlock( ifStmt.getElse().getLine(), loopDepth, scopeDepth );
     // The join block sits back at the enclosing scope depth.
     BasicBlock endBlock = new BasicBlock( ifStmt.getLine(), loopDepth, scopeDepth - 1 );

     // process the if branch
     ifStmt.getCondition().accept( this );

     // save some stuff
     String result = lastResult;
     // Kept because visiting the branches moves currentBlock away from the block that holds the
     // test.
     BasicBlock block = currentBlock;
     
     // start with the then block
     currentBlock = thenBlock;
     block.add( thenBlock );
     // The branch may end in a block other than thenBlock, so the jump to endBlock is added to
     // whatever block is current afterwards.
     ifStmt.getThen().accept( this );       
     currentBlock.add( endBlock );

     // need to process the else block?
     if ( ifStmt.getElse() != null ){       
       currentBlock = elseBlock;
       // The successor edges are added before the branch instruction is.
       block.add( elseBlock );
       ifStmt.getElse().accept( this );
       currentBlock.add( endBlock );

       // finish if/else block
       block.add( new CondBranchInst( 0, result, 
                                         "false", elseBlock, 
                                         thenBlock ) );
     }

     else {
       // finish if block
       block.add( endBlock );
       // With no else, a false condition jumps straight to endBlock.
       block.add( new CondBranchInst( 0, result,
                                         "false", endBlock,
                                         thenBlock ) );
     }

     // Code after the if continues in the join block.
     currentBlock = endBlock;
     
     // Restores the scope depth raised on entry.
     --scopeDepth;
     
     return null;
   }

   /**
    * Builds cond, body and exit blocks with a back edge from the body's last block to cond.
    */
   @Override
   public final Object visitWhileStmt( WhileStmt whileStmt ){

     // allocate and update the blocks for this while
     ++loopDepth;
     // Cond and body are tagged with the raised loop depth, exit with the enclosing depth.
     BasicBlock condBlock = new BasicBlock( whileStmt.getCondition().getLine(), loopDepth, scopeDepth );
     BasicBlock bodyBlock = new BasicBlock( whileStmt.getBody().getLine(), loopDepth, scopeDepth );
     BasicBlock exitBlock = new BasicBlock( whileStmt.getLine(), loopDepth - 1, scopeDepth );

     // visit the conditional
     currentBlock.add( condBlock );
     currentBlock = condBlock;
     // The condition may split into several blocks, so the branch goes into the last one.
     whileStmt.getCondition().accept( this );

     // make jump to exit
     String result = lastResult;
     // A false result jumps to exitBlock, otherwise the body runs.
     CondBranchInst instr = new CondBranchInst( 0, result, "false", exitBlock, bodyBlock );
     currentBlock.add( instr );
     currentBlock.add( bodyBlock );
     currentBlock.add( exitBlock );

     // generate inst code for the body
     currentBlock = bodyBlock;
     // The body may end in a different block than bodyBlock, which is why the back edge is added
     // to currentBlock.
     whileStmt.getBody().accept( this );

     // need to add a jump to the cond block
     currentBlock.add( condBlock );

     // Code after the loop continues in the exit block.
     currentBlock = exitBlock;
     
     // Restores the loop depth raised on entry.
     --loopDepth;
     
     return null;
   }
   
   // visits the block's statements in a new scope
   @Override
   public final Object visitBlockStmt( BlockStmt block ){

     // Locals declared inside the block are dropped at exitScope.
     symbolTable.enterScope();
     
     // need to process the entire block for scoping
     for ( Statement s : block.getBody().statements )
       s.accept( this );

     // Must pair with the enterScope above.
     symbolTable.exitScope();
     
     // Used for function bodies and nested blocks alike.
     return null;
   }
   
   // adds the return instruction with the value's temp name
   @Override
   public final Object visitReturn( ReturnExpr returnStmt ){

     // handle 'return;' case
     if ( returnStmt.getExpression() == null ){
       // A null operand marks a return without a value.
       ReturnInst instr = new ReturnInst( null );
       currentBlock.add( instr );
       // Nothing else is generated for a bare return.
       return null;
     }

     // otherwise we must generate the code and return
     // the result
     returnStmt.getExpression().accept( this );
     
     // Returns the value's temp, name or literal.
     ReturnInst instr = new ReturnInst( lastResult );
     currentBlock.add( instr );

     // The return instruction is appended to the current block; no new block is started after it.
     return null;
   }
   
   // performs the assignment to the name and stores the
   // temporary result to the symbol table
   @Override
   public final Object visitAssign( AssignExpr assign ){
     // create new result name
     String result = Optimizer.newTempName();

     // lookup assign target in symbol table
     if ( assign.getQualifier() != null ){
       // Qualified names are stored as "this.name", so a qualified target is looked up with that
       // prefix.
       SymbolTable table = symbolTable;
       
       // check for super qualifier
       if ( assign.getQualifier().equals( "super" ) )
         table = classNode.parent.symbols;

       // check super table for the data
       result = (String) table.lookup( "this." + assign.getName() );
     }

     // otherwise traverse up table looking for name
     else
       result = (String) symbolTable.lookup( assign.getName() );

     // generate assign expr code
     assign.getValue().accept( this );

     // create and add the instruction
     LoadInst instr;
     // The target is resolved before the value is generated; the value goes into the resolved
     // storage name, not a fresh temp.
     if ( TacInstruction.isConstant( lastResult ) )
       instr = new LoadConstInst( result, lastResult );
     else
       instr = new LoadVarInst( result, lastResult );
     // Literal values are loaded as constants, all others are moved.
     currentBlock.add( instr );

     // The assignment's value is the target name, so chained uses read the stored value.
     lastResult = result;

     // Target storage names come from the symbol table, e.g. "x@l" or a field name.
     return null;
   }

   /**
    * Emits receiver load, argument pushes, a null check on the receiver and then a direct or
    * dispatch-table call.
    */
   @Override
   public final Object visitCall( DynamicDispatch call ){
     // advances the temp name counter
     Optimizer.newTempName();
     // nullBlock holds the runtime error call; afterBlock continues when the receiver is not null.
     BasicBlock nullBlock = new BasicBlock( call.getTarget().getLine(), loopDepth, scopeDepth );
     BasicBlock afterBlock = new BasicBlock( call.getLine(), loopDepth, scopeDepth );
     String target;
     // A target named "super" skips receiver evaluation and uses "this".
     boolean isSuper = false;

     // need to check if this is a super call
     if ( call.getTarget() instanceof NameExpr &&
          ((NameExpr) call.getTarget()).getName().equals( "super" ) )
       isSuper = true;
     
     // generate target code
     if ( !isSuper ){
       call.getTarget().accept( this );
       // Receiver value is computed before any argument.
       target = lastResult;
     }
     else
       target = "this";

     // generate load inst
     RefParamInst load = new RefParamInst( target );
     // The receiver is loaded before the arguments are pushed.
     currentBlock.add( load );
    
     // process all the args
     int argCount = 0;
     // Arguments are evaluated and pushed left to right, each right after its own code.
     for ( Expression arg : (Vector<Expression>) call.getArgs().items ){
       arg.accept( this );

       // generate and add push inst
       StdParamInst push = new StdParamInst( lastResult );
       currentBlock.add( push );

       // argCount excludes the receiver; calls below pass argCount + 1.
       ++argCount;
     }
     
     // generate error push instructions
     ErrParamInst push = new ErrParamInst( 0, "\"" + classNode.decl.getFileName() + "\"" );
     // File name and call label are pushed so the null pointer error can report where it happened.
     currentBlock.add( push );
     push = new ErrParamInst( 1, "" + call.getLine() );
     currentBlock.add( push );
     
     // generate null pointer test
     CondBranchInst cond = new CondBranchInst( 1, target, "null", afterBlock, nullBlock );
     // A non-null target goes to afterBlock, a null one to nullBlock.
     currentBlock.add( cond );
     currentBlock.add( nullBlock );
     currentBlock.add( afterBlock );

     // generate null pointer error code
     currentBlock = nullBlock;
     // The error block still falls through to afterBlock.
     DirectCallInst error = new DirectCallInst( "_null_pointer_error", null, 0 );
     currentBlock.add( error );
     currentBlock.add( afterBlock );
     
     // update new basic block
     currentBlock = afterBlock;

     // create temp var for virtual call result
     String callResult = null;
     // A call whose type is "void" gets no result temp, so lastResult ends up null.
     if ( !call.type.equals( "void" ) )
       callResult = Optimizer.newTempName();

     // check if direct call is possible
     ClassNode receiverClass = classNode.findClass( call.getTarget().type );
     String callTarget = null;
     
     // Direct calls are tried only above level 1 and never for super calls; a null name falls back
     // to dispatch.
     if ( optLevel > 1 && !isSuper )
       callTarget = Optimizer.getMethodName( receiverClass.decl.getName(), call.getMethodName() );

     // handle direct call
     if ( callTarget != null ){
       // Direct call with the receiver counted among the arguments.
       DirectCallInst callInst = new DirectCallInst( callTarget, callResult, argCount + 1 );
       currentBlock.add( callInst );
     }
     
     // otherwise use indirect call
     else {
       
       // generate temp names
       String dispatchTable = Optimizer.newTempName();
       // Temps for the dispatch table and the method pointer.
       String methodPtr = Optimizer.newTempName();

       // The super call reads the named class's table; others read slot 2 of the receiver object.
       LoadInst tableInst;

       // use special table since this is a super call
       if ( isSuper )
         tableInst = new LoadAddrInst( dispatchTable, call.getTarget().type + "_dispatch_table" );

       // use regular table
       else
         tableInst = new IndexedLoadInst( dispatchTable, target, "2" );
     
       // The table load must precede the indexed method pointer load.
       currentBlock.add( tableInst );

       // generate dispatch table index
       int methodIndex = Optimizer.getMethodIdx( call.getTarget().type, call.getMethodName() );
      
       // generate second and third instruction
       IndexedLoadInst ptrInst = new IndexedLoadInst( methodPtr, dispatchTable, "" + methodIndex );
       // Method pointer is entry methodIndex of the dispatch table.
       currentBlock.add( ptrInst );

       // generate ind call inst
       IndirectCallInst callInst = new IndirectCallInst( methodPtr, callResult, argCount + 1 );
       // Indirect call through the method pointer, receiver included in the count.
       currentBlock.add( callInst );
     }

     // done generating the caller side
     // handler code, need a new block
     BasicBlock block = currentBlock;
     // The call ends its block, so code after it starts in a new block.
     currentBlock = new BasicBlock( call.getLine(), loopDepth, scopeDepth );
     block.add( currentBlock );

     // Null for void calls.
     lastResult = callResult;
     return null;
   }

   // generate the null and class range checks for a cast
   @Override
   public final Object visitCast( CastExpr cast ){
     // A null value passes the cast without a class test; lastResult stays the original value in
     // every path.
     String classIdTemp;

     // generate expr code
     cast.getOperand().accept( this );

     // trusted casts need no runtime check
     if ( !cast.isDynamic() ){

       // Temp holding the object's class id read from slot 0.
       classIdTemp = Optimizer.newTempName();

       BasicBlock cond1 = new BasicBlock( cast.getLine(), loopDepth, scopeDepth );
       BasicBlock cond2 = new BasicBlock( cast.getLine(), loopDepth, scopeDepth );
       BasicBlock error = new BasicBlock( cast.getLine(), loopDepth, scopeDepth );
       // cond1 and cond2 are the two range tests, error the failure handler, end the join.
       BasicBlock end = new BasicBlock( cast.getLine(), loopDepth, scopeDepth );

       // check null pointer
       CondBranchInst instr = new CondBranchInst( 0, lastResult, "null", end, cond1 );
       // Null skips straight to end.
       currentBlock.add( instr );

       currentBlock.add( cond1 );
       currentBlock.add( end );
       currentBlock = cond1;

       // generate first cast test
       IndexedLoadInst inst = new IndexedLoadInst( classIdTemp, lastResult, "0" );
       // Loads the class id from slot 0 of the object.
       currentBlock.add( inst );
       
       ClassNode castClass = classNode.findClass( cast.getTypeName() );
       int classId = Optimizer.getClassId( cast.getTypeName() );
       // Valid ids form the range from classId up to classId + size, e.g. id 4 and size 3 give 7.
       int maxClassId = classId + castClass.descendantCount;
       // An id below classId fails the cast.
       CondBranchInst bInstr = new CondBranchInst( 2, classIdTemp, classId + "", error, cond2 );
       currentBlock.add( bInstr );

       currentBlock.add( cond2 );
       currentBlock.add( error );
       // The second test checks the upper end of the range.
       currentBlock = cond2;

       // generate second cast test
       bInstr = new CondBranchInst( 3, classIdTemp, maxClassId + "", end, error );
       // An id above maxClassId fails; anything in range reaches end.
       currentBlock.add( bInstr );

       currentBlock.add( error );
       currentBlock.add( end );

       // cast exception handler
       currentBlock = error;
       // Pushes file, label, the object's class id and the expected id for the error report.
       ErrParamInst pushInst = new ErrParamInst( 0, "\"" + classNode.decl.getFileName() + "\"" );
       currentBlock.add( pushInst );
       pushInst = new ErrParamInst( 1, "" + cast.getLine() );
       currentBlock.add( pushInst );
       pushInst = new ErrParamInst( 2, classIdTemp );
       currentBlock.add( pushInst );
       pushInst = new ErrParamInst( 3, "" + classId );
       currentBlock.add( pushInst );
       DirectCallInst errorCall = new DirectCallInst( "_class_cast_error", null, 0 );
       currentBlock.add( errorCall );

       // update current block after exception handler
       currentBlock.add( end );
       currentBlock = end;

     }

     // The cast's value is the checked expression itself.
     return null;
   }

   // generate class tag test and depth test code
   @Override
   public final Object visitInstanceOf( InstanceOfExpr expr ){
     // Result temp is allocated before the operand is visited, so its number is lower than the
     // operand's temps.
     String result = Optimizer.newTempName();

     // check for a trusted statement
     if ( !expr.isTrusted() ){
       // Temp receiving the object's class id.
       String classTag = Optimizer.newTempName();
       BasicBlock cond1Block = new BasicBlock( expr.getLine(), loopDepth, scopeDepth );
       BasicBlock cond2Block = new BasicBlock( expr.getLine(), loopDepth, scopeDepth );
       BasicBlock falseBlock = new BasicBlock( expr.getLine(), loopDepth, scopeDepth );
       BasicBlock endBlock = new BasicBlock( expr.getLine(), loopDepth, scopeDepth );

       // process the expression and return targets
       expr.getOperand().accept( this );
       
       // add true constant
       LoadConstInst cInstr = new LoadConstInst( result, "true" );
       // Result starts true and is overwritten only on the failing path.
       currentBlock.add( cInstr );

       // generate and compare with null
       CondBranchInst bInstr = new CondBranchInst( 0, lastResult, "null", endBlock, cond1Block );
       // Null jumps to endBlock, keeping true for a null operand.
       currentBlock.add( bInstr );
       currentBlock.add( cond1Block );
       currentBlock.add( endBlock );
       currentBlock = cond1Block;

       // extract tag from vtable and compare with tag
       IndexedLoadInst inst = new IndexedLoadInst( classTag, lastResult, "0" );
       // Class id read from slot 0 of the object.
       currentBlock.add( inst );

       ClassNode testClass = classNode.findClass( expr.getTypeName() );
       int classId = Optimizer.getClassId( expr.getTypeName() );
       // Accepted ids span classId up to classId + size.
       int maxClassId = classId + testClass.descendantCount;
       // An id below classId goes to falseBlock.
       bInstr = new CondBranchInst( 2, classTag, classId + "", falseBlock, cond2Block );
       currentBlock.add( bInstr );
       currentBlock.add( cond2Block );
       currentBlock.add( falseBlock );
       currentBlock = cond2Block;

       // generate second comparison
       bInstr = new CondBranchInst( 3, classTag, maxClassId + "", endBlock, falseBlock );
       // An id above maxClassId also goes to falseBlock; in range goes to endBlock.
       currentBlock.add( bInstr );
       currentBlock.add( falseBlock );
       currentBlock.add( endBlock );

       // add false constant
       currentBlock = falseBlock;
       cInstr = new LoadConstInst( result, "false" );
       currentBlock.add( cInstr );
       currentBlock.add( endBlock );

       // All paths join at endBlock with the result set.
       currentBlock = endBlock;
     }

     // trusted tests are always true
     else {
       // add true constant
       LoadConstInst cInstr = new LoadConstInst( result, "true" );
       // Trusted tests emit only a true constant and never visit the operand.
       currentBlock.add( cInstr );
     }

     // The result is always the temp, never a folded literal.
     lastResult = result;     
     
     return null;
   }

   // calls the runtime clone function on the class template
   // and runs the class init on the copy
   @Override
   public final Object visitNew( NewExpr newExpr ){
     // template holds the class template, copy the cloned object.
     String template = Optimizer.newTempName();
     String copy = Optimizer.newTempName();

     // generate code for clone
     LoadAddrInst templateInst = new LoadAddrInst( template, newExpr.getTypeName() + "_template" );
     // Template table for the type is loaded into template.
     currentBlock.add( templateInst );
     RefParamInst paramInst = new RefParamInst( template );
     // The template is loaded, then file and label are pushed for error reporting.
     currentBlock.add( paramInst );
     ErrParamInst pushInst = new ErrParamInst( 0, "\"" + classNode.decl.getFileName() + "\"" );
     currentBlock.add( pushInst );
     pushInst = new ErrParamInst( 1, "" + newExpr.getLine() );
     currentBlock.add( pushInst );

     // call the function
     DirectCallInst callInst = new DirectCallInst( "Object.clone", copy, 1 );
     // Clone with one argument, the template.
     currentBlock.add( callInst );

     // pass the copy to the class init
     paramInst = new RefParamInst( copy );
     // The copy becomes the only argument of the type's init function.
     currentBlock.add( paramInst );

     // Init returns the object; its temp is the expression result.
     String result = Optimizer.newTempName();
     callInst = new DirectCallInst( newExpr.getTypeName() + "_init", result, 1 );
     currentBlock.add( callInst );
     
     // The clone expression yields the init result.
     lastResult = result;
     
     return null;
   }
   
   // helper function to handle comparisons of all types
   // adds a new constant to the block and branches passing
   // our new boolean value as the condition;
   // conditionKind is 0 ==, 1 !=, 2 <, 3 <=, 4 >, 5 >=
   private void compareOperands( RelationalExpr comparison, int conditionKind ){
     // setFalseBlock resets the result to false; endBlock is the join block.
     BasicBlock setFalseBlock = new BasicBlock( comparison.getLine(), loopDepth, scopeDepth );
     BasicBlock endBlock = new BasicBlock( comparison.getLine(), loopDepth, scopeDepth );

     // process left code
     comparison.getLeft().accept( this );
     // Left must be saved before the right side overwrites lastResult.
     String left = lastResult;

     // process right code
     comparison.getRight().accept( this );

     // check and handle if both constants
     if ( optLevel > 1 && TacInstruction.isConstant( left ) && 
          TacInstruction.isConstant( lastResult ) ){

       // Folding only when both sides are literals and optimization is above level 1.
       String right = lastResult;
       // Defaults to true; each case below only switches it to false.
       lastResult = "true";

       // handle equality comparisons
       if ( conditionKind == 0 ){    
         // Equality compares the literal text, so "1" and "01" differ.
         if ( !left.equals( right ) )
           lastResult = "false";
       }
       
       else if ( conditionKind == 1 ){
         if ( left.equals( right ) )
           lastResult = "false";
       }
       
       // handle integer comparisons
       else {
       
         // Ordering comparisons fold only integer literals; anything else throws.
         if ( !TacInstruction.isInteger( left ) || !TacInstruction.isInteger( right ) )
           throw new RuntimeException( "Bad constants in relational comparison" );
         
         // Literals that overflow int make parseInt throw.
         int l = Integer.parseInt( left );
         int r = Integer.parseInt( right );
         
         if ( conditionKind == 2 ){          
           // l < r holds unless l >= r.
           if ( l >= r )
             lastResult = "false";
         }
 
         else if ( conditionKind == 4 ){         
           // l > r holds unless l <= r.
           if ( l <= r )
             lastResult = "false";

         }
         
         else if ( conditionKind == 3 ){
           // l <= r holds unless l > r.
           if ( l > r )
             lastResult = "false";
         }
         
         else if ( conditionKind == 5 ){
           // l >= r holds unless l < r.
           if ( l < r )
             lastResult = "false";
         }
         
         else 
           throw new RuntimeException( "Bad type in relational comparison" );       
       }
     }
         
     // handle no optimization case
     else {
       
       // generate the name and add the constant
       // initially we want to go to the false branch
       String result = Optimizer.newTempName();
       // Result starts true and stays true when the comparison holds.
       LoadConstInst constant = new LoadConstInst( result, "true" );
       currentBlock.add( constant );

       // add the conditional depending
       // on the conditionKind of comparison
       CondBranchInst instr = new CondBranchInst( conditionKind, left, lastResult, endBlock, setFalseBlock );
       // Holding jumps past the reset to endBlock; failing falls to setFalseBlock, which sets false.
       currentBlock.add( instr );
       currentBlock.add( setFalseBlock );
       currentBlock.add( endBlock );       
       currentBlock = setFalseBlock;

       // update the constant and add it
       constant = new LoadConstInst( result, "false" );
       // This path stores false and joins at endBlock.
       currentBlock.add( constant );
       currentBlock.add( endBlock );

       // Code continues in the join block with the result temp.
       currentBlock = endBlock;
       lastResult = result;
     }     
   }

   // cases for all comparison operators
   @Override
   public final Object visitLess( LessOp lessExpr ){
     // Type code 2 is less than.
     compareOperands( lessExpr, 2 );

     return null;
   }
   
   @Override
   public final Object visitGreater( GreaterOp greaterExpr ){
     // Type code 4 is greater than.
     compareOperands( greaterExpr, 4 );

     return null;
   }
   
   @Override
   public final Object visitLessEqual( LessEqualOp lessEqualExpr ){
     // Type code 3 is less or equal.
     compareOperands( lessEqualExpr, 3 );

     return null;
   }
   
   @Override
   public final Object visitGreaterEqual( GreaterEqualOp greaterEqualExpr ){
     // Type code 5 is greater or equal.
     compareOperands( greaterEqualExpr, 5 );

     return null;
   }    
 
   @Override
   public final Object visitEqual( EqualOp equalExpr ){
     // Type code 0 is equality.
     compareOperands( equalExpr, 0 );

     return null;
   }
   
   @Override
   public final Object visitNotEqual( NotEqualOp notEqualExpr ){
     // Type code 1 is inequality.
     compareOperands( notEqualExpr, 1 );

     return null;
   }
   
   // handle all binary expressions
   @Override
   public final Object visitAdd( AddOp add ){
     // Left is evaluated and saved before right.
     add.getLeft().accept( this );
     String left = lastResult; 
     add.getRight().accept( this );

     // perform constant folding if possible
     if ( optLevel > 1 &&
          TacInstruction.isInteger( left ) &&
          TacInstruction.isInteger( lastResult ) ){
              
       // Folds two integer literals, e.g. "2" and "3" give "5"; Java int addition wraps on
       // overflow.
       lastResult = "" + (Integer.parseInt( left ) + Integer.parseInt( lastResult ));
       
       return null;
     }

     // otherwise we will generate code
     String result = Optimizer.newTempName();
     // Otherwise an add into a new temp.
     BinaryAddInst add1 = new BinaryAddInst( result, left, lastResult );
     currentBlock.add( add1 );
     lastResult = result;

     return null;
   }
   
   @Override
   public final Object visitSubtract( SubtractExpr sub ){
     // Left is evaluated and saved before right.
     sub.getLeft().accept( this );     
     String left = lastResult;
     sub.getRight().accept( this );     

     // fold if possible
     if ( optLevel > 1 &&
          TacInstruction.isInteger( left ) &&
          TacInstruction.isInteger( lastResult ) ){
              
       // Folds, e.g. "7" minus "10" gives "-3".
       lastResult = "" + (Integer.parseInt( left ) - Integer.parseInt( lastResult ));
       
       return null;
     }

     // generate code
     String result = Optimizer.newTempName();
     // Otherwise a subtract into a new temp.
     BinarySubInst sub1 = new BinarySubInst( result, left, lastResult );
     currentBlock.add( sub1 );
     lastResult = result;

     return null;
   }
   
   // generates the result name and the inst to the previous block
   @Override
   public final Object visitMultiply( MulOp mul ){
     // Left is evaluated and saved before right.
     mul.getLeft().accept( this );     
     String left = lastResult;
     mul.getRight().accept( this );

     // constant folding
     if ( optLevel > 1 &&
          TacInstruction.isInteger( left ) &&
          TacInstruction.isInteger( lastResult ) ){
              
       // Folds, e.g. "4" times "5" gives "20".
       lastResult = "" + Integer.parseInt( left ) * Integer.parseInt( lastResult );
       
       return null;
     }

     // generate code
     String result = Optimizer.newTempName();
     // Otherwise a multiply into a new temp.
     BinaryMulInst mul1 = new BinaryMulInst( result, left, lastResult );
     currentBlock.add( mul1 );
     lastResult = result;

     return null;
   }
   
   // handle divide by zero case
   @Override
   public final Object visitIntDivide( IntDivideNode div ){
     // Left is evaluated and saved before right.
     div.getLeft().accept( this );
     String left = lastResult;
     div.getRight().accept( this );

     // check divide by zero case
     if ( optLevel <= 1 || !(div.getRight() instanceof IntLiteral) ||
          ((IntLiteral) div.getRight()).getValue().equals( "0" ) ){
       
       // advances the temp name counter
       Optimizer.newTempName();
       // The zero check is skipped only above level 1 with a nonzero integer literal divisor.
       Optimizer.newTempName();

       // create new blocks
       BasicBlock zeroDivBlock = new BasicBlock( div.getLine(),
                                              loopDepth,
                                              scopeDepth );
       // zeroDivBlock reports the error; afterBlock continues the division.
       BasicBlock afterBlock = new BasicBlock( div.getLine(),
                                               loopDepth,
                                               scopeDepth );

       // generate and add zero test
       CondBranchInst inst = new CondBranchInst( 1,
                                                 lastResult, "0", afterBlock,
                                                 zeroDivBlock );

       // A divisor not equal to 0 goes to afterBlock.
       currentBlock.add( inst );
       currentBlock.add( zeroDivBlock );
       currentBlock.add( afterBlock );

       // add instructions to error block
       currentBlock = zeroDivBlock;
       
       // File name and label are pushed for the error report.
       ErrParamInst push = new ErrParamInst(0, "\"" + classNode.decl.getFileName() + "\"");
       currentBlock.add( push );
       push = new ErrParamInst(1, "" + div.getLine() );
       currentBlock.add( push );
       // Runtime divide-by-zero error call.
       DirectCallInst call = new DirectCallInst("_divide_zero_error", null, 0);
       currentBlock.add( call );
       
       // update the block after the zero check
       currentBlock.add( afterBlock );
       // The error block falls through and code continues after the check.
       currentBlock = afterBlock;
     }
     
     // constant folding
     if ( optLevel > 1 &&
          TacInstruction.isInteger( left ) &&
          TacInstruction.isInteger( lastResult ) &&
          !lastResult.equals( "0" ) ){
           
       // Folds nonzero literal divisors, e.g. "7" / "2" gives "3" with truncation toward zero.
       lastResult = "" + Integer.parseInt( left ) / Integer.parseInt( lastResult );
       
       return null;
     }

     // handle runtime divide
     String result = Optimizer.newTempName();
     // Otherwise a divide into a new temp.
     BinaryDivInst div1 = new BinaryDivInst( result, left, lastResult );
     currentBlock.add( div1 );
     
     lastResult = result;

     return null;
   }
   
   @Override
   public final Object visitRemainder( RemainderOp rem ){
     // Left is evaluated and saved before right.
     rem.getLeft().accept( this );
     String left = lastResult;
     rem.getRight().accept( this );

     // check divide by zero case
     if ( optLevel <= 1 || !(rem.getRight() instanceof IntLiteral) ||
          ((IntLiteral) rem.getRight()).getValue().equals( "0" ) ){
       
       // advances the temp name counter
       Optimizer.newTempName();
       // Same zero check as division, skipped only for a nonzero literal divisor above level 1.
       Optimizer.newTempName();

       // create new blocks
       BasicBlock zeroDivBlock = new BasicBlock( rem.getLine(),
                                              loopDepth,
                                              scopeDepth );
       // zeroDivBlock reports the error; afterBlock continues.
       BasicBlock afterBlock = new BasicBlock( rem.getLine(),
                                               loopDepth,
                                               scopeDepth );

       // generate and add zero test
       CondBranchInst inst = new CondBranchInst( 1,
                                                 lastResult, "0", afterBlock,
                                                 zeroDivBlock );

       // A divisor not equal to 0 goes to afterBlock.
       currentBlock.add( inst );
       currentBlock.add( zeroDivBlock );
       currentBlock.add( afterBlock );

       // add instructions to error block
       currentBlock = zeroDivBlock;
       
       // File name and label are pushed for the error report.
       ErrParamInst push = new ErrParamInst(0, "\"" + classNode.decl.getFileName() + "\"");
       currentBlock.add( push );
       push = new ErrParamInst(1, "" + rem.getLine() );
       currentBlock.add( push );
       // Shares the divide-by-zero error call with division.
       DirectCallInst call = new DirectCallInst("_divide_zero_error", null, 0);
       currentBlock.add( call );
       
       // update the block after the zero check
       currentBlock.add( afterBlock );
       // Code continues after the check.
       currentBlock = afterBlock;
     }

     // constant folding
     if ( optLevel > 1 && 
          TacInstruction.isInteger( left ) &&
          TacInstruction.isInteger( lastResult ) &&
          !lastResult.equals( "0" ) ){
           
       // Folds with Java's sign rule, e.g. "-7" % "2" gives "-1".
       lastResult = "" + Integer.parseInt( left ) % Integer.parseInt( lastResult );
       
       return null;
     }     
     
     // handle runtime remainder
     String result = Optimizer.newTempName();
     // Otherwise a remainder into a new temp.
     BinaryModInst rem1 = new BinaryModInst( result, left, lastResult );
     currentBlock.add( rem1 );
     lastResult = result;

     return null;
   }
   
   @Override
   public final Object visitAnd( AndOp and ){
     // Both sides are always evaluated; there is no short circuit.
     and.getLeft().accept( this );
     String left = lastResult;
     and.getRight().accept( this );

     // constant folding
     if ( optLevel > 1 && TacInstruction.isBoolean( left ) &&
          TacInstruction.isBoolean( lastResult ) ){
       // Folds two boolean literals; if neither is false, lastResult already holds "true".
       if ( left.equals( "false" ) || lastResult.equals( "false" ) )
         lastResult = "false";

       return null;
     }

     // generate code
     String result = Optimizer.newTempName();
     // Otherwise an and into a new temp.
     BinaryAndInst and1 = new BinaryAndInst( result, left, lastResult );
     currentBlock.add( and1 );
     lastResult = result;

     return null;
   }
   
   @Override
   public final Object visitOr( OrOp or ){
     // Both sides are always evaluated; there is no short circuit.
     or.getLeft().accept( this );
     String left = lastResult;
     or.getRight().accept( this );

     // constant folding
     if ( optLevel > 1 && TacInstruction.isBoolean( left ) &&
          TacInstruction.isBoolean( lastResult ) ){
       // Folds two boolean literals; if neither is true, lastResult already holds "false".
       if ( left.equals( "true" ) || lastResult.equals( "true" ) )
         lastResult = "true";

       return null;
     }

     // generate code
     String result = Optimizer.newTempName();
     // Otherwise an or into a new temp.
     BinaryOrInst or1 = new BinaryOrInst( result, left, lastResult );
     currentBlock.add( or1 );
     lastResult = result;

     return null;
   }
   
   // handle unary expressions
   @Override
   public final Object visitNegate( NegateOp neg ){
     // create new result
     String result = Optimizer.newTempName();
     // The temp is taken before visiting, so it is consumed even when folding.
     neg.getOperand().accept( this );

     // fold if possible
     if ( optLevel > 1 &&
          TacInstruction.isInteger( lastResult ) ){
              
       // Folds, e.g. "5" becomes "-5".
       lastResult = "" + -1 * Integer.parseInt( lastResult );
       
       return null;
     }

     // generate negate instruction
     UnaryNegInst neg1 = new UnaryNegInst( result, lastResult );
     // Otherwise a negate into the temp.
     currentBlock.add( neg1 );
     lastResult = result;

     return null;
   }
   
   @Override
   public final Object visitNot( NotOp not ){
     // create new result
     String result = Optimizer.newTempName();
     // The temp is taken before visiting, so it is consumed even when folding.
     not.getOperand().accept( this );

     // check if inverting
     if ( optLevel > 1 &&
          TacInstruction.isBoolean( lastResult ) ){
       // Folds a boolean literal to its opposite.
       if ( lastResult.equals( "false" ) )
         lastResult = "true";

       else
         lastResult = "false";

       return null;
     }

     // generate code
     UnaryNotInst not1 = new UnaryNotInst( result, lastResult );
     // Otherwise a not into the temp.
     currentBlock.add( not1 );
     lastResult = result;

     return null;
   }
   
   // search the symbol table for the name passed and
   // update the last result variable with the temp
   @Override
   public final Object visitName( NameExpr nameExpr ){
     
     // check if a qualifier was given
     if ( nameExpr.getQualifier() != null ){
       // Qualified names are read as "this."-prefixed entries in the member or super table.
       SymbolTable table = symbolTable;
       
       // we will need to access the super
       // class's members
       if ( nameExpr.getQualifier().equals( "super" ) )
         table = classNode.parent.symbols;

       // put the "this." in front of the name
       lastResult = (String) table.lookup( "this." + nameExpr.getName() );
     }

     // need to check for null and this values
     else if ( nameExpr.getName().equals( "null" ) || 
               nameExpr.getName().equals( "this" ) )
       lastResult = nameExpr.getName();

     // otherwise traverse up symbol table
     else
       lastResult = (String) symbolTable.lookup( nameExpr.getName() );

     // Unqualified "null" and "this" pass through by name; other names resolve through enclosing
     // scopes.
     return null;
   }
   
   // returns the value passed in place
   // of where the temp is required
   @Override
   public final Object visitIntLiteral( IntLiteral literal ){

     // Integer literals are used in place without a temp.
     lastResult = literal.getValue();

     return null;
   }
   
   @Override
   public final Object visitBoolLiteral( BoolLiteral literal ){

     // Boolean literals are used in place as "true" or "false".
     lastResult = literal.getValue();

     return null;
   }
   
   @Override
   public final Object visitStringLiteral( StringLiteral literal ){

     // Quotes are added so the string text appears as a literal operand.
     lastResult = "\"" + literal.getValue() + "\"";

     return null;
   }
}
