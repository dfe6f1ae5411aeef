package BranoNia;

/** Key sizes in bits from min to max, in steps of step. */
public class KeySizeRange
{
	public int min;
	public int max;
	public int step;

	public KeySizeRange(int min, int max, int step)
	{
		this.min = min;
		this.max = max;
		this.step = step;
	}
}
