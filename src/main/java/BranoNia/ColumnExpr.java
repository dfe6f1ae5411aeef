package BranoNia;

/** A scalar function applied to a column or a literal in the select list. */
class ColumnExpr
{
	String function;
	Token argument;

	ColumnExpr(String function, Token argument)
	{
		this.function = function;
		this.argument = argument;
	}
}
