package BranoNia;

import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

/** Helpers of the feed operations: input dumps to the log, splitting and pattern matching. */
class DebugSupport
{
	/** The verbosity from which operations dump their inputs. */
	static final int LEVEL = 3;

	/** Whether the connection of the operation running on this thread logs at LEVEL. */
	static boolean isEnabled()
	{
		ExecutionContext context = ExecutionContext.current.get();
		return context != null && Strings.toInt(context.connection.getProperty("Verbosity")) >= LEVEL
			&& !Strings.isEmpty(context.connection.getProperty("Logfile"));
	}

	/** Writes the named inputs, or all of them when names is null, to the log. */
	static void dump(OperationContext context, String[] names)
	{
		ExecutionContext ec = ((RequestWrapper) context).getContext();
		if (names == null)
			names = ec.inputs.attributeNames();
		for (int i = 0; i < names.length; i++)
			for (int v = 0; v < context.countParams(names[i]); v++)
				ec.log("Input " + names[i] + (v > 0 ? "#" + (v + 1) : "") + ": " + context.getParam(names[i], v), LEVEL);
	}

	/** The parts of s between any of the separator characters; none for null. */
	static Vector split(String s, String separators)
	{
		Vector parts = new Vector();
		if (s != null)
			for (StringTokenizer t = new StringTokenizer(s, separators); t.hasMoreTokens();)
				parts.add(t.nextToken());
		return parts;
	}

	/** Whether the regular expression occurs in text. */
	static boolean matchesRegex(String pattern, String text)
	{
		return Pattern.compile(pattern).matcher(text).find();
	}

	/** Whether the whole text matches the glob pattern ('*' and '?'). */
	static boolean matchesGlob(String text, String pattern)
	{
		return Wildcards.matches(pattern, text);
	}
}
