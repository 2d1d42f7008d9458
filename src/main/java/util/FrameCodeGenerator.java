/*
 * Generates assembly for one class's field initializers, method bodies, statements and expressions
 * by walking the tree as a Visitor and sending each instruction to the shared MipsEmitter. Every
 * expression visit puts its value in registers[2], which the enclosing visit reads or saves before
 * evaluating more. Field, formal and local declarations enter StorageLocations into
 * classNode.symbols, and visitName and visitAssign later look them up, so declarations must be
 * visited before the names that use them. emitter.stackOffset is a running frame offset from
 * registers[30]: temporaries and locals push it up by 4 and must pop it back. Runtime checks pass
 * the line in registers[5] and the file-name string's address in registers[6] to the
 * _null_pointer_error, _class_cast_error and _divide_zero_error routines.
 */
package util;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Visits AST nodes and emits code through MipsEmitter, leaving each expression's result in
 * registers[2] for the caller to use.
 */
final class FrameCodeGenerator extends Visitor{

	/**
	 * The class being generated; it supplies the symbol table, findClass lookups, the parent for
	 * super access and the file name used in error messages.
	 */
	private ClassNode classNode;
	/**
	 * Maps a type name to its integer class tag, which visitCast and visitInstanceOf read; the
	 * empty Hashtable is replaced by the one given to the constructor.
	 */
	private Hashtable classIndexes = new Hashtable();
	private Hashtable stringConsts = new Hashtable();
	private MipsEmitter emitter;
	/**
	 * Offset from registers[30] of the last formal; earlier formals sit above it in 4-byte steps.
	 */
	private int formalBase;
	/**
	 * Number of fields laid out before the field this generator places; it is never updated here,
	 * so each visitFieldDecl call on one instance computes the same offset.
	 */
	private int fieldIndex;

	/**
	 * The maps, formalBase and fieldIndex are kept as passed in, so the caller must fill
	 * stringConsts with every file name and string literal before generation starts.
	 */
	public FrameCodeGenerator(ClassNode classNode, Hashtable classIndexes, Hashtable stringConsts, int formalBase, int fieldIndex, MipsEmitter emitter){
		this.classNode = classNode;
		this.classIndexes = classIndexes;
		this.stringConsts = stringConsts;
		this.formalBase = formalBase;
		this.fieldIndex = fieldIndex;
		this.emitter = emitter;
	}

	/**
	 * Returns the number that stringConsts gives a string, used to build its label, so an index of
	 * 3 yields "String_const_3"; a string missing from the map throws instead of emitting a label
	 * that would not exist.
	 */
	private int stringConstantIndex(String constant){

		Integer integer;
		if((integer =(Integer) stringConsts.get(constant)) == null){
			throw new IllegalArgumentException("String constant " + '"' + constant + " has not been added to the map");
		}else{
			return integer.intValue();
		}

	}

	public final Object visitFieldDecl(FieldDecl node){

		String name = node.getVarName();
		Expression value = node.getInitializer();

		// The field's slot sits past the object's three header words and the fieldIndex fields
		// before it, all 4 bytes wide; with fieldIndex 2 the offset is 4*(3+2) = 20.
		int offset = 4 * (3 + fieldIndex);

		// With no initializer, no store is emitted, but the name is still registered below so
		// later code can reach the slot.
		if(value != null){
			value.accept(this);
			emitter.storeWord(emitter.registers[2],offset,emitter.registers[22]);
		}

		SymbolTable symbols = classNode.symbols;
		StorageLocation location = new StorageLocation(emitter.registers[22],offset);
		// Registering both the bare name and "this." + name lets unqualified lookups and qualified
		// lookups (the ones made by visitName and visitAssign) find the same slot relative to
		// registers[22].
		symbols.put(name,location);
		symbols.put("this." + name, new StorageLocation(emitter.registers[22],offset));

		return null;

	}

