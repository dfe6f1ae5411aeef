package BranoNia;

/** A node of a cell expression, evaluated against source tables. */
abstract class CellExpressionNode
{
	private int arity;

	CellExpressionNode(int arity)
	{
		this.arity = arity;
	}

	/** How many values the node gives. */
	public int getArity()
	{
		return arity;
	}

	protected abstract Object evaluate(String[] srcTables) throws EvaluationException;

	/** Whether the value is a number or text that reads as one. */
	protected boolean isNumber(Object value)
	{
		if (value instanceof Number)
			return true;
		double[] out = new double[1];
		return value != null && NumericUtils.parseDouble(value.toString(), out);
	}

	protected double toNumber(Object value)
	{
		return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString().trim());
	}
}
