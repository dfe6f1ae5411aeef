package BranoNia;

import java.util.Hashtable;

/** Evaluates a value expression for an Evaluator. */
abstract class Action
{
	/** The engine's formatters beside def, by name. */
	static final Hashtable formatters = new Hashtable();

	static {
		formatters.put("yuirte", new RichTextEditorFormatter());
	}

	abstract void execute(Evaluator target, Node node, Object[] values) throws EvalException;

	/**
	 * Applies the node's formatters from the one at start to value. def(x) gives x for a missing
	 * or empty value; the others come from table, or the engine's formatters when it is null.
	 */
	protected Object evaluate(Evaluator target, Node node, int start, Object value, Hashtable table) throws OperationException
	{
		for (int i = start; i < node.formatters.size(); i++) {
			String[] call = (String[]) node.formatters.get(i);
			String name = call[0].toLowerCase();
			String[] args = new String[call.length - 1];
			System.arraycopy(call, 1, args, 0, args.length);
			if (name.equals("def")) {
				if (value == null || value.toString().length() == 0)
					value = args.length > 0 ? args[0] : "";
				continue;
			}
			Formatter formatter = (Formatter) (table != null ? table : formatters).get(name);
			if (formatter == null)
				throw new EvalException(ErrorMessages.ERR_UNRESOLVED_FUNCTION, ErrorMessages.getMessage(ErrorMessages.ERR_UNRESOLVED_FUNCTION) + " " + call[0]);
			value = formatter.renderEditor(new String[] {value == null ? "" : value.toString()}, args);
		}
		return value;
	}

	/** Keeps value as the evaluator's result; without replace a result already kept stays. */
	protected void storeResult(Evaluator target, Object value, short slot, boolean replace)
	{
		if (replace || target.result == null)
			target.result = value;
	}
}