	public final Object visitMethodDecl(MethodDecl node){

		SymbolTable symbols = classNode.symbols;

		// Formals and any names declared directly in the body go into this new scope and are
		// dropped by exitScope at the end.
		symbols.enterScope();

		FormalList formals = node.getParams();
		Iterator i = formals.items.iterator();
		Object item;
		// The first formal gets the highest offset and each later one 4 less, so the last ends at
		// formalBase; with three formals and formalBase 8 the offsets are 16, 12 and 8. With no
		// formals the loop never runs and currentOffset is unused.
		int formalRegion = formals.items.size() -1;
		int currentOffset = formalBase + (formalRegion << 2);

		SymbolTable largeTable = symbols;

		while(i.hasNext()){

			item = i.next();
			Formal formal = (Formal) item;
			largeTable.put(formal.getName(),new StorageLocation(emitter.registers[30],currentOffset));
			currentOffset -= 4;

		}

		StatementList body = node.getBody();
		Iterator j = body.statements.iterator();
		while(j.hasNext()){
			item = j.next();
			((Statement) item).accept(this);
		}

		ReturnExpr closing = node.getReturnExpr();
		
		// The return expression is visited after the body, so its value is the last thing left in
		// registers[2].
		visitReturn(closing);
		

		symbols.exitScope();

		return null;

	}

	public final Object visitLocalDecl(LocalDecl node){

		SymbolTable symbols = classNode.symbols;


		Expression value = node.getValue();
		// The initializer is visited without a null test, so every local declaration reaching here
		// must have one.
		value.accept(this);
		// The value goes into the next free frame slot, that slot is recorded for the name, and
		// stackOffset then moves past it so later temporaries and locals do not overwrite it.
		emitter.storeWord(emitter.registers[2],emitter.stackOffset,emitter.registers[30]);
		symbols.put(node.getName(), new StorageLocation(emitter.registers[30],emitter.stackOffset));
		emitter.stackOffset += 4;

		return null;

	}

	public final Object visitExpressionStatement(ExpressionStatementNode node){

		Expression expression = node.getExpression();
		expression.accept(this);

		return null;

	}

	public final Object visitIfStmt(IfStmt node){

		String elseLabel = emitter.newLabel();

		String endLabel = emitter.newLabel();

		node.getCondition().accept(this);
		// A zero result in registers[2] jumps to elseLabel, skipping the then part.
		emitter.branchEqual(emitter.registers[2],emitter.registers[0],elseLabel);

		node.getThen().accept(this);

		// Without this jump, control would fall from the then part into the else part.
		emitter.jump(endLabel);

		emitter.label(elseLabel);

		// With no else part, elseLabel and endLabel end up adjacent, so a false condition simply
		// continues after the statement.
		if(node.getElse() != null) node.getElse().accept(this);

		emitter.label(endLabel);

		return null;

	}

	public final Object visitWhileStmt(WhileStmt node){

		// loopLabel is placed before the condition so that the later jump(loopLabel) can jump back
		// to it.
		String loopLabel = emitter.newLabel();
		String exitLabel = emitter.newLabel();

		emitter.label(loopLabel);

		node.getCondition().accept(this); /* condition */
		emitter.branchEqual(emitter.registers[2],emitter.registers[0],exitLabel);

		node.getBody().accept(this); /* body */

		// Jumps back to re-test the condition; exitLabel, placed right after, is where a false
		// condition leaves the loop.
		emitter.jump(loopLabel);

		emitter.label(exitLabel);

		return null;
	}

	public final Object visitBlockStmt(BlockStmt node){

		SymbolTable symbols = classNode.symbols;
		symbols.enterScope();

		StatementList body = node.getBody();
		Iterator i = body.statements.iterator();
		Object item;

		while(i.hasNext()){
			item = i.next();
			((Statement) item).accept(this);
		}

		// Must come before exitScope, because size reads the scope that is about to be
		// dropped.
		emitter.stackOffset -= 4*symbols.size(); // release the stack slots of this block's locals

		symbols.exitScope();

		return null;

	}

	public final Object visitReturn(ReturnExpr node){

		if(node.getExpression() != null){
			node.getExpression().accept(this);
		}

		return null;

	}

