package BranoNia;

/** How a target database writes parameters: positional ? marks, or names after a prefix. */
public interface Context
{
	boolean usesPositionalParameters();

	String getParameterPrefix();
}
