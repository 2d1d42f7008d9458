package util;

import java.util.Vector;

// visitor object that visits all expressions
/** Default implementation of the visitor pattern.  Note that these
 *  implementations merely traverse the AST nodes and do nothing
 *  else.  This is useful because subclasses need not handle the
 *  details of traversing the AST; only the cases of interest need
 *  be overridden.
 */
abstract public class Visitor {
    
//
//  PROGRAM and  DECLARATION
//
    
    /**
     * visit a tree
     * 
     * @param node
     * @return an Object
     */
    public final Object visitProgram(Program node){
        
        // Only the body is visited; the result of that visit is dropped and null returned.
        node.getBody().accept(this);
        
        return null;
    }
    
    
  
    /**
     * Visit a method node
     * 
     * @param node
     * @return an Object
     */
    public Object visitClassDecl( ClassDecl node ){
        
        // Goes straight to visitClassBody instead of body.accept, so a subclass override of
        // visitClassBody still applies.
        visitClassBody( node.getBody() );
        
        return null;
    }
   
      
    //
    //  STATEMENTS
    //
    /**
     * 
     * @param node
     * @return an Object
     */
    public Object visitClassBody(ClassBody node) {
        
        // Children are visited in list order; an empty list visits nothing.
        for (Declaration child : (Vector<Declaration>) node.items)
            child.accept( this );
        
        return null;
    }
   
     /**
     * 
     * @param node
     * @return an Object
     */
   public Object visitFieldDecl(FieldDecl node) {
        // A missing expression is allowed here and simply skipped.
        if (node.getInitializer() != null)
            node.getInitializer().accept(this);
        
        return null;
    }
    
    
   /**
    * 
    * @param node
    * @return an Object
    */
   public Object visitMethodDecl(MethodDecl node) {
        // The formals go through visitFormalList, which only walks their declarations; the body
        // goes through visitStatementList and the closing expression through visitReturn.
        visitFormalList (node.getParams());
        visitStatementList (node.getBody());
        visitReturn (node.getReturnExpr());
        
        return null;
    }
    
    
      /**
      * 
      * @param node
      * @return an Object
      */
      public Object visitFormalList( FormalList node ) {
        
        // Every declaration is passed to visitFormal, which does nothing by default, so
        // subclasses override it to act on them.
        for (Formal decl : (Vector<Formal>) node.items)
            visitFormal( decl );
        
        return null;
    }
    
    
    /**
     * 
     * @param d
     * @return an Object
     */
    public Object visitFormal( Formal d ) {
        
        
        return null;
    }
    
    
    /**
     * 
     * @param node
     * @return an Object
     */
    public Object visitStatementList(StatementList node) {
        
        // Statements are visited in list order with no null check on each entry.
        for (Statement stmt : node.statements)  stmt.accept(this);
        
        return null;
    }
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
 public Object visitEqual(EqualOp node) {
        // Left is always visited before right, here and in every binary default below.
        node.getLeft() .accept(this);
        node.getRight().accept(this);
        
        return null;
    }
    
    
       /**
     * 
     * @param node
     * @return an Object
     */
     public Object visitLocalDecl(LocalDecl node) {
        // No null check: a missing value throws here, unlike visitFieldDecl and visitReturn.
        node.getValue().accept(this);
        
        return null;
    }
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
      public Object visitExpressionStatement(ExpressionStatementNode node) {
        node.getExpression().accept(this);
        
        return null;
    }
    
    
    
    /**
     * 
     * @param node
     * @return an Object
     */
public Object visitIfStmt(IfStmt node) {
    
        // The condition and then part are required; only the else part may be null.
        node.getCondition() .accept(this);
        node.getThen().accept(this);
        
        if (node.getElse() != null)
            node.getElse().accept(this);
        
        return null;
    }
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
    public Object visitWhileStmt(WhileStmt node) {
        node.getCondition() .accept (this);
        node.getBody().accept (this);
        
        return null;
    }
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
    public Object visitBlockStmt(BlockStmt node) {
        // Only the body is walked, through visitStatementList.
        visitStatementList(node.getBody());
        
        return null;
    }
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
  public Object visitReturn(ReturnExpr node) {
        if (node.getExpression() != null)
            node.getExpression().accept(this);
        
        return null;
    }
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
    public Object visitExprList(ExprList node) {
        
        // Each expression is visited in list order; an empty list visits nothing.
        for (Expression nde : (Vector<Expression>) node.items)
            nde.accept(this);
        
        return null;
    }
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
    public Object visitCall(DynamicDispatch node) {
        node.getTarget().accept(this);
        // Calls visitExprList directly, so overriding it changes how the arguments are walked.
        visitExprList(node.getArgs());
        
        return null;
    }
    
    
    //
    //  EXPRESSIONS
    //
    