	public final Object visitCall(DynamicDispatch node){

		int line = node.getLine();
		Expression target = node.getTarget();
		String methodName = node.getMethodName();
		CompositeNode args = node.getArgs();

		Expression darg;

		// The target's type names the class whose method table gives the slot; if the lookup
		// fails, no code is emitted and the error carries the line and file.
		ClassNode refClass = classNode.findClass(target.type);
		if(refClass == null){
			throw new RuntimeException("Reference type class lookup failed in code generation "
					+ "of dispatch to " + methodName + " at line " + line +""
					+ " in file " + classNode.decl.getFileName());
		}

		SymbolTable methodTable = refClass.methodTable;

		String notNullLabel = emitter.newLabel();

		// The target is evaluated first and saved in a frame slot, because evaluating each
		// argument overwrites registers[2].
		target.accept(this);

		emitter.storeWord(emitter.registers[2],emitter.stackOffset,emitter.registers[30]);
		emitter.stackOffset += 4;

		
		
		CompositeNode arguments = args;
		
		Iterator index = arguments.items.iterator();
		Object operand;
		
		// Arguments are evaluated and pushed one at a time; an empty list pushes nothing and only
		// the target is passed.
		while(index.hasNext()){
			operand = index.next();
			darg = (Expression) operand;
			darg.accept(this);
			// Each argument is pushed through registers[29], which then moves down 4 bytes, so
			// arguments go in source order.
			emitter.storeWord(emitter.registers[2],(-4),emitter.registers[29]);
			emitter.subtractImmediate(emitter.registers[29],emitter.registers[29],4);
		}

		
		// Popping the slot lets the load below read the saved target back into registers[4], where
		// the null test and the callee see it as the receiver.
		emitter.stackOffset -= 4;
		// The line and file string are loaded before the null test so _null_pointer_error can
		// report where the call was made.
		emitter.loadImmediate(emitter.registers[5],line);

		int file = stringConstantIndex(this.classNode.decl.getFileName()); //index of String_const_xxx
		emitter.loadAddress(emitter.registers[6],"String_const_" +file);


		emitter.loadWord(emitter.registers[4],emitter.stackOffset,emitter.registers[30]);

		
		// A non-zero receiver skips the error call; a zero receiver reaches _null_pointer_error.
		emitter.branchNotEqual(emitter.registers[4],emitter.registers[0],notNullLabel);

		emitter.jumpAndLink("_null_pointer_error");

		emitter.label(notNullLabel);
			
		boolean isSuper = false;

		// Only a bare NameExpr named "super" counts; for it the dispatch table is chosen
		// statically by the target's type instead of from the object.
		if(target instanceof NameExpr){
			NameExpr site = (NameExpr) target;
			if(site.getName().equals("super")) isSuper = true;
		}

		if(isSuper){
			emitter.loadAddress(emitter.registers[8],target.type+"_dispatch_table");
		}
		else{
			// For other targets the dispatch table address is the third header word of the object,
			// at byte offset 8.
			emitter.loadWord(emitter.registers[8],8,emitter.registers[4]);
		}

		
		// The method's slot number from the method table is scaled to bytes, so slot 3 loads the
		// entry at offset 12, and that address is called through jumpAndLinkRegister.
		emitter.loadWord(emitter.registers[8],4*((Integer) methodTable.lookup(methodName)).intValue(),emitter.registers[8]);
		emitter.jumpAndLinkRegister(emitter.registers[8]);
		

		return null;

	}

	public final Object visitNew(NewExpr node){

		// The class template's address goes in registers[4] with the line and file in registers[5]
		// and registers[6]; Object.clone then copies the template into a new object.
		emitter.loadAddress(emitter.registers[4], node.getTypeName() + "_template");
		emitter.loadImmediate(emitter.registers[5],node.getLine());

		int file = stringConstantIndex(this.classNode.decl.getFileName()); //index of String_const_xxx
		emitter.loadAddress(emitter.registers[6],"String_const_" +file);

		emitter.jumpAndLink("Object.clone"); //returns at V0

		// The new object from registers[2] becomes the argument to the class's _init routine.
		emitter.move(emitter.registers[4],emitter.registers[2]);

		emitter.jumpAndLink(node.getTypeName() + "_init");



		return null;

	}

