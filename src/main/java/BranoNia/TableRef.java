package BranoNia;

/** The table a query reads. */
class TableRef
{
	String name;

	TableRef(String name)
	{
		this.name = name;
	}
}
