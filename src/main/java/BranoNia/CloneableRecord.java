package BranoNia;

/** A record of settings that can be copied with clone. */
public class CloneableRecord implements Cloneable
{
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
