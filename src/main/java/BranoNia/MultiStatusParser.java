/*
 * Event-driven parser for a WebDAV multistatus document, whose elements are matched as namespace
 * URI plus local name, such as "DAV:response". startElement and endElement drive a state machine
 * (0 outside, 1 multistatus, 2 response, 3 propstat, 4 prop). A depth counter skips unrecognised
 * subtrees and tracks nesting inside a prop. In the handler's listingMode, five DAV properties per
 * propstat are gathered and reported with addResource. Otherwise each prop child becomes a handler
 * Property with its name, namespace, attributes, raw inner text and the propstat's status, and
 * each response's raw text goes to addResponse. processChar feeds the raw-text buffers, and the
 * prefix-mapping callbacks keep the namespace declarations used to rebuild start tags.
 */
package BranoNia;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

class MultiStatusParser extends XmlParser
{
    /**
     * Receives every result; its property list, namespaces and listingMode are read and changed as
     * parsing proceeds.
     */
    private Feed handler;
    /**
     * href is renewed at each response start, and status at each propstat start. The other buffers
     * are replaced when a listing property closes and renewed when a propstat ends.
     */
    private StringBuffer href = new StringBuffer();
    private StringBuffer status = new StringBuffer();
    private StringBuffer responseDescription = new StringBuffer();
    private StringBuffer displayName = new StringBuffer();
    private StringBuffer contentLanguage = new StringBuffer();
    private StringBuffer contentLength = new StringBuffer();
    private StringBuffer contentType = new StringBuffer();
    private StringBuffer lastModified = new StringBuffer();
    // 0: outside, 1: multistatus, 2: response, 3: propstat, 4: prop
    private int state = 0;
    /**
     * Outside state 4, this counts open elements inside a skipped subtree, and a value above 0
     * makes both element callbacks only count. Inside state 4, 0 means directly within DAV:prop
     * and 1 means inside a property element.
     */
    private int depth;
    /**
     * The handler property count when the current propstat began, so properties from that index
     * onward get its status. It is -1 when no propstat is open.
     */
    private int propStart = -1;
    /**
     * Buffer that text and CDATA are appended to; null means text is dropped. Every startElement
     * clears it.
     */
    private StringBuffer currentText;
    /**
     * Raw characters of the current non-listing property, from its start tag onward; null when no
     * property is open.
     */
    private StringBuffer rawProp;
    /**
     * Raw characters of the current response, from its rebuilt start tag onward; null between
     * responses.
     */
    private ByteAccumulator rawBuilder;
    /**
     * Parallel vectors of prefix mappings in scope: the same index holds a prefix and its URI.
     */
    private Vector nsPrefixes = new Vector();
    private Vector nsUris = new Vector();
    /**
     * Copy of the attributes of the last start tag rebuilt by buildAttributes, read when the
     * property closes.
     */
    private Vector attrList = new Vector();

    MultiStatusParser(Feed responseHandler, Object xmlSource) {
        super(null, xmlSource);
        handler = responseHandler;

        setValidating(false);
        setNamespaceAware(true);
    }

    @Override
    protected void processChar(char ch) throws FormatException
    {
        // Characters are copied into both raw buffers before the base parser handles them.
        if (rawProp != null) {
            rawProp.append(ch);
        }
        if (rawBuilder != null) {
            rawBuilder.appendChar(ch);
        }
        super.processChar(ch);
    }

    /**
     * Writes an xmlns declaration for every mapped prefix, then each attribute by local name. For
     * example, prefix "D" bound to "DAV:" and attribute a=1 give ` xmlns:D="DAV:" a="1"`.
     */
    private String buildAttributes() {
        StringBuffer attrs = new StringBuffer();
        for (int i = 0; i < nsPrefixes.size(); i++) {
            try {
                attrs.append(" xmlns:").append((String) nsPrefixes.elementAt(i)).append("=\"").append((String) nsUris.elementAt(i)).append("\"");
            } catch (Exception ignore) {
            }
        }
        // A FormatException on one attribute goes to handleError, and the loop continues with the
        // remaining attributes.
        for (int i = 0; i < attributes.size(); i++) {
            Attribute att = (Attribute) attributes.elementAt(i);
            try {
                attrs.append(" ").append(att.getLocalName()).append("=\"").append(att.getAttrValue()).append("\"");
            } catch (FormatException exc) {
                handleError(exc);
            }
        }
        attrList = (Vector) attributes.clone();
        return attrs.toString();
    }

