/*
 * Walks a parsed class and emits assembly text through an AsmWriter, with one visit method per
 * node kind. Every expression leaves its value in registers[0], and registers[1] is the usual
 * scratch register; registers[5] holds the current object and registers[6] is the base for
 * parameters and locals. Temporaries and locals are pushed on the stack; writer.frameOffset drops
 * by 4 per push and rises on each pop, so bindings put into classNode.symbols point at the right
 * slot. Before any runtime check that can fail, the emitted code stores the source file's string
 * constant and the line number into _current_filename_ptr and _current_line_number. Booleans are
 * -1 for true and 0 for false.
 */
package util;

import java.util.Hashtable;
import java.util.Vector;

final class CodeGenerator extends Visitor {
		
	/**
	 * The class being generated; its symbols table holds the variable bindings, and it also gives
	 * file names and class lookups.
	 */
	private ClassNode classNode;
	/**
	 * Maps a class name to its numeric class id. Cast and instanceof checks use it as the low end
	 * of an id range.
	 */
	private Hashtable classIndexes = new Hashtable();
	/**
	 * Maps each string literal, and each source file name, to the index used in its
	 * String_const_<index> label.
	 */
	private Hashtable stringIndices = new Hashtable();
	private AsmWriter writer;
	
	/**
	 * Slot number used by visitFieldDecl to place a field after the object header.
	 */
	private int fieldIndex;
	
	public CodeGenerator(ClassNode classNode,
						Hashtable classIndexes,
						Hashtable stringIndices,
						int fieldIndex, AsmWriter writer) {
		
		this.classNode = classNode;
		this.classIndexes = classIndexes;
		this.stringIndices = stringIndices;
		this.fieldIndex = fieldIndex;
		this.writer = writer;
	}
	
	/**
	 * Precondition: every string looked up here, including the file name used in error reporting,
	 * must already be in stringIndices. An unknown string throws rather than emitting a label that
	 * does not exist.
	 */
	private int stringConstantIndex(String st) {
		Integer index = (Integer) stringIndices.get(st);
	
		if (index == null) {	
			throw new IllegalArgumentException(
				"String constant \"" + st + 
				" has not been added to the map");
		}
	
		return index.intValue();
	}

	// field declarations	
	@Override
	public final Object visitFieldDecl(FieldDecl decl) {
		// The field is bound under both its plain name and "this."+name. Unqualified references
		// find it by the plain name, and this.x or super.x references look up the "this." key.
		String fieldName = decl.getVarName();
		
		Expression init = decl.getInitializer();
	
		// The slot is fixed by fieldIndex, past the three header words. For example, fieldIndex 2
		// gives 4 * (3 + 2) = 20.
		int fieldOffset = 4 * (3 + fieldIndex);
		
		// With no initializer, nothing is stored and the slot keeps whatever the object already
		// holds, but the binding is still made.
		if (init != null) {	
			init.accept(this);		
			writer.storeWord(writer.registers[0], fieldOffset, writer.registers[5]);
		}
		classNode.symbols.put(fieldName, new StorageLocation(writer.registers[5], fieldOffset));
		classNode.symbols.put("this." + fieldName, new StorageLocation(writer.registers[5], fieldOffset));
		
		return null;
	}
	