	public final Object visitCast(CastExpr node){

		int line = node.getLine();
		String typeName = node.getTypeName();
		Expression exp = node.getOperand();
		exp.accept(this);

		// A dynamic cast emits no check, so the operand's value passes through in registers[2]
		// unchanged.
		if(!node.isDynamic()){

			String errorLabel = emitter.newLabel();
			String doneLabel = emitter.newLabel();

			// A null value jumps to doneLabel.
			emitter.branchEqual(emitter.registers[2],emitter.registers[0],doneLabel);
			// The object's class tag is read from its first word at offset 0.
			emitter.loadWord(emitter.registers[8],0,emitter.registers[2]);

			Integer classIndex = null;

			// classIndex and classIndex + descendantCount bound the class tag range that is checked; a
			// typeName with no entry in classIndexes makes unboxing throw NullPointerException.
			classIndex = (Integer) classIndexes.get(typeName);

			ClassNode targetClass = this.classNode.findClass(typeName);

			int descendantCount = targetClass.descendantCount;

			// The tag must lie between classIndex and classIndex + descendantCount inclusive; with
			// classIndex 4 and descendantCount 2, tags 4 to 6 pass and anything else jumps to
			// errorLabel.
			classIndex += descendantCount;

			emitter.loadImmediate(emitter.registers[9],classIndex.intValue());
			emitter.branchGreaterThan(emitter.registers[8],emitter.registers[9],errorLabel);
			// The subtraction restores classIndex to the class's own tag for the lower-bound test
			// and the error report.
			classIndex -= descendantCount;

			emitter.loadImmediate(emitter.registers[9],classIndex.intValue());
			emitter.branchLessThan(emitter.registers[8],emitter.registers[9],errorLabel);
			// A tag that passes both range tests reaches here and jumps to doneLabel, past the
			// cast-error call.
			emitter.jump(doneLabel);
			emitter.label(errorLabel);
			// The error routine reads the cast's type from registers[9].
			emitter.loadImmediate(emitter.registers[9],classIndex.intValue());
			emitter.loadImmediate(emitter.registers[5],line);
			int file = stringConstantIndex(this.classNode.decl.getFileName()); //index of String_const_xxx
			emitter.loadAddress(emitter.registers[6],"String_const_" +file);
			emitter.jumpAndLink("_class_cast_error");
			emitter.label(doneLabel);

		}

		return null;

	}

	/**
	 * Leaves -1 in registers[2] when the test holds and 0 when it does not; when isTrusted is
	 * true, the result is always -1 with no check.
	 */
	public final Object visitInstanceOf(InstanceOfExpr node){

		Expression exp = node.getOperand();
		String name = node.getTypeName();

		String trueLabel = emitter.newLabel();
		String falseLabel = emitter.newLabel();
		String endLabel = emitter.newLabel();


		exp.accept(this);
		if(!node.isTrusted()){
			// A null operand is never an instance: it jumps to falseLabel and gives 0.
			emitter.branchEqual(emitter.registers[2],emitter.registers[0],falseLabel);
			emitter.loadWord(emitter.registers[8],0,emitter.registers[2]);

			Integer classIndex = null;

			classIndex = (Integer) classIndexes.get(name);

			ClassNode targetClass = this.classNode.findClass(name);

			int descendantCount = targetClass.descendantCount;
			classIndex += descendantCount;

			// The same inclusive tag range as visitCast decides the result: a tag above classIndex
			// + descendantCount or below classIndex gives 0.
			emitter.loadImmediate(emitter.registers[9],classIndex.intValue());
			emitter.branchGreaterThan(emitter.registers[8],emitter.registers[9],falseLabel);
			classIndex -= descendantCount;

			emitter.loadImmediate(emitter.registers[9],classIndex.intValue());
			emitter.branchLessThan(emitter.registers[8],emitter.registers[9],falseLabel);
			emitter.jump(trueLabel);
			emitter.label(falseLabel);

			emitter.loadImmediate(emitter.registers[2],0);
			emitter.jump(endLabel);
			emitter.label(trueLabel);

			emitter.loadImmediate(emitter.registers[2],-1);
			emitter.label(endLabel);

		}else{
			emitter.loadImmediate(emitter.registers[2],-1);
		}

		return null;

	}

	public final Object visitAssign(AssignExpr node){

		String reference = node.getQualifier();
		String name = node.getName();
		Expression operand = node.getValue();
		SymbolTable symbols = classNode.symbols;

		operand.accept(this);
		StorageLocation location = null;

		// A qualified target is looked up under "this." + name, in the parent class's table when
		// the qualifier is "super", so only fields match; an unqualified name can resolve to a
		// local, formal or field.
		if(reference != null){
			if(reference.equals("super")){
				symbols = classNode.parent.symbols;
			}
			location = (StorageLocation) symbols.lookup("this." + name);
		}else{
			location = (StorageLocation) symbols.lookup(name);
		}

		if(location == null){

			String errorName = name;
			if(reference != null){
				errorName = reference + "." + name;
			}

			throw new RuntimeException("variable '" + errorName + "' at line " + node.getLine() +""
					+ " in file " + classNode.decl.getFileName() + " not found in symbol table");
		}

		// The value stays in registers[2] after the store, so the assignment also yields the
		// assigned value.
		emitter.storeWord(emitter.registers[2],location.getOffset(),location.getBaseRegister());

		return null;

	}

