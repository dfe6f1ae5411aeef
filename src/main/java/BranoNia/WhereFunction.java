package BranoNia;

import java.util.ArrayList;
import java.util.List;

/*
 * The WhereFunction is intended to resolve criteria specified in a query's where clause.
 */
class WhereFunction implements FunctionProvider {
	/**
	 * Column names are matched case-insensitively: collected names are lower-cased and lookups use
	 * equalsIgnoreCase.
	 */
	private QueryContext context = null;
	private List<TypedValue> rows = null;

	// Initializing constructor
	public WhereFunction(QueryContext context, List<TypedValue> rows) {
		this.context = context;
		this.rows = rows;
	}

	// Returns the name of the function
	public String getFunctionName() {
		return "_where";
	}

	// Returns the where clause column names
	public String[] getColumnNames() {
		// Only provide names if the WHERE clause exists
		if (this.context.select == null || this.context.select.where == null) {
			// Return EMPTY array
			return new String[] {};
		}

		// Collect used columns within the where clause
		List<String> names = new ArrayList<String>();
		// Names come back in order of first appearance, lower-cased, without duplicates.
		this.collectColumns(context.select.where, names);

		// Return the names that are available in the WHERE clause
		return names.toArray(new String[0]);
	}

	// Resolves the column names supplied by the where clause
	private void collectColumns(ExpressionNode exp, List<String> names) {
		// If it is a column reference
		if (exp instanceof ColumnRef) {
			// Only column references and binary expressions are walked; any other node contributes
			// nothing.
			String col = ((ColumnRef)exp).column.text.toLowerCase();
			if (!names.contains(col)) {
				names.add(col);
			}
		}
		// If it is an expression node
		else if (exp instanceof BinaryExpression) {
			ExpressionNode expLeft  = ((BinaryExpression)exp).left;
			ExpressionNode expRight = ((BinaryExpression)exp).right;
			this.collectColumns(expLeft,  names);
			this.collectColumns(expRight, names);
		}
	}

	// Does nothing
	public String lookup(String col, String arg) {
		// Do nothing in this provider
		return null;
	}

	// Responsible for returning the reference to another column within the where clause
	public String resolve(String col) throws OperationException {
		// Only provide names if the WHERE clause exists
		if (this.context.select == null || this.context.select.where == null) {
			// Return null if the where clause is not available
			return null;
		}

		// A name such as "price#2" asks for the second value found for price; a suffix that isn't
		// a number makes parseInt throw NumberFormatException.
		List<String> values = new ArrayList<String>();
		int index   = 1;
		int posHash = 0;

		// No hash symbol indicates just the column name
		if ((posHash = col.indexOf('#')) > -1) {
			// Acquire the index value from the string
			index = Integer.parseInt(col.substring(posHash + 1));
			col   = col.substring(0, posHash);
		}

		// We are indexing from the first position
		if (index <= 1) {
			// Zero and negative indexes are treated as 1.
			index = 1;
		}

		// Collect the values from the columns specified
		this.collectValues(context.select.where, rows, col, values);

		// If there were no values, return null
		if (values.size() <= 0) {
			return null;
		}

		// If there were multiple values, and an index was specified, attempt to acquire the item at index specified
		if (values.size() > 1) {
			// Attempt to look-up the item at the index
			if (index <= values.size()) {
				// The index only applies when more than one value was found. With two values "#3"
				// throws, while a single value is returned for any index.
				return values.get(index - 1);
			} else {
				throw ErrorFactory.create("_where",
				                                          "Index out of range: The index must be between 1 and {0}.",
				                                          new Object[]{values.size()});
			}
		}

		// Return the first item, atop the values collection
		return values.get(0);
	}

	// Collects the values according to the column name
	private void collectValues(ExpressionNode exp, List<TypedValue> rows, String col, List<String> values) {
		// If it is a column reference
		if (exp instanceof ColumnRef) {
			ColumnRef cref = (ColumnRef)exp;
			String crname  = cref.column.text.toLowerCase();
			if (col.equalsIgnoreCase(crname)) {
				// Acquire the value as requested
				if (cref.value.isPlaceholder()) {
					// A reference whose row isn't found adds nothing and so shifts later indexes;
					// a row with a null value adds "".
					TypedValue row = RowLookup.find(rows, cref.value.text);
					if (row != null) {
						// Add the values to the collection
						values.add(row.getValue() == null ? "" : Strings.toText(row.getValue()));
					}
				} else {
					values.add(cref.value.text);
				}
			}
		}
		// If it is an expression node
		else if (exp instanceof BinaryExpression) {
			ExpressionNode expLeft  = ((BinaryExpression)exp).left;
			ExpressionNode expRight = ((BinaryExpression)exp).right;
			this.collectValues(expLeft,  rows, col, values);
			this.collectValues(expRight, rows, col, values);
		}
	}
}