	// method definitions
	@Override
	public final Object visitMethodDecl(MethodDecl meth) {
		SymbolTable symbols = classNode.symbols;
		
		// Parameters are bound in reverse order, each 4 bytes further from registers[6]. For (a,
		// b, c): c gets offset 4, b gets 8 and a gets 12, so the first parameter sits farthest
		// from the base.
		symbols.enterScope();
		Vector orderedParams = new Vector();
			
		FormalList parms = meth.getParams();
			
		for (Formal p : (Vector<Formal>) parms.items) {
			orderedParams.add(p);
		}
			
		int offset = 0;
				
		for (int i = orderedParams.size() - 1; i >= 0; i--) {
			Formal param = (Formal) orderedParams.elementAt(i);
			offset += 4;
			
			symbols.put(param.getName(), new StorageLocation(writer.registers[6], offset));
		}
		
		for (Statement stmt : meth.getBody().statements) {
			stmt.accept(this);
		}
	
		// The return expression leaves the method's result in registers[0]. Locals are popped into
		// registers[1] afterwards so that the result is not overwritten.
		meth.getReturnExpr().accept(this);
		
		// Pops one word for each symbol in the table beyond the parameters, which removes the
		// locals that visitLocalDecl pushed.
		for (int i = 0; i < symbols.size() - orderedParams.size(); i++)
			writer.pop(writer.registers[1]);
		
		symbols.exitScope();
	
		return null;
	}	
	
	// assignment statements
	@Override
	public final Object visitLocalDecl(LocalDecl assign) {
		SymbolTable symbols = classNode.symbols;
		
		Expression value = assign.getValue();
	
		// The value is computed and pushed first. The binding then records the slot at the current
		// frameOffset before it moves down. For example, with frameOffset at -4 the local is bound
		// to -4 off registers[6], and the next local gets -8.
		value.accept(this);
				
		writer.push(writer.registers[0]);
		
		symbols.put(assign.getName(), new StorageLocation(writer.registers[6], writer.frameOffset));
		
		writer.frameOffset -= 4;

		return null;
	}
	
	// basic statements
	@Override
	public final Object visitExpressionStatement(ExpressionStatementNode stmt) {
		// Evaluates the expression only for its effects; the value left in registers[0] is
		// ignored.
		stmt.getExpression().accept(this);
	
		return null;
	}	
	
	// conditional statements
	@Override
	public final Object visitIfStmt(IfStmt node) {
		String elseLabel = writer.newLabel();
		String finishLabel = writer.newLabel();
			
		// A condition equal to 0 (false) branches to the else part. Any nonzero value, normally
		// -1, runs the then part and jumps past the else part.
		node.getCondition().accept(this);
		
		writer.loadImmediate(0, writer.registers[1]);
		writer.branchEqual(writer.registers[0], writer.registers[1], elseLabel);
		
	    node.getThen().accept(this);
	    
	    writer.jump(finishLabel);
				
		writer.label(elseLabel);
		
	    node.getElse().accept(this);
	    		
		writer.label(finishLabel);
		
		return null;
	}
	
	// looping statements
	@Override
	public final Object visitWhileStmt(WhileStmt whileStmt) {
		String testLabel = writer.newLabel();
		String exitLabel = writer.newLabel();
	
		// The test label sits before the condition, so the condition is re-evaluated on every
		// iteration. The loop exits to exitLabel.
		writer.label(testLabel);
				
		whileStmt.getCondition().accept(this);
		
		writer.loadImmediate(0, writer.registers[1]);
		// Same false test as in visitIfStmt: a 0 condition leaves the loop, and any other value
		// runs the body and jumps back to testLabel.
		writer.branchEqual(writer.registers[0], writer.registers[1], exitLabel);
		
		whileStmt.getBody().accept(this);
			
		writer.jump(testLabel);
		writer.label(exitLabel);
	
		return null;
	}

	// typed blocks
	@Override
	public final Object visitBlockStmt(BlockStmt node) {		
		SymbolTable symbols = classNode.symbols;
		
		// Locals declared in the block are bound in a new scope. Popping them and restoring
		// frameOffset both happen before exitScope, while those bindings are still in the table.
		symbols.enterScope();
				
		for (Statement child : node.getBody().statements) {
			child.accept(this);
		}
		
		// Undoes the 4-byte decrement made for each pushed local. For example, two locals raise
		// frameOffset by 8 and pop two words.
		writer.frameOffset += 4 * symbols.size();
		
		for (int i = 0; i < symbols.size(); i++)
			writer.pop(writer.registers[1]);
		
		symbols.exitScope();

		return null;
	}
	
