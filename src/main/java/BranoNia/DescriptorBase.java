package BranoNia;

/** A descriptor identified by its type code. */
abstract class DescriptorBase
{
	protected int typeCode;
}
