/*
 * Applies a numeric unary operator to the value of one child expression, yielding "#Error!" for
 * non-numeric values or unknown operators.
 */
package BranoNia;

class UnaryExpression extends CellExpressionNode
{
   private int operator;
   private CellExpressionNode operand;
   
   public UnaryExpression(int operator, CellExpressionNode op, int arity)
   {
      super(arity);
      this.operator = operator;
      this.operand = op;
   }
   
   @Override
   public int getArity()
   {
      // Takes its arity from the operand, not from the value passed to the constructor.
      return operand.getArity();
   }
   
   @Override
   protected Object evaluate(String[] srcTables) throws EvaluationException
   {
      Object value = operand.evaluate(srcTables);
      if (isNumber(value))
      {
         double dvalue = toNumber(value);
         
         switch (operator)
         {
            case 11: // negation
               return Double.valueOf(0 - dvalue);
            case 12: // logical not
               // Any value of 0 or less gives 1, and any positive value gives 0.
               return Integer.valueOf((dvalue > 0 ? 0 : 1));
            case 13: // bitwise not
               // The value is truncated to int first: 2.7 becomes 2, and ~2 is -3.
               return Integer.valueOf(~((int) dvalue));
         }
      }
      return "#Error!";
   }
}