	// method return statements
	@Override
	public final Object visitReturn(ReturnExpr stmt) {		
		// A return with a value leaves it in registers[0]. A bare return emits no code.
		if (stmt.getExpression() != null) {
			stmt.getExpression().accept(this);	
		}
		return null;
	}	
	
	// method calls
	@Override
	public final Object visitCall(DynamicDispatch call) {
	
		int lineNumber = call.getLine();
		Expression receiver = call.getTarget();
		String methodName = call.getMethodName();
		ExprList args = call.getArgs();
		
		// The receiver's static type picks the class whose methodTable supplies the dispatch
		// index. A failed lookup is a hard error, not a runtime check.
		ClassNode receiverClass = classNode.findClass(receiver.type);
	
		if (receiverClass == null) {
			throw new RuntimeException("Reference type class lookup failed in "
			+ "code generation of dispatch to " + methodName + " at line " + lineNumber
			+ " in file " + classNode.decl.getFileName());
		}
	
		SymbolTable methodTable = receiverClass.methodTable;
		
		// null object reference check
		String nonNullLabel = writer.newLabel();
			
		receiver.accept(this);

		// The receiver is pushed and its slot offset is saved, because evaluating the arguments
		// overwrites registers[0]. Each argument is then pushed in source order.
		writer.push(writer.registers[0]);
				
		int currentFrameOffset = writer.frameOffset;
		writer.frameOffset -= 4;
		
		for (Expression a : (Vector<Expression>) args.items) {			
			a.accept(this);
			writer.push(writer.registers[0]);
			writer.frameOffset -= 4;
		}
			
		// calling procedure
		writer.copy("_current_filename_ptr", writer.registers[2]);
		int index = stringConstantIndex(classNode.decl.getFileName());
		writer.copy("String_const_" + index, writer.registers[1]);
		writer.storeWord(writer.registers[1], 0, writer.registers[2]);
		writer.copy("_current_line_number", writer.registers[2]);
		writer.loadImmediate(call.getLine(), writer.registers[1]);
		writer.storeWord(writer.registers[1], 0, writer.registers[2]);
		// Reloads the receiver from its saved slot, since registers[0] now holds the last
		// argument. A 0 receiver calls _null_pointer_error after the file and line have been
		// recorded.
		writer.loadWord(currentFrameOffset, writer.registers[6], writer.registers[0]);
		
		writer.loadImmediate(0, writer.registers[1]);
		writer.branchNotEqual(writer.registers[0], writer.registers[1], nonNullLabel);
		writer.emitCall("_null_pointer_error");
		
		writer.label(nonNullLabel);
		
		// determine if call is a super call
		boolean isSuper = false;
		
		// Only a bare NameExpr named "super" counts as a super call. Such a call uses the static
		// dispatch table of the receiver's type instead of the one stored in the object.
		if (receiver instanceof NameExpr) {
			NameExpr o = (NameExpr) receiver;	
			if (o.getName().equals("super"))
				isSuper = true;
		}
			
		// load the dispatch table
		if (isSuper) {
			writer.copy(receiver.type + "_dispatch_table", writer.registers[1]);
		} else {
			// Loads the dispatch table from offset 8 of the object, which is the third header
			// word.
			writer.loadWord(8, writer.registers[0], writer.registers[1]);
		}
		
		// the method's position in the dispatch table
		int methodIndex = ((Integer) methodTable.lookup(methodName)).intValue();
		
		// Each table entry is one word, so method index 3 is read at offset 12 from the table
		// start.
		writer.loadWord(4 * methodIndex, writer.registers[1], writer.registers[1]);
			
		writer.emitIndirectCall(writer.registers[1]);
		
		// pop arguments off of the stack into dummy registers
		for (Object arg : args.items)
			writer.pop(writer.registers[1]);
		
		// Pops one word per argument plus the receiver, and frameOffset is raised to match. For
		// example, two arguments mean three pops and +12.
		writer.pop(writer.registers[1]);
		
		writer.frameOffset += 4 * (args.items.size() + 1);
	
		return null;
	}
	