     /**
     * 
     * @param node
     * @return an Object
     */
    public Object visitNew(NewExpr node) {
        
        // Leaf node: there are no children to visit.
        return null;
    }
    
     /**
     * 
     * @param node
     * @return an Object
     */
    public Object visitInstanceOf(InstanceOfExpr node) {
        // Only the operand is visited; the type name is a plain string.
        node.getOperand().accept(this);
        
        return null;
    }
    
    
     /**
     *
     * @param node
     * @return an Object
     */
    public Object visitCast(CastExpr node) {
        
        node.getOperand().accept(this);
        
        return null;
    }
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
   public Object visitAssign(AssignExpr node) {
        node.getValue().accept(this);
        
        return null;
    }
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
   public Object visitLess(LessOp node) {
        node.getLeft() .accept(this);
        node.getRight().accept(this);
        
        return null;
    }
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
    public Object visitLessEqual(LessEqualOp node) {
        node.getLeft() .accept(this);
        node.getRight().accept(this);
        
        return null;
    }
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
    public Object visitGreater(GreaterOp node) {
        node.getLeft() .accept(this);
        node.getRight().accept(this);
        
        return null;
    }
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
    public Object visitGreaterEqual(GreaterEqualOp node) {
        node.getLeft() .accept(this);
        node.getRight().accept(this);
        
        return null;
    }
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
   public Object visitAdd(AddOp node) {
        node.getLeft() .accept(this);
        node.getRight().accept(this);
        
        return null;
    }
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
   public Object visitSubtract(SubtractExpr node) {
        node.getLeft() .accept(this);
        node.getRight().accept(this);
        
        return null;
    }
    
    
    /**
     * 
     * @param node
     * @return an Object
     */
   public Object visitMultiply(MulOp node) {
        node.getLeft() .accept(this);
        node.getRight().accept(this);
        
        return null;
    }
    
    
    /**
     * 
     * @param node
     * @return an Object
     */
     public Object visitIntDivide(IntDivideNode node) {
        node.getLeft() .accept(this);
        node.getRight().accept(this);
        
        return null;
    }
    
    
    /** 
     * 
     * @param node
     * @return an Object
     */
    public Object visitRemainder(RemainderOp node) {
        node.getLeft() .accept(this);
        node.getRight().accept(this);
        
        return null;
    }
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
   public Object visitNotEqual(NotEqualOp node) {
        node.getLeft() .accept(this);
        node.getRight().accept(this);
        
        return null;
    }
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
   public Object visitNegate(NegateOp node) {
        node.getOperand().accept(this);
        
        return null;
    }
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
 public Object visitAnd(AndOp node) {
        node.getLeft() .accept(this);
        node.getRight().accept(this);
        
        return null;
    }
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
    public Object visitOr(OrOp node) {
        node.getLeft() .accept(this);
        node.getRight().accept(this);
        
        return null;
    }
    
    
    /**
     * 
     * @param node
     * @return an Object
     */
   public Object visitNot(NotOp node) {
        node.getOperand().accept(this);
        
        return null;
    }
    
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
  public Object visitName(NameExpr node) {
        
        // Leaf node: the default does nothing and returns null.
        return null;
    }


    /**
     * 
     * @param node
     * @return an Object
     */
    public Object visitIntLiteral( IntLiteral node )
    {        
        return null;                                     // no operand
    }
    
    /** default comment visitor. Does nothing */
    public Object visitBoolLiteral(BoolLiteral node)   { return null; }
    
    /** default nop visitor. Does nothing */
    public Object visitStringLiteral(StringLiteral node)   { return null; }

  
}
