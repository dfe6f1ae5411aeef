package BranoNia;

/** What an operation's input describes itself as. */
public interface Describable
{
	String getDescription();
}