	// new expressions
	@Override
	public final Object visitNew(NewExpr expr) {
		// The class's template address goes into registers[0]. Object.clone is called with it,
		// then the class's _init routine, after the file and line have been recorded for error
		// reporting.
		writer.copy(expr.getTypeName() + "_template", writer.registers[0]);
		
		writer.copy("_current_filename_ptr", writer.registers[2]);
		int index = stringConstantIndex(classNode.decl.getFileName());
		writer.copy("String_const_" + index, writer.registers[1]);
		writer.storeWord(writer.registers[1], 0, writer.registers[2]);
		writer.copy("_current_line_number", writer.registers[2]);
		writer.loadImmediate(expr.getLine(), writer.registers[1]);
		writer.storeWord(writer.registers[1], 0, writer.registers[2]);
		
		writer.emitCall("Object.clone");
		writer.emitCall(expr.getTypeName() + "_init");
	
		return null;
	}
	
	// cast expressions
	@Override
	public final Object visitCast(CastExpr expr) {
		String targetType = expr.getTypeName();
		Expression source = expr.getOperand();
		
		// A dynamic cast emits no check; only the operand's value is left in registers[0].
		source.accept(this);
		
		if (!expr.isDynamic()) {
			String invalidCastLabel = writer.newLabel();
			String validCastLabel = writer.newLabel();
		
			writer.loadImmediate(0, writer.registers[1]);
			// A 0 (null) reference passes the cast unchecked.
			writer.branchEqual(writer.registers[0], writer.registers[1], validCastLabel);
			
			// de-tag pointer
			writer.loadWord(0, writer.registers[0], writer.registers[1]);
			
			// the target class's id
			int lowClassId = ((Integer) classIndexes.get(targetType)).intValue();
			
			// the highest id among its descendants
			ClassNode node = classNode.findClass(targetType);
			// Class ids of a class and its descendants form one contiguous range. For example, low
			// id 4 with descendantCount 2 accepts ids 4 to 6, and an object with id 7 or 3 reaches
			// _class_cast_error.
			int highClassId = lowClassId + node.descendantCount;
			
			writer.loadImmediate(highClassId, writer.registers[2]);
			writer.branchGreaterThan(writer.registers[1], writer.registers[2], invalidCastLabel);
			writer.loadImmediate(lowClassId, writer.registers[2]);
			writer.branchLessThan(writer.registers[1], writer.registers[2], invalidCastLabel);
			
			writer.jump(validCastLabel);
		
			writer.label(invalidCastLabel);
	
			// The error path records the file and line using registers[3] and [4], so registers[1]
			// and [2] are not needed here.
			writer.copy("_current_filename_ptr", writer.registers[3]);
			int index = stringConstantIndex(classNode.decl.getFileName());
			writer.copy("String_const_" + index, writer.registers[4]);
			writer.storeWord(writer.registers[4], 0, writer.registers[3]);
			writer.copy("_current_line_number", writer.registers[3]);
			writer.loadImmediate(expr.getLine(), writer.registers[4]);
			writer.storeWord(writer.registers[4], 0, writer.registers[3]);
			
			writer.emitCall("_class_cast_error");
			
			writer.label(validCastLabel);
		}
		
		return null;
	}
	
