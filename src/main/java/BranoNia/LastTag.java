package BranoNia;

import java.util.Enumeration;

/**
 * The rsb:last tag.
 */
public class LastTag implements Renderable {
  
  private XmlElement element;
    
  /**
   * Validation runs at construction. The parent is checked first, because its renderer is read
   * next.
   */
  public LastTag(XmlElement element) throws TagSyntaxException {
    this.element = element;
    
    //check parent
    TagValidator.check(this.element.getParent());
    
    //last can only be in call or enum.
    if ((!(this.element.getParent().renderer instanceof CallTag)) &&
      (!(this.element.getParent().renderer instanceof EnumTag)))
    {
        throw new TagSyntaxException("rsb:last", "rsb:last can only be within rsb:call or rsb:enum.", this.element);
    }
    
    //no attributes allowed
    if (element.attributes != null && 
        element.attributes.size() != 0)
    {
        throw new TagSyntaxException("rsb:last", "rsb:last should not have any attributes.", this.element);
    }
  }
  
  public void render(ExecutionContext info) 
    throws OperationException
  {
    // start a new element named after this tag, then render each child into it
    info.beginElement();
    info.append(element.name);
    
    Enumeration childElements = element.children().elements();
    while (childElements.hasMoreElements())
    {
        XmlElement candidate = (XmlElement) childElements.nextElement();
        Renderable candidateTag = (Renderable) candidate.renderer;
        // Children with no renderer are skipped and produce no output.
        if (candidateTag == null)
            continue;
        candidateTag.render(info);
    } 
  }
  
}