    @Override
    public void startElement(String namespace, String localname, String qName,
            boolean isEmpty) {

        currentText = null;
        // Inside a skipped subtree the only work is counting nesting, so that the matching
        // endElement calls balance it.
        if (depth > 0 && state != 4) {
            depth++;
            return;
        }

        // fullName is the namespace URI glued to the local name, so the URI "DAV:" and "response"
        // give "DAV:response".
        String fullName = namespace + localname;
        switch (state) {
            case 0:
                if (fullName.equals("DAV:multistatus")) {
                    state = 1;
                } else {
                    // Any root other than DAV:multistatus is skipped together with its whole
                    // subtree.
                    depth++;
                }
                break;
            case 1:
                if (fullName.equals("DAV:response")) {
                    state = 2;
                    handler.startResponse();
                    // The raw copy of the response starts with a rebuilt start tag, because the
                    // tag's own characters were read before this buffer existed.
                    rawBuilder = new ByteAccumulator();
                    href = new StringBuffer();
                    rawBuilder.append("<").append(qName).append(buildAttributes()).append(">");
                } else {
                    depth++;
                }
                break;
            case 2:
                if (fullName.equals("DAV:href")) {
                    currentText = href;
                    // href is not a state of its own: raising depth makes its end tag only
                    // decrement the counter, while its text flows into href.
                    depth++;
                } else if (fullName.equals("DAV:propstat")) {
                    state = 3;
                    // Properties added from this index until the propstat ends get its status.
                    propStart = handler.getPropertyCount();
                    status = new StringBuffer();
                } else {
                    depth++;
                }
                break;
            case 3:
                if (fullName.equals("DAV:status")) {
                    currentText = status;
                    depth++;
                } else if (fullName.equals("DAV:prop")) {
                    state = 4;
                } else {
                    // The response description is collected as text but otherwise skipped like any
                    // other element.
                    if (fullName.equals("DAV:responsedescription")) {
                        currentText = responseDescription;
                    }
                    depth++;
                }
                break;
            case 4:
                // Only direct children of DAV:prop (depth 0) are properties; deeper elements just
                // raise depth.
                if (depth == 0) {
                    // In listing mode only these five names get a text buffer; for any other
                    // property currentText stays null and its text is dropped.
                    if (handler.listingMode) {
                        if (fullName.equals("DAV:displayname")) {
                            currentText = new StringBuffer();
                        } else if (fullName.equals("DAV:getcontentlanguage")) {
                            currentText = new StringBuffer();
                        } else if (fullName.equals("DAV:getcontentlength")) {
                            currentText = new StringBuffer();
                        } else if (fullName.equals("DAV:getcontenttype")) {
                            currentText = new StringBuffer();
                        } else if (fullName.equals("DAV:getlastmodified")) {
                            currentText = new StringBuffer();
                        }
                    } else {
                        rawProp = new StringBuffer();
                        // The rebuilt start tag ends with "/>" for an empty element, which affects
                        // value extraction at the end tag.
                        rawProp.append("<").append(qName).append(buildAttributes()).append(isEmpty ? "/>" : ">");
                    }
                }
                depth++;
                break;
        }
    }

