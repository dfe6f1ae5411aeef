package BranoNia;

import java.util.Hashtable;

/** A join condition: a master attribute compared with a detail attribute by =, <>, >, <, >= or <=. */
class JoinCondition
{
	private String masterAttr;
	private String detailAttr;
	private String operator;

	JoinCondition(String masterAttr, String detailAttr, String operator)
	{
		this.masterAttr = masterAttr;
		this.detailAttr = detailAttr;
		this.operator = operator.trim();
	}

	/** Numbers compare as numbers, other values as text; an item lacking its attribute never matches. */
	boolean matches(FeedItem master, FeedItem detail, Hashtable masterValues) throws OperationException
	{
		String m = master.getValue(masterAttr);
		String d = detail.getValue(detailAttr);
		if (m == null || d == null)
			return false;
		double[] mn = new double[1], dn = new double[1];
		int c = NumericUtils.parseDouble(m, mn) && NumericUtils.parseDouble(d, dn) ? Double.compare(mn[0], dn[0]) : m.compareTo(d);
		switch (operator) {
			case "=": return c == 0;
			case "<>": return c != 0;
			case ">": return c > 0;
			case "<": return c < 0;
			case ">=": return c >= 0;
			case "<=": return c <= 0;
		}
		throw ErrorFactory.create("feedJoin", "Unknown condition operator ''{0}''.", new Object[] {operator});
	}
}
