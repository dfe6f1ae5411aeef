package BranoNia;

/** Two expressions joined by AND or OR. */
class BinaryExpression extends ExpressionNode
{
	String operator;
	ExpressionNode left;
	ExpressionNode right;

	BinaryExpression(String operator, ExpressionNode left, ExpressionNode right)
	{
		this.operator = operator;
		this.left = left;
		this.right = right;
	}
}
