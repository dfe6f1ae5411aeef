package BranoNia;

/** Checks that an element is a tag the engine knows. */
class TagValidator
{
	static void check(XmlElement element) throws TagSyntaxException
	{
		if (element == null)
			throw new TagSyntaxException("", "The tag has no parent.", null);
		if (element.renderer == null)
			throw new TagSyntaxException(element.name, element.name + " is not a tag that can hold others.", element);
	}
}
