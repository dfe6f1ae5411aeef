package BranoNia;

/** A function that describes itself in an rsb:info. */
public interface FunctionInfo
{
	String getInfo();
}