	private void emitBinaryOperands(BinaryExpr node){

		node.getLeft().accept(this);
		// The left value is spilled to a frame slot and stackOffset bumped, so nested expressions
		// on the right use the slots above it and registers[2] can be reused.
		emitter.storeWord(emitter.registers[2],emitter.stackOffset,emitter.registers[30]);
		emitter.stackOffset += 4;

		node.getRight().accept(this);
		// Popping the slot and reloading leaves the left operand in registers[8] and the right in
		// registers[2], which every binary visitor relies on for operand order.
		emitter.stackOffset -= 4;
		emitter.loadWord(emitter.registers[8],emitter.stackOffset,emitter.registers[30]);

	}

	/**
	 * Gives 0 when the branch to trueLabel is not taken and -1 when it is, because trueLabel
	 * is placed just before the -1 load.
	 */
	private void emitBooleanResult(String trueLabel){

		String endLabel = emitter.newLabel();
		emitter.loadImmediate(emitter.registers[2],0);
		emitter.jump(endLabel);
		emitter.label(trueLabel);
		emitter.loadImmediate(emitter.registers[2],-1);
		emitter.label(endLabel);

	}

	public final Object visitEqual(EqualOp node){

		// trueLabel is created before the operands are emitted and given to emitBooleanResult,
		// which places it.
		String trueLabel = emitter.newLabel();
		emitBinaryOperands(node);
		emitter.branchEqual(emitter.registers[8],emitter.registers[2],trueLabel);
		emitBooleanResult(trueLabel);

		return null;

	}

	public final Object visitNotEqual(NotEqualOp node){
		String trueLabel = emitter.newLabel();
		emitBinaryOperands(node);
		emitter.branchNotEqual(emitter.registers[8],emitter.registers[2],trueLabel);
		emitBooleanResult(trueLabel);

		return null;
	}

	public final Object visitLess(LessOp node){
		String trueLabel = emitter.newLabel();
		emitBinaryOperands(node);
		emitter.branchLessThan(emitter.registers[8],emitter.registers[2],trueLabel);
		emitBooleanResult(trueLabel);

		return null;

	}

	public final Object visitLessEqual(LessEqualOp node){

		String trueLabel = emitter.newLabel();
		emitBinaryOperands(node);
		emitter.branchLessEqual(emitter.registers[8],emitter.registers[2],trueLabel);
		emitBooleanResult(trueLabel);

		return null;

	}

	public final Object visitAdd(AddOp node){

		emitBinaryOperands(node);
		// With 7 + 2, registers[8] holds 7 and registers[2] holds 2, and the sum 9 replaces the
		// right operand in registers[2].
		emitter.add(emitter.registers[2],emitter.registers[8],emitter.registers[2]);

		return null;

	}

	public final Object visitSubtract(SubtractExpr node){

		emitBinaryOperands(node);
		// Order matters here: registers[8] minus registers[2] is left minus right, so 7 - 2 gives
		// 5.
		emitter.subtract(emitter.registers[2],emitter.registers[8],emitter.registers[2]);

		return null;

	}

	public final Object visitMultiply(MulOp node){

		emitBinaryOperands(node);
		emitter.multiply(emitter.registers[2],emitter.registers[8],emitter.registers[2]);

		return null;

	}

	public final Object visitGreater(GreaterOp node){

		String trueLabel = emitter.newLabel();
		emitBinaryOperands(node);
		emitter.branchGreaterThan(emitter.registers[8],emitter.registers[2],trueLabel);
		emitBooleanResult(trueLabel);

		return null;

	}

	public final Object visitGreaterEqual(GreaterEqualOp node){

		String trueLabel = emitter.newLabel();
		emitBinaryOperands(node);
		emitter.branchGreaterEqual(emitter.registers[8],emitter.registers[2],trueLabel);
		emitBooleanResult(trueLabel);

		return null;

	}

	public final Object visitIntDivide(IntDivideNode node){

		emitBinaryOperands(node);

		String divide_error = emitter.newLabel();
		// A non-zero divisor branches to the label and on to the divide; a zero divisor falls into
		// the _divide_zero_error call with line and file loaded.
		emitter.branchNotEqual(emitter.registers[2],emitter.registers[0],divide_error);
		emitter.loadImmediate(emitter.registers[5],node.getLine());
		int file = stringConstantIndex(this.classNode.decl.getFileName());
		emitter.loadAddress(emitter.registers[6],"String_const_" + file);
		emitter.jumpAndLink("_divide_zero_error");
		emitter.label(divide_error);

		emitter.divide(emitter.registers[2],emitter.registers[8],emitter.registers[2]);


		return null;

	}

