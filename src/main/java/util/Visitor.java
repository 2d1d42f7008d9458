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
    public final Object visitProgram(NestedStatement node){
        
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
    public Object visitMethod( MethodNode node ){
        
        // Goes straight to visitBlock instead of body.accept, so a subclass override of visitBlock
        // still applies.
        visitBlock( node.getBody() );
        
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
    public Object visitBlock(SequenceNode node) {
        
        // Children are visited in list order; an empty list visits nothing.
        for (AbstractNode child : (Vector<AbstractNode>) node.items)
            child.accept( this );
        
        return null;
    }
   
     /**
     * 
     * @param node
     * @return an Object
     */
   public Object visitThrow(AttrAssign node) {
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
   public Object visitIfStmt(Choice node) {
        // The formals go through visitTypeDecls, which only walks their declarations; the body
        // goes through visitBlockStmt and the closing expression through visitOptionalExpr.
        visitTypeDecls (node.getParams());
        visitBlockStmt (node.getBody());
        visitOptionalExpr (node.getClosing());
        
        return null;
    }
    
    
      /**
      * 
      * @param node
      * @return an Object
      */
      public Object visitTypeDecls( ValueNode node ) {
        
        // Every declaration is passed to visitDeclaration, which does nothing by default, so
        // subclasses override it to act on them.
        for (Declaration decl : (Vector<Declaration>) node.items)
            visitDeclaration( decl );
        
        return null;
    }
    
    
    /**
     * 
     * @param d
     * @return an Object
     */
    public Object visitDeclaration( Declaration d ) {
        
        
        return null;
    }
    
    
    /**
     * 
     * @param node
     * @return an Object
     */
    public Object visitBlockStmt(BlockStmt node) {
        
        // Statements are visited in list order with no null check on each entry.
        for (VisitableNode stmt : node.statements)  stmt.accept(this);
        
        return null;
    }
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
 public Object visitAssign(Alternation node) {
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
     public Object visitThrowStmt(Assign node) {
        // No null check: a missing value throws here, unlike visitThrow and visitOptionalExpr.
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
public Object visitForStmt(TernaryNode node) {
    
        // Target and source are required; only the fallback may be null.
        node.getTarget() .accept(this);
        node.getSource().accept(this);
        
        if (node.getFallback() != null)
            node.getFallback().accept(this);
        
        return null;
    }
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
    public Object visitWhileStmt(MaxExpr node) {
        node.getFirst() .accept (this);
        node.getSecond().accept (this);
        
        return null;
    }
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
    public Object visitEvalStmt(TypedNode node) {
        // Only the type part is walked, through visitBlockStmt.
        visitBlockStmt(node.getType());
        
        return null;
    }
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
  public Object visitOptionalExpr(NoExpr node) {
        if (node.getExpression() != null)
            node.getExpression().accept(this);
        
        return null;
    }
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
    public Object visitExprList(IntConstantExpr node) {
        
        // Each expression is visited in list order; an empty list visits nothing.
        for (Operand nde : (Vector<Operand>) node.items)
            nde.accept(this);
        
        return null;
    }
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
    public Object visitSwitchStmt(DynamicDispatch node) {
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
    public Object visitIdent(IdentNode node) {
        
        // Leaf node: there are no children to visit.
        return null;
    }
    
     /**
     * 
     * @param node
     * @return an Object
     */
    public Object visitLocalAssign(LocalAssignNode node) {
        // Only the value is visited; the name is a plain string.
        node.getValue().accept(this);
        
        return null;
    }
    
    
     /**
     *
     * @param node
     * @return an Object
     */
    public Object visitAssert(Assert node) {
        
        node.getOperand().accept(this);
        
        return null;
    }
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
   public Object visitPrint(SymbolRef node) {
        node.getOperand().accept(this);
        
        return null;
    }
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
   public Object visitAdd(Add node) {
        node.getLeft() .accept(this);
        node.getRight().accept(this);
        
        return null;
    }
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
    public Object visitMultiply(Divide node) {
        node.getLeft() .accept(this);
        node.getRight().accept(this);
        
        return null;
    }
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
    public Object visitSubtract(GreaterOp node) {
        node.getLeft() .accept(this);
        node.getRight().accept(this);
        
        return null;
    }
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
    public Object visitOr(GreaterEqualOp node) {
        node.getLeft() .accept(this);
        node.getRight().accept(this);
        
        return null;
    }
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
   public Object visitAnd(Add2 node) {
        node.getLeft() .accept(this);
        node.getRight().accept(this);
        
        return null;
    }
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
   public Object visitEquality(SubtractExpr node) {
        node.getLeft() .accept(this);
        node.getRight().accept(this);
        
        return null;
    }
    
    
    /**
     * 
     * @param node
     * @return an Object
     */
   public Object visitRelational(MulOp node) {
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
    public Object visitShift(RemainderOp node) {
        node.getLeft() .accept(this);
        node.getRight().accept(this);
        
        return null;
    }
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
   public Object visitCompare(NotEqualOp node) {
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
 public Object visitBitOr(AndOp node) {
        node.getLeft() .accept(this);
        node.getRight().accept(this);
        
        return null;
    }
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
    public Object visitBitAnd(BitAnd node) {
        node.getLeft() .accept(this);
        node.getRight().accept(this);
        
        return null;
    }
    
    
    /**
     * 
     * @param node
     * @return an Object
     */
   public Object visitParenthesized(Not node) {
        node.getOperand().accept(this);
        
        return null;
    }
    
    
    
     /**
     * 
     * @param node
     * @return an Object
     */
  public Object visitLiteral(PairInst node) {
        
        // Leaf node: the default does nothing and returns null.
        return null;
    }


    /**
     * 
     * @param node
     * @return an Object
     */
    public Object visitEmpty( Action node )
    {        
        return null;                                     // no operand
    }
    
    /** default comment visitor. Does nothing */
    public Object visitComment(LabelDef node)   { return null; }
    
    /** default nop visitor. Does nothing */
    public Object visitNop(VarLabelRef node)   { return null; }

  
}