	// instanceof expressions
	@Override
	public final Object visitInstanceOf(InstanceOfExpr expr) {
		Expression source = expr.getOperand();
		String targetType = expr.getTypeName();
		
		String trueLabel = writer.newLabel();
		String falseLabel = writer.newLabel();
		String doneLabel = writer.newLabel();
		
		source.accept(this);
				
		// When the operand is trusted, no code checks the object and the result is always true
		// (-1).
		if (!expr.isTrusted()) {
			// A null reference jumps to falseLabel, which produces 0.
			writer.loadImmediate(0, writer.registers[1]);
			writer.branchEqual(writer.registers[0], writer.registers[1], falseLabel);
			
			// de-tag pointer
			writer.loadWord(0, writer.registers[0], writer.registers[1]);
			
			// the target class's id
			int lowClassId = ((Integer) classIndexes.get(targetType)).intValue();
				
			// the highest id among its descendants
			ClassNode node = classNode.findClass(targetType);
			// Same range test as visitCast, but a failure produces 0 instead of calling an error
			// routine.
			int highClassId = lowClassId + node.descendantCount;
			
			writer.loadImmediate(highClassId, writer.registers[2]);
			writer.branchGreaterThan(writer.registers[1], writer.registers[2], falseLabel);
			writer.loadImmediate(lowClassId, writer.registers[2]);
			writer.branchLessThan(writer.registers[1], writer.registers[2], falseLabel);
			
			writer.jump(trueLabel);
			writer.label(falseLabel);
			writer.loadImmediate(0, writer.registers[0]);
			writer.jump(doneLabel);
				
			writer.label(trueLabel);
			writer.loadImmediate(-1, writer.registers[0]);
			writer.label(doneLabel);
			
		} else {
			writer.loadImmediate(-1, writer.registers[0]);
		}
	
		return null;
	}
	
	// variable references
	@Override
	public final Object visitAssign(AssignExpr expr) {
		String qualifier = expr.getQualifier();
		String name = expr.getName();
		
		Expression value = expr.getValue();
	
		SymbolTable symbols = classNode.symbols;
	
		// The value is computed before the binding is resolved and stays in registers[0] after the
		// store, so the assignment yields the assigned value.
		value.accept(this);
		
		StorageLocation binding = null;
		
		if (qualifier != null) {
			// A super qualifier searches the parent class's table. Any other qualifier searches
			// this class's table under the "this." key.
			if (qualifier.equals("super")) {
				symbols = classNode.parent.symbols;
			}
			
			binding = (StorageLocation) symbols.lookup("this." + name);
		} else {
			binding = (StorageLocation) symbols.lookup(name);
		}
		
		if (binding != null) {
			writer.storeWord(writer.registers[0], binding.getBaseRegister(), binding.getOffset());
		} else {
			String varName = name;
			if (qualifier != null) {
				varName = qualifier + "." + name;
			}
			throw new RuntimeException("variable '" + varName + "' at line " +
				expr.getLine() + " in file " + classNode.decl.getFileName() + 
				" not found in symbol table");
		}
		
		return null;
	}
				
	// binary expressions	
	private void emitBinaryOperands(BinaryExpr expr) {
		// generate left branch
		expr.getLeft().accept(this);
		
		// generate right branch
		writer.push(writer.registers[0]);
		
		writer.frameOffset -= 4;
		
		expr.getRight().accept(this);
		
		// move right operand to secondary register
		writer.copy(writer.registers[0], writer.registers[1]);
	
		writer.frameOffset += 4;
		
		writer.pop(writer.registers[0]);
	}
	
	// stores result of the conditional branch instruction
	private void emitBooleanResult(String trueLabel) {
		String endLabel = writer.newLabel();
	
		writer.loadImmediate(0, writer.registers[0]);
		writer.jump(endLabel);
		writer.label(trueLabel);
		writer.loadImmediate(-1, writer.registers[0]);
		writer.label(endLabel);
	}
	
	@Override
	public final Object visitEqual(EqualOp expr) {
		String trueLabel = writer.newLabel();
		
		emitBinaryOperands(expr);
		
		writer.branchEqual(writer.registers[0], writer.registers[1], trueLabel);
		emitBooleanResult(trueLabel);
		return null;
	}
	
	@Override
	public final Object visitNotEqual(NotEqualOp expr) {
		String resultLabel = writer.newLabel();
	
		emitBinaryOperands(expr);
		writer.branchNotEqual(writer.registers[0], writer.registers[1], resultLabel);
		emitBooleanResult(resultLabel);
		return null;
	}
	
