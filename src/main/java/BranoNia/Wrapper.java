package BranoNia;

/** The input of a child context: what it reads from. */
class Wrapper
{
	Describable input;

	Wrapper(Describable input)
	{
		this.input = input;
	}
}
