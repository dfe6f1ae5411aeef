package BranoNia;

/** A filter on the rows a column is read from. */
class Condition
{
	ExpressionNode expression;
}
