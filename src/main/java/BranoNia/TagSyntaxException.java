package BranoNia;

/** A script tag written where or how it may not be. */
public class TagSyntaxException extends OperationException
{
	public TagSyntaxException(String tag, String text, XmlElement element)
	{
		super(tag, text + (element != null ? " (in <" + element.name + ">)" : ""));
	}
}