    @Override
    public void endElement(String namespace, String localname, String qName, boolean isEmpty) {

        // Closes an element inside a skipped subtree. Prop content is excluded here, because state
        // 4 does its own depth handling.
        if (depth > 0 && state != 4) {
            depth--;
            return;
        }
        switch (state) {
            case 1:
                state = 0;
                break;
            case 2:
                state = 1;
                if (!handler.listingMode) {
                    // Outside listing mode, the response's href and captured raw text are passed
                    // to the handler. Both buffers are then dropped until the next response
                    // starts.
                    handler.addResponse(href.toString(), rawBuilder.toString());
                }
                href = null;
                rawBuilder = null;
                break;
            case 3:
                state = 2;
                if (handler.listingMode) {
                    // The five values are whatever the propstat's listing properties supplied.
                    // Names that did not appear give empty strings.
                    handler.addResource(href.toString(),
                            displayName.toString(),
                            contentLanguage.toString(),
                            contentLength.toString(),
                            contentType.toString(),
                            lastModified.toString());
                } else {
                    try {
                        // With status "HTTP/1.1 404 Not Found" the code is "404" and the reason
                        // "Not Found". A non-200 code with a description "gone" gives "Not Found:
                        // gone".
                        String statusCode = parseStatusCode(status.toString());
                        String statusReason = parseStatusReason(status.toString());
                        if (!statusCode.equals("200") && responseDescription.length() > 0) {
                            statusReason += ": " + responseDescription.toString();
                        }

                        // The status is only applied when the propstat had a non-empty status
                        // element.
                        if (propStart > -1 && status.length() > 0) {
                            for (int i = propStart; i < handler.getPropertyCount(); i++) {
                                Property prop = handler.getProperty(i);
                                prop.setStatus(statusReason);
                            }
                        }
                    } catch (FormatException exc) {
                    }

                }
                displayName = new StringBuffer();
                contentLanguage = new StringBuffer();
                contentLength = new StringBuffer();
                contentType = new StringBuffer();
                lastModified = new StringBuffer();
                propStart = -1;
                status = new StringBuffer();
                responseDescription = new StringBuffer();
                break;
            case 4:
                // depth 0 here means DAV:prop itself is closing, so control returns to propstat.
                if (depth == 0) {
                    state = 3;
                } else {
                    depth--;
                    // depth returning to 0 means a direct child of prop, the property element, has
                    // just closed.
                    if (depth == 0) {
                        String fullName = namespace + localname;
                        try {
                            if (handler.listingMode) {
                                if (fullName.equals("DAV:displayname")) {
                                    // Stores the buffer the property's start created, unless a
                                    // nested start cleared currentText, in which case null is
                                    // stored.
                                    displayName = currentText;
                                } else if (fullName.equals("DAV:getcontentlanguage")) {
                                    contentLanguage = currentText;
                                } else if (fullName.equals("DAV:getcontentlength")) {
                                    contentLength = currentText;
                                } else if (fullName.equals("DAV:getcontenttype")) {
                                    contentType = currentText;
                                } else if (fullName.equals("DAV:getlastmodified")) {
                                    lastModified = currentText;
                                }
                            } else {
                                // Growing the count by one makes a new Property at the old count,
                                // which is then filled in.
                                int index = handler.getPropertyCount();
                                handler.setPropertyCount(index + 1);
                                Property prop = handler.getProperty(index);

                                String subAttributes = "";
                                for (int i = 0; i < attrList.size(); i++) {
                                    if (i > 0) {
                                        subAttributes += " ";
                                    }
                                    Attribute att = (Attribute) attrList.get(i);
                                    // Unlike the rebuilt tag, each attribute here is written with
                                    // its prefix, as prefix:name="value", separated by spaces.
                                    subAttributes += att.getAttrPrefix() + ":"
                                            + att.getLocalName() + "=\"" + att.getAttrValue() + "\"";
                                }
                                attrList.clear();

                                prop.setAttributes(subAttributes);
                                prop.setName(localname);
                                // The property's namespace is the URI the parser bound to it here.
                                prop.setNamespace(namespace);

                                String rawXml = rawProp.toString();
                                // The value is the text between the first '>' and the last '<'.
                                // For `<D:x a="1">abc</D:x>` this is "abc". For `<D:x/>`,
                                // valueStart is 6 and valueEnd is 0, so no value is set.
                                int valueStart = rawXml.indexOf(">") + 1;
                                int valueEnd = rawXml.lastIndexOf("<");
                                if (valueStart > 0 && valueEnd > valueStart) {
                                    prop.setValue(rawXml.substring(valueStart, valueEnd));
                                }
                                rawProp = null;
                            }
                        } catch (FormatException exc) {
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void resolveEntity(String entityName, StringBuffer expansion) {
        // Starts from an empty buffer so the checks below can detect whether anything was
        // produced.
        expansion.setLength(0);
        if (entityName.equals("lt")) {
            expansion.append("<");
        } else if (entityName.equals("gt")) {
            expansion.append(">");
        } else if (entityName.equals("amp")) {
            expansion.append("&");
        } else if (entityName.equals("apos")) {
            expansion.append("'");
        } else if (entityName.equals("quot")) {
            expansion.append("\"");
        } else if (entityName.startsWith("#")) {
            try {
                expansion.append((char) Integer.parseInt(entityName.substring(1)));
            } catch (Exception x) {
            }
        }

        // Unknown or unparseable entities are kept literally, so "foo" becomes "&foo;".
        if (expansion.length() == 0) {
            expansion.append("&" + entityName + ";");
        }
    }

    /**
     * Returns the URI of the first handler namespace with that prefix, or "" if there is none.
     */
    private String namespaceFor(String prefix) {
        for (int i = 0; i < handler.getNamespaces().size(); i++) {
            Namespace ns = (Namespace) handler.getNamespaces().get(i);

            if (ns.getPrefix().equals(prefix)) {
                return ns.getUri();
            }
        }
        return "";
    }

    /**
     * Takes the second whitespace token, so "HTTP/1.1 207 Multi-Status" gives "207". With fewer
     * than two tokens, including an empty status, the result is "200".
     */
    protected String parseStatusCode(String status) {
        StringTokenizer tokenizer = new StringTokenizer(status);
        try {
            tokenizer.nextToken();
            return tokenizer.nextToken();
        } catch (NoSuchElementException exc) {
            return "200";
        }
    }

    /**
     * The reason is the text after the code and one space, e.g. "Not Found", or "" when nothing
     * follows the code. Fewer than two tokens gives "OK".
     */
    protected String parseStatusReason(String status) {
        StringTokenizer tokenizer = new StringTokenizer(status);
        try {
            tokenizer.nextToken();
            String code = tokenizer.nextToken();
            // For "HTTP/1.1 404 Not Found", "404" starts at 9, so the text from 13 is "Not Found".
            // Math.min caps the start at the length when nothing follows the code.
            return status.substring(Math.min(status.indexOf(code) + code.length() + 1, status.length()));
        } catch (NoSuchElementException exc) {
            return "OK";
        }
    }

    @Override
    public void startPrefixMapping(String prefix, String namespaceURI) {
        // Handler namespaces are unique by URI: a new prefix for a URI already present is not
        // added there.
        Vector namespaces = handler.getNamespaces();
        boolean found = false;
        for (int i = 0; i < namespaces.size(); i++) {
            Namespace ns = (Namespace) namespaces.get(i);
            if (ns.getUri().equals(namespaceURI)) {
                found = true;
            }
        }

        if (!found) {
            handler.getNamespaces().add(new Namespace(prefix, namespaceURI));
        }

        // Locally, a new prefix is appended and a redeclared prefix has its URI replaced in place.
        int index = nsPrefixes.indexOf(prefix);
        if (index < 0) {
            nsPrefixes.addElement(prefix);
            nsUris.addElement(namespaceURI);
        } else {
            nsUris.setElementAt(namespaceURI, index);
        }
    }

    @Override
    public void endPrefixMapping(String prefix) {
        // Removes the prefix entirely, so no mapping for it stays in scope.
        int index = nsPrefixes.indexOf(prefix);
        if (index > -1) {
            nsPrefixes.removeElementAt(index);
            nsUris.removeElementAt(index);
        }
    }

    @Override
    public void characters(String data) {
        if (currentText != null) {
            currentText.append(data);
        }
    }

    @Override
    public void onSection(String dataType, String data) {
        // Only CDATA sections count as element text; other section types are ignored.
        if (currentText != null && dataType.equals("CDATA")) {
            currentText.append(data);
        }
    }
}
