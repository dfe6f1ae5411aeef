package BranoNia;

/** LIMIT and OFFSET of a query; 0 when not given. */
class LimitInfo
{
	int limit;
	int offset;

	LimitInfo(int limit, int offset)
	{
		this.limit = limit;
		this.offset = offset;
	}
}
