package BranoNia;

/** A comparison of a column with a value: a literal, a parameter or another column. */
class ColumnRef extends ExpressionNode
{
	Token column;
	/** =, <>, <, >, <= or >=. */
	String operator;
	Token value;

	ColumnRef(Token column, String operator, Token value)
	{
		this.column = column;
		this.operator = operator;
		this.value = value;
	}
}