	@Override
	public final Object visitLess(LessOp expr) {
		String trueLabel = writer.newLabel();
		emitBinaryOperands(expr);
		
		writer.branchLessThan(writer.registers[0], writer.registers[1], trueLabel);
		emitBooleanResult(trueLabel);
		return null;
	}
	
	@Override
	public final Object visitLessEqual(LessEqualOp expr) {
		String trueLabel = writer.newLabel();
	
		emitBinaryOperands(expr);
		
		writer.branchLessEqual(writer.registers[0], writer.registers[1], trueLabel);
		emitBooleanResult(trueLabel);
		return null;
	}
		
	@Override
	public final Object visitGreater(GreaterOp expr) {
		String trueLabel = writer.newLabel();
		
		emitBinaryOperands(expr);
		
		writer.branchGreaterThan(writer.registers[0], writer.registers[1], trueLabel);
		emitBooleanResult(trueLabel);
		return null;
	}
	
	@Override
	public final Object visitGreaterEqual(GreaterEqualOp expr) {
		String trueLabel = writer.newLabel();
	
		emitBinaryOperands(expr);		
		writer.branchGreaterEqual(writer.registers[0], writer.registers[1], trueLabel);
		emitBooleanResult(trueLabel);
		return null;
	}
	
	/**
	 * Because booleans are -1 or 0, bitAnd and bitOr in visitAnd and visitOr also act as logical
	 * and and or; for example, -1 AND 0 gives 0.
	 */
	@Override
	public final Object visitAdd(AddOp expr) {
		emitBinaryOperands(expr);
		writer.add(writer.registers[1], writer.registers[0]);
		return null;
	}

	@Override
	public final Object visitSubtract(SubtractExpr expr) {
		emitBinaryOperands(expr);
		writer.subtract(writer.registers[1], writer.registers[0]);
		return null;
	}
	
	@Override
	public final Object visitMultiply(MulOp expr) {
		emitBinaryOperands(expr);
		writer.multiply(writer.registers[1]);
		return null;
	}
	
	@Override
	public final Object visitIntDivide(IntDivideNode expr) {
		emitBinaryOperands(expr);
		
		String resultLabel = writer.newLabel();
		
		// division by zero check
		writer.loadImmediate(0, writer.registers[2]);
		// A nonzero divisor in registers[1] skips straight to the division. Zero records the file
		// and line and calls _divide_zero_error.
		writer.branchNotEqual(writer.registers[1], writer.registers[2], resultLabel);
		writer.copy("_current_filename_ptr", writer.registers[3]);
		int index = stringConstantIndex(classNode.decl.getFileName());
		writer.copy("String_const_" + index, writer.registers[4]);
		writer.storeWord(writer.registers[4], 0, writer.registers[3]);
		writer.copy("_current_line_number", writer.registers[3]);
		writer.loadImmediate(expr.getLine(), writer.registers[4]);
		writer.storeWord(writer.registers[4], 0, writer.registers[3]);
		writer.emitCall("_divide_zero_error");
		writer.label(resultLabel);
		
		writer.divide(writer.registers[1]);
		return null;
	}

	@Override
	public final Object visitRemainder(RemainderOp expr) {
		emitBinaryOperands(expr);
		
		String resultLabel = writer.newLabel();
		
		// division by zero check
		writer.loadImmediate(0, writer.registers[2]);
		writer.branchNotEqual(writer.registers[1], writer.registers[2], resultLabel);
		writer.copy("_current_filename_ptr", writer.registers[3]);
		int index = stringConstantIndex(classNode.decl.getFileName());
		writer.copy("String_const_" + index, writer.registers[4]);
		writer.storeWord(writer.registers[4], 0, writer.registers[3]);
		writer.copy("_current_line_number", writer.registers[3]);
		writer.loadImmediate(expr.getLine(), writer.registers[4]);
		writer.storeWord(writer.registers[4], 0, writer.registers[3]);
		writer.emitCall("_divide_zero_error");
		writer.label(resultLabel);
		
		writer.remainder(writer.registers[1]);
		// Moves registers[3] into registers[0], where every expression result is expected.
		writer.copy(writer.registers[3], writer.registers[0]);
		return null;
	}

