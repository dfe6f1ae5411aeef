package BranoNia;

/**
 * A parsed column specification.
 */
class ColumnSpec  {
	/** The array of column names. */
	private String[] columns;

	/** The underlying table. */
	private String tableName;

	/** The custom display name. */
	private String displayName;

	/** The column alias. */
	private String alias;

	/** The left function argument. */
	private ColumnExpr leftOperand;

	/** The right function argument. */
	private ColumnExpr rightOperand;

	/** The column filter. */
	private Condition filter;

	/** The source text. */
	private String text;

	/** Source table reference. */
	private TableRef source;

	/** Creates a new instance. */
	public ColumnSpec(TableRef source, String[] name, String tableName, String alias, ColumnExpr rightOperand,
	                                          ColumnExpr leftOperand, Condition filter, String text) {
		// The constructor takes rightOperand before leftOperand; each is stored in its matching
		// field.
		this.source     = source;
		this.columns    = name;
		this.tableName  = tableName;
		this.alias      = alias;
		this.leftOperand  = leftOperand;
		this.rightOperand = rightOperand;
		this.filter     = filter;
		// displayName is not set here and stays null until setDisplayName is called.
		this.text       = text;
	}

	/** Returns the column names */
	public String[] getColumns() {
		// Returns the stored array itself, so changes made by a caller show up here.
		return this.columns;
	}

	/** Returns the custom display name */
	public String getDisplayName() {
		return this.displayName;
	}

	/** Sets the display name */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/** Returns the table name */
	public String getTableName() {
		return this.tableName;
	}

	/** Sets the table name */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/** Returns the alias */
	public String getAlias() {
		return this.alias;
	}

	/** Sets the alias */
	public void setAlias(String alias) {
		this.alias = alias;
	}

	/** Returns the left function operand */
	public ColumnExpr getLeftOperand() {
		return this.leftOperand;
	}

	/** Returns the right function operand */
	public ColumnExpr getRightOperand() {
		return this.rightOperand;
	}

	/** Returns the filter */
	public Condition getFilter() {
		return this.filter;
	}

	/** Returns the source text */
	public String getText() {
		return this.text;
	}

	/** Returns the source table reference */
	public TableRef getSource() {
		return this.source;
	}
}
