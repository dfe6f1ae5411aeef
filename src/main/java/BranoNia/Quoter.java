package BranoNia;

/** A target database's way of writing names, and parameters as its Context says. */
public interface Quoter extends Context
{
	String quote(String name);
}
