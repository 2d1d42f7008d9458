package util;

import java.util.Vector;

/******************************************************************************
 * Computes how many frame slots for temporaries a node needs. A dynamic
 * dispatch and the right operand of a binary expression each add one slot.
 *****************************************************************************/
final class TempDepthVisitor extends Visitor {

    /** @param t node to visit
      * @return depth of the node's value, or 0 if it has none
      */
    @Override
    public final Object visitFieldDecl(FieldDecl t) {
  // A field with no initializer needs no temporaries, so it counts as 0.
  if(t.getInitializer() != null) {
      return t.getInitializer().accept(this);
  } else {
      return new Integer(0);
  }
    }

    /** @param i node to visit
      * @return greatest depth of the closing expression and the block's children
      */
    @Override
    public final Object visitMethodDecl(MethodDecl i) {
  // The closing expression's depth is the starting maximum, so a block with no children returns it
  // unchanged.
  Integer max = (Integer) i.getReturnExpr().accept(this);
  // Only the body's direct statements are compared; a nested block reports its own maximum through
  // visitBlockStmt.
  StatementList block = i.getBody();
  for(Statement e : block.statements) {
      Integer result = (Integer) e.accept(this);
      if(result.intValue() > max.intValue()) {
    max = result;
      }
  }
  return max;
    }

    /** @param t node to visit
      * @return depth of the node's value
      */
    @Override
    public final Object visitLocalDecl(LocalDecl t) {
  return t.getValue().accept(this);
    }

    /** Visitor method for visiting expression statement nodes.
      * @param t expression statement node
      * @return result of visiting the statement's expression
      */
    @Override
    public final Object visitExpressionStatement(ExpressionStatementNode t) {
  return t.getExpression().accept(this);
    }

    /** @param f node to visit
      * @return greatest depth of the condition, then and else parts
      */
    @Override
    public final Object visitIfStmt(IfStmt f) {
  // Takes the largest of the three children. For example, depths 1, 3 and 2 give 3.
  Integer max = (Integer) f.getCondition().accept(this);
  Integer curr = (Integer) f.getThen().accept(this);
  if(curr.intValue() > max.intValue()) {
      max = curr;
  }
  // A missing else counts as 0, so an if with no else takes the larger of the condition and then
  // parts.
  curr = f.getElse() == null ? new Integer(0) : (Integer) f.getElse().accept(this);
  if(curr.intValue() > max.intValue()) {
      max = curr;
  }
  return max;
    }

    /** @param c node to visit
      * @return greatest depth of the first and second child
      */
    @Override
    public final Object visitWhileStmt(WhileStmt c) {
  // The larger of the condition and body depths is taken, not their sum; depths 2 and 1 give 2.
  Integer max = (Integer) c.getCondition().accept(this);
  Integer curr = (Integer) c.getBody().accept(this);
  if(curr.intValue() > max.intValue()) {
      max = curr;
  }
  return max;
    }

    /**
     * Returns the greatest depth among the block's children, starting from 0, so an empty block
     * gives 0.
     */
    @Override
    public final Object visitBlockStmt(BlockStmt s) {
  Integer max = new Integer(0);
  StatementList block = s.getBody();
  for(Statement e : block.statements) {
      Integer curr = (Integer) e.accept(this);
      if(curr.intValue() > max.intValue()) {
    max = curr;
      }
  }
  return max;
    }

    /** @param n node to visit
      * @return depth of the node's expression, or 0 if it has none
      */
    @Override
    public final Object visitReturn(ReturnExpr n) {
  if(n.getExpression() != null) {
      return n.getExpression().accept(this);
  } else {
      return new Integer(0);
  }
    } 

    /** @param s the dispatch node
      * @return one more than the greatest depth of the target and the arguments
      */
    @Override
    public final Object visitCall(DynamicDispatch s) {
  // Every argument is compared against the target's depth, and the dispatch itself adds one level.
  // For example, a target of depth 0 with an argument of depth 2 gives 3.
  Integer max = (Integer) s.getTarget().accept(this);
  ExprList args = s.getArgs();
  // Each argument is measured alone and arguments do not add to one another, so two arguments of
  // depth 1 give a maximum of 1 and the dispatch 2.
  for(Expression e : (Vector<Expression>) args.items) {
      Integer curr = (Integer) e.accept(this);
      if(curr.intValue() > max.intValue()) {
    max = curr;
      }
  }
  // The extra level is added once per dispatch, after the maximum is found.
  return new Integer(max.intValue()+1);
    }