	public final Object visitRemainder(RemainderOp node){

		emitBinaryOperands(node);

		String shift_error = emitter.newLabel();
		// The same zero-divisor guard as in visitIntDivide protects the remainder.
		emitter.branchNotEqual(emitter.registers[2],emitter.registers[0],shift_error);
		emitter.loadImmediate(emitter.registers[5],node.getLine());
		int file = stringConstantIndex(this.classNode.decl.getFileName());
		emitter.loadAddress(emitter.registers[6],"String_const_" + file);
		emitter.jumpAndLink("_divide_zero_error");
		emitter.label(shift_error);

		emitter.remainder(emitter.registers[2],emitter.registers[8],emitter.registers[2]);


		return null;

	}



	public final Object visitAnd(AndOp node){

		emitBinaryOperands(node);
		// Booleans are -1 or 0, so the bitwise AND of two of them is -1 only when both are -1.
		emitter.bitAnd(emitter.registers[2],emitter.registers[8],emitter.registers[2]);

		return null;

	}

	public final Object visitOr(OrOp node){

		emitBinaryOperands(node);
		// The bitwise OR of two -1/0 booleans is -1 when either one is -1.
		emitter.bitOr(emitter.registers[2],emitter.registers[8],emitter.registers[2]);

		return null;

	}

	public final Object visitNegate(NegateOp node){

		Expression exp = node.getOperand();
		exp.accept(this);
		emitter.negate(emitter.registers[2],emitter.registers[2]);

		return null;

	}

	public final Object visitNot(NotOp node){

		Expression exp = node.getOperand();
		exp.accept(this);
		emitter.not(emitter.registers[2],emitter.registers[2]);

		return null;

	}

	public final Object visitName(NameExpr node){

		String reference = node.getQualifier();
		String name = node.getName();
		SymbolTable symbols = classNode.symbols;

		if(reference != null){
			if(reference.equals("super")){
				// A "super." qualifier reads from the parent class's symbols; any other qualifier
				// reads this class's "this." entries.
				symbols = classNode.parent.symbols;
			}
			StorageLocation location;
			if((location = (StorageLocation) symbols.lookup("this." + name)) == null){
				
				throw new RuntimeException("field '" + reference + "." + name + "' at line "+ node.getLine() +" "
						+ "in file " + classNode.decl.getFileName() + " not found in symbol table");
			}
			emitter.loadWord(emitter.registers[2],location.getOffset(),location.getBaseRegister());

		}else{
			// Bare "this" and "super" both give the current object in registers[22]; "super" only
			// changes which dispatch table visitCall uses.
			if(name.equals("this") || name.equals("super")){
				emitter.move(emitter.registers[2],emitter.registers[22]);
			}else{
				if(name.equals("null")){
					// The null literal is the value 0, which the null tests in visitCall,
					// visitCast and visitInstanceOf compare against registers[0].
					emitter.loadImmediate(emitter.registers[2],0);
				}else{
					StorageLocation location;
					if((location = (StorageLocation) symbols.lookup(name)) == null){
						throw new RuntimeException("variable '" + name + "' at line " + node.getLine() +""
								+ " in file " + classNode.decl.getFileName() + " not found in symbol table");
					}
					emitter.loadWord(emitter.registers[2],location.getOffset(),location.getBaseRegister());
				}
			}
		}

		return null;

	}

	public final Object visitIntLiteral(IntLiteral node){

		emitter.loadAddress(emitter.registers[2],node.getValue());

		return null;

	}

	public final Object visitBoolLiteral(BoolLiteral node){

		// true is -1 and false is 0, matching the values emitBooleanResult and visitInstanceOf
		// produce.
		if((node.getValue()).equals("true")){
			emitter.loadImmediate(emitter.registers[2],-1);
		}else{
			emitter.loadImmediate(emitter.registers[2],0);
		}

		return null;

	}

	public final Object visitStringLiteral(StringLiteral node){

		// The literal's text is its key in stringConsts; its address is the result.
		int index = stringConstantIndex(node.getValue());
		emitter.loadAddress(emitter.registers[2],"String_const_" + index);

		return null;

	}



}
