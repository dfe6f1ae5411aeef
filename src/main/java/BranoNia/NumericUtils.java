package BranoNia;

/** Number parsing and formatting of the SQL functions. */
class NumericUtils
{
	/** Parses text into out[0]; false when it is not a number. */
	static boolean parseDouble(String text, double[] out)
	{
		try {
			out[0] = Double.parseDouble(text.trim());
			return !Double.isNaN(out[0]);
		} catch (Exception e) {
			return false;
		}
	}

	static void rejectArgument(String function, String value) throws OperationException
	{
		throw ErrorFactory.create(function, "Invalid numeric argument for {0}: ''{1}''.", new Object[] {function, value});
	}

	/** Whole numbers without a fraction, others as Java writes them. */
	static String formatDouble(double d)
	{
		if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15)
			return Long.toString((long) d);
		return Double.toString(d);
	}
}
