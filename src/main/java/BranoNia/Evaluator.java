package BranoNia;

/** Evaluates the [ ] expressions of a script value against a context's current item. */
class Evaluator
{
	Object result;
	private ExecutionContext context;

	Evaluator(ExecutionContext context)
	{
		this.context = context;
	}

	/** The text with each [ ] expression replaced by its value ("" for none). */
	String evaluate(String text) throws OperationException
	{
		StringBuffer out = new StringBuffer();
		int i = 0;
		while (i < text.length()) {
			int open = text.indexOf('[', i);
			int close = open < 0 ? -1 : text.indexOf(']', open);
			if (close < 0) {
				out.append(text.substring(i));
				break;
			}
			out.append(text, i, open);
			result = null;
			new ActionInvoker().execute(this, Node.parse(text.substring(open + 1, close)), null);
			out.append(result == null ? "" : result.toString());
			i = close + 1;
		}
		return out.toString();
	}

	/** The reference of the node; strict refuses an empty one. */
	Object resolveNode(Node node, boolean strict) throws EvalException
	{
		if (strict && node.ref.length() == 0)
			throw new EvalException(20, "An expression without a reference.");
		return node.ref;
	}

	/**
	 * The value a reference names: item.attribute of a function provider (_where), a log (_log) or
	 * a named item (_meta, _connection), else an attribute of the current item; #n is the n-th value.
	 */
	Object resolveValue(Object reference) throws OperationException
	{
		String name = (String) reference;
		int index = 0;
		int hash = name.lastIndexOf('#');
		if (hash > 0 && name.substring(hash + 1).matches("[0-9]+")) {
			index = Integer.parseInt(name.substring(hash + 1)) - 1;
			name = name.substring(0, hash);
		}
		int dot = name.indexOf('.');
		if (dot > 0) {
			String item = name.substring(0, dot);
			String attr = name.substring(dot + 1);
			FunctionProvider provider = (FunctionProvider) context.providers.get(item.toLowerCase());
			if (provider != null)
				return provider.resolve(attr);
			AbstractLogger logger = context.getLogger(item);
			if (logger != null)
				return logger.getLevelText(attr, false);
			FeedItem named = context.getLanguage().getItem(item);
			if (named != null)
				return named.getValue(attr, index);
		}
		return context.currentItem.getValue(name, index);
	}
}