    /** @param i identifier node to visit
      * @return 0
      */
    @Override
    public final Object visitNew(NewExpr i) {
  // A new expression visits no children and counts as 0, like a leaf.
  return new Integer(0);
    }

    /** @param l the local assignment node
      * @return depth of the assigned value
      */
    @Override
    public final Object visitInstanceOf(InstanceOfExpr l) {
  // The type test adds no slot; the operand's depth passes through.
  return l.getOperand().accept(this);
    }

    /** @param a node to visit
      * @return depth of the node's condition
      */
    @Override
    public final Object visitCast(CastExpr a) {
  // The cast adds no slot; the operand's depth passes through.
  return a.getOperand().accept(this);
    }

    /** @param s node to visit
      * @return depth of the node's operand
      */
    @Override
    public final Object visitAssign(AssignExpr s) {
  return s.getValue().accept(this);
    }

/*****************************************************************************
 * BinaryExpr 
 *****************************************************************************/
    private Object visitBinary(BinaryExpr b) {
  // The left value is held in a slot while the right operand is computed, so only the right side
  // gets one more. For example, a + b gives max(0, 0+1) = 1, and (a+b)*(c+d) gives max(1, 1+1) =
  // 2.
  Integer left = (Integer) b.getLeft().accept(this);
  Integer right = (Integer) b.getRight().accept(this);
  return new Integer(Math.max(left.intValue(), 
            right.intValue()+1));
    }

    /**
     * Every comparison, arithmetic and logical operator goes through visitBinary, so each costs
     * the same one slot for its right operand.
     */
    @Override
    public final Object visitEqual(EqualOp a) {
  return visitBinary(a);
    }

    @Override
    public final Object visitNotEqual(NotEqualOp e) {
  return visitBinary(e);
    }

    @Override
    public final Object visitLess(LessOp a) {
  return visitBinary(a);
    }

    @Override
    public final Object visitLessEqual(LessEqualOp m) {
  return visitBinary(m);
    }

    @Override
    public final Object visitGreater(GreaterOp s) {
  return visitBinary(s);
    }

    @Override
    public final Object visitGreaterEqual(GreaterEqualOp o) {
  return visitBinary(o);
    }

    @Override
    public final Object visitAdd(AddOp a) {
  return visitBinary(a);
    }

    @Override
    public final Object visitSubtract(SubtractExpr e) {
  return visitBinary(e);
    }

    @Override
    public final Object visitMultiply(MulOp r) {
  return visitBinary(r);
    }

    @Override
    public final Object visitIntDivide(IntDivideNode n) {
  return visitBinary(n);
    }

    @Override
    public final Object visitRemainder(RemainderOp s) {
  return visitBinary(s);
    }

    @Override
    public final Object visitAnd(AndOp o) {
  return visitBinary(o);
    }

    @Override
    public final Object visitOr(OrOp a) {
  return visitBinary(a);
    }

    /** @param n negate node to visit
      * @return depth of the operand
      */
    @Override
    public final Object visitNegate(NegateOp n) {
  // Unary and parenthesized nodes pass the operand's depth through without adding a level.
  return n.getOperand().accept(this);
    }

    /** @param n node to visit
      * @return depth of the operand
      */
    @Override
    public final Object visitNot(NotOp n) {
  // Like negation, the not operator passes its operand's depth through.
  return n.getOperand().accept(this);
    }

    /** @param l node to visit
      * @return 0
      */
    @Override
    public final Object visitName(NameExpr l) {
  // Leaf nodes start the count at 0.
  return new Integer(0);
    }

    /** @param a node to visit
      * @return 0
      */
    @Override
    public final Object visitIntLiteral(IntLiteral a) {
  return new Integer(0);
    }

    /** @param c node to visit
      * @return 0
      */
    @Override
    public final Object visitBoolLiteral(BoolLiteral c) { 
  return new Integer(0);
    } 

    /** @param n node to visit
      * @return 0
      */
    @Override
    public final Object visitStringLiteral(StringLiteral n) {
  return new Integer(0);
    }

}