	@Override
	public final Object visitAnd(AndOp expr) {
		emitBinaryOperands(expr);
		writer.bitAnd(writer.registers[1], writer.registers[0]);
		return null;
	}	
	
	@Override
	public final Object visitOr(OrOp expr) {
		emitBinaryOperands(expr);
		writer.bitOr(writer.registers[1], writer.registers[0]);
		return null;
	}	
	
	@Override
	public final Object visitNegate(NegateOp expr) {
		expr.getOperand().accept(this);
		// Leaves the operand negated in registers[0].
		writer.emitUnary("neg", writer.registers[0]);
		return null;
	}	
	
	@Override
	public final Object visitNot(NotOp expr) {
		expr.getOperand().accept(this);
		// A bitwise not turns -1 into 0 and 0 into -1, so it also works as boolean negation.
		writer.emitUnary("not", writer.registers[0]);
		return null;
	}
	
	// field reference
	@Override
	public final Object visitName(NameExpr ref) {
		String qualifier = ref.getQualifier();
		String name = ref.getName();
	
		SymbolTable symbols = classNode.symbols;
		
		if (qualifier != null) {
			if (qualifier.equals("super")) {
				symbols = classNode.parent.symbols;
			}
		
			// Qualified names resolve only through the "this." key, the form under which
			// visitFieldDecl binds fields, in this class or, for super, in the parent.
			StorageLocation binding = (StorageLocation) symbols.lookup("this." + name);
			
			if (binding != null) {
				writer.loadWord(binding.getOffset(), binding.getBaseRegister(), writer.registers[0]);
			} else {
				throw new RuntimeException("field '" +  qualifier + "." + name + "' at line " +
				ref.getLine() + " in file " + classNode.decl.getFileName() + 
				" not found in symbol table");
			}
		
		} else {
			// this and super both evaluate to the current object in registers[5]; null evaluates
			// to 0, the value the null checks test for.
			if (name.equals("this") || name.equals("super")) {
				writer.copy(writer.registers[5], writer.registers[0]);
			} else if (name.equals("null")){
				writer.loadImmediate(0, writer.registers[0]);
			} else {
				StorageLocation binding = (StorageLocation) symbols.lookup(name);
			
				if (binding != null) {
					writer.loadWord(binding.getOffset(), binding.getBaseRegister(), writer.registers[0]);
				} else {
					throw new RuntimeException("variable '" + name + "' at line " +
					ref.getLine() + " in file " + classNode.decl.getFileName() + 
					" not found in symbol table");
				}
			}
		}
		
		return null;
	}
	
	// constants
	@Override
	public final Object visitIntLiteral(IntLiteral literal) {
		// The literal's value is passed to the writer as the operand text.
		writer.copy(literal.getValue(), writer.registers[0]);
		return null;
	}
	
	@Override
	public final Object visitBoolLiteral(BoolLiteral literal) {
		// The literal's text is compared with "true"; any other text gives false (0).
		if (literal.getValue().equals("true")) {
			writer.loadImmediate(-1, writer.registers[0]);
		} else {
			writer.loadImmediate(0, writer.registers[0]);
		}
		return null;
	}
	
	@Override
	public final Object visitStringLiteral(StringLiteral constant) {
		// A string literal evaluates to the address of its String_const_<index> label, and it must
		// already be registered in stringIndices.
		int index = stringConstantIndex(constant.getValue());
		writer.copy("String_const_" + index, writer.registers[0]);
		return null;
	}	
}
