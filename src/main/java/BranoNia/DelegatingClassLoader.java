package BranoNia;

/** A class loader known by an id, which loads through its parent. */
class DelegatingClassLoader extends ClassLoader
{
	private String id;

	DelegatingClassLoader(String id, ClassLoader parent)
	{
		super(id, parent);
		this.id = id;
	}

	@Override
	public String toString()
	{
		return "DelegatingClassLoader[" + id + "]";
	}
}
