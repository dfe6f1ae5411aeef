package BranoNia;

/** A key and its value. */
public class BasePair
{
	protected Object key;
	protected Object value;

	public BasePair(Object key, Object value)
	{
		this.key = key;
		this.value = value;
	}
}
