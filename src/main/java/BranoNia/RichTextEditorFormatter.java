/*
 * Turns up to eight positional options into one HTML string for a YUI rich text editor. The string
 * holds include tags for the YUI style sheets and scripts, a style block, a textarea holding the
 * escaped starting content, and a script that builds a SimpleEditor or full Editor with a simple
 * or advanced toolbar. The script can also add a button that swaps between the rich view and raw
 * HTML in the textarea. Three private helpers escape values for HTML text, single-quoted
 * JavaScript literals and quoted CSS URLs, each matched to where the value lands.
 */
package BranoNia;

/**
 * Formatter that renders a YUI Rich Text Editor (RTE) together with the YUI
 * style sheets and scripts it needs.
 */
public class RichTextEditorFormatter implements Formatter
{
	/**
	 * The text is only descriptive; renderEditor never reads it and applies its own defaults.
	 */
	public String describeTag()
	{
		String desc =
			"<rsb:info title='[rss:attr | yuirte([id][, type][, content][, integer_height][, integer_width][, editor][, title][, imgpath])]' desc='Creates a Rich Text Editor (RTE) UI element.'>" +
			"<ns prefix=HTML             name=http://www.vendor.example/formatters/html />" +
			"<input name=id desc='The optional unique Id for the RTE element. Default is &apos;editor&apos;.' default='editor'/>" +
			"<input name=type desc='The optional type of RTE to create. Specify either simple or advanced.' default=''/>" +
			"<input name=content desc='The optional starting content to be rendered inside the RTE.' default=''/>" +
			"<input name=height desc='The optional height of the RTE. Default is 300.' default='300'/>" +
			"<input name=width desc='The optional width of the RTE. Default is 600.' default='600'/>" +
			"<input name=editor desc='The optional boolean value specifying whether the RTE should have a code view.' default=''/>" +
			"<input name=title desc='The optional title of the RTE.' default=''/>" +
			"<input name='imgpath' desc='The optional image path of the RTE. Default is &apos;.&apos;.' default='.'/>" +
			"<output desc='YUI splitbutton element.'/>" + "</rsb:info>";

		return desc;
	}

	/**
	 * props is positional: 0 id, 1 type, 2 content, 3 height, 4 width, 5 editor, 6 title, 7
	 * imgpath. A shorter array keeps the defaults for the missing tail, so props of length 1
	 * changes only the id. vals is not read. The result is the include tags followed by the editor
	 * markup and script.
	 */
	public String renderEditor(String[] vals, String[] props) throws OperationException
	{
		String output = "";

		String id = "editor";
		String type = "simple";
		String content = "";
		// Height and width go into the editor config as strings, so these defaults carry their
		// unit; a caller value such as "400" is passed on without a unit.
		String height = "300px";
		String width = "600px";
		String editor = "true";
		String title = "";
		String flyouttext = "";
		String imgpath = ".";

		// An empty props[0] keeps "editor", so the id reaching the check below is never empty.
		if (props.length > 0 && !Strings.isEmpty(props[0]))
			id = props[0];

		// The id goes unescaped into CSS selectors, HTML attributes and JavaScript identifiers
		// below, so only identifier characters are accepted.
		if (id != null && !id.matches("[A-Za-z0-9_$]*"))
			throw new OperationException("yuirte", "The RTE id may only contain letters, digits, '_' and '$'.");

		// Prefixing keeps the name a valid JavaScript identifier even when the id starts with a
		// digit: id "7a" gives varname "js7a".
		String varname = "js" + id;

		// For id through title, an empty string keeps the default.
		if (props.length > 1)
		{
			if (!Strings.isEmpty(props[1]))
				type = props[1];
		}

		if (props.length > 2)
		{
			if (!Strings.isEmpty(props[2]))
				content = props[2];
		}

		if (props.length > 3)
		{
			if (!Strings.isEmpty(props[3]))
				height = props[3];
		}

		if (props.length > 4)
		{
			if (!Strings.isEmpty(props[4]))
				width = props[4];
		}

		if (props.length > 5)
		{
			if (!Strings.isEmpty(props[5]))
				editor = props[5];
		}

		if (props.length > 6)
		{
			if (!Strings.isEmpty(props[6]))
				title = props[6];
		}

		// Unlike the earlier options, imgpath is taken even when empty: "" makes the button image
		// path "/html_editor.gif".
		if (props.length > 7)
			imgpath = props[7];

		// All paths are passed to HtmlIncludes.render as one comma-joined string, and style sheets
		// are emitted before scripts.
		String cssfiles = "/build/menu/assets/skins/sam/menu.css," +
			"/build/button/assets/skins/sam/button.css," +
			"/build/fonts/fonts-min.css," +
			"/build/container/assets/skins/sam/container.css," +
			"/build/editor/assets/skins/sam/editor.css";

		output += HtmlIncludes.render(cssfiles, "css");

		String jsfiles = "/build/yahoo-dom-event/yahoo-dom-event.js," +
			"/build/element/element-min.js," +
			"/build/container/container-min.js," +
			"/build/menu/menu-min.js," +
			"/build/button/button-min.js," +
			"/build/editor/editor-min.js";

		output += HtmlIncludes.render(jsfiles, "javascript");

		// This is the body of the toolbar object for the simple layout. The title is escaped with
		// jsString because it sits inside a single-quoted JavaScript literal. The list closes with
		// "]" and no trailing comma, since the closing brace follows it directly.
		StringBuffer sbsimplehtml = new StringBuffer();

		sbsimplehtml.append("collapse: true,\r\n");
		sbsimplehtml.append("titlebar: '" + jsString(title) + "',\r\n");
		sbsimplehtml.append("draggable: false,\r\n");
		sbsimplehtml.append("buttons: [\r\n");
		sbsimplehtml.append("    { group: 'fontstyle', label: 'Font Name and Size',\r\n");
		sbsimplehtml.append("        buttons: [\r\n");
		sbsimplehtml.append("            { type: 'select', label: 'Arial', value: 'fontname', disabled: true,\r\n");
		sbsimplehtml.append("                menu: [\r\n");
		sbsimplehtml.append("                    { text: 'Arial', checked: true },\r\n");
		sbsimplehtml.append("                    { text: 'Arial Black' },\r\n");
		sbsimplehtml.append("                    { text: 'Comic Sans MS' },\r\n");
		sbsimplehtml.append("                    { text: 'Courier New' },\r\n");
		sbsimplehtml.append("                    { text: 'Lucida Console' },\r\n");
		sbsimplehtml.append("                    { text: 'Tahoma' },\r\n");
		sbsimplehtml.append("                    { text: 'Times New Roman' },\r\n");
		sbsimplehtml.append("                    { text: 'Trebuchet MS' },\r\n");
		sbsimplehtml.append("                    { text: 'Verdana' }\r\n");
		sbsimplehtml.append("                ]\r\n");
		sbsimplehtml.append("            },\r\n");
		sbsimplehtml.append("            { type: 'spin', label: '13', value: 'fontsize', range: [ 9, 75 ], disabled: true }\r\n");
		sbsimplehtml.append("        ]\r\n");
		sbsimplehtml.append("    },\r\n");
		sbsimplehtml.append("    { type: 'separator' },\r\n");
		sbsimplehtml.append("    { group: 'textstyle', label: 'Font Style',\r\n");
		sbsimplehtml.append("        buttons: [\r\n");
		sbsimplehtml.append("            { type: 'push', label: 'Bold CTRL + SHIFT + B', value: 'bold' },\r\n");
		sbsimplehtml.append("            { type: 'push', label: 'Italic CTRL + SHIFT + I', value: 'italic' },\r\n");
		sbsimplehtml.append("            { type: 'push', label: 'Underline CTRL + SHIFT + U', value: 'underline' },\r\n");
		sbsimplehtml.append("            { type: 'separator' },\r\n");
		sbsimplehtml.append("            { type: 'color', label: 'Font Color', value: 'forecolor', disabled: true },\r\n");
		sbsimplehtml.append("            { type: 'color', label: 'Background Color', value: 'backcolor', disabled: true }\r\n");
		sbsimplehtml.append("        ]\r\n");
		sbsimplehtml.append("    },\r\n");
		sbsimplehtml.append("    { type: 'separator' },\r\n");
		sbsimplehtml.append("    { group: 'indentlist', label: 'Lists',\r\n");
		sbsimplehtml.append("        buttons: [\r\n");
		sbsimplehtml.append("            { type: 'push', label: 'Create an Unordered List', value: 'insertunorderedlist' },\r\n");
		sbsimplehtml.append("            { type: 'push', label: 'Create an Ordered List', value: 'insertorderedlist' }\r\n");
		sbsimplehtml.append("        ]\r\n");
		sbsimplehtml.append("    },\r\n");
		sbsimplehtml.append("    { type: 'separator' },\r\n");
		sbsimplehtml.append("    { group: 'insertitem', label: 'Insert Item',\r\n");
		sbsimplehtml.append("        buttons: [\r\n");
		sbsimplehtml.append("            { type: 'push', label: 'HTML Link CTRL + SHIFT + L', value: 'createlink', disabled: true },\r\n");
		sbsimplehtml.append("            { type: 'push', label: 'Insert Image', value: 'insertimage' }\r\n");
		sbsimplehtml.append("        ]\r\n");
		sbsimplehtml.append("    }\r\n");
		sbsimplehtml.append("]\r\n");

		// The advanced body repeats the simple one and adds buttonType 'advanced', subscript,
		// superscript, remove-formatting and hidden-element buttons, an alignment group, a
		// paragraph-style menu, and indent and outdent buttons.
		StringBuffer sbhtml = new StringBuffer();
		sbhtml.append("collapse: true,\r\n");
		sbhtml.append("titlebar: '" + jsString(title) + "',\r\n");
		sbhtml.append("draggable: false,\r\n");
		sbhtml.append("buttonType: 'advanced',\r\n");
		sbhtml.append("buttons: [\r\n");
		sbhtml.append("    { group: 'fontstyle', label: 'Font Name and Size',\r\n");
		sbhtml.append("        buttons: [\r\n");
		sbhtml.append("            { type: 'select', label: 'Arial', value: 'fontname', disabled: true,\r\n");
		sbhtml.append("                menu: [\r\n");
		sbhtml.append("                    { text: 'Arial', checked: true },\r\n");
		sbhtml.append("                    { text: 'Arial Black' },\r\n");
		sbhtml.append("                    { text: 'Comic Sans MS' },\r\n");
		sbhtml.append("                    { text: 'Courier New' },\r\n");
		sbhtml.append("                    { text: 'Lucida Console' },\r\n");
		sbhtml.append("                    { text: 'Tahoma' },\r\n");
		sbhtml.append("                    { text: 'Times New Roman' },\r\n");
		sbhtml.append("                    { text: 'Trebuchet MS' },\r\n");
		sbhtml.append("                    { text: 'Verdana' }\r\n");
		sbhtml.append("                ]\r\n");
		sbhtml.append("            },\r\n");
		sbhtml.append("            { type: 'spin', label: '13', value: 'fontsize', range: [ 9, 75 ], disabled: true }\r\n");
		sbhtml.append("        ]\r\n");
		sbhtml.append("    },\r\n");
		sbhtml.append("    { type: 'separator' },\r\n");
		sbhtml.append("    { group: 'textstyle', label: 'Font Style',\r\n");
		sbhtml.append("        buttons: [\r\n");
		sbhtml.append("            { type: 'push', label: 'Bold CTRL + SHIFT + B', value: 'bold' },\r\n");
		sbhtml.append("            { type: 'push', label: 'Italic CTRL + SHIFT + I', value: 'italic' },\r\n");
		sbhtml.append("            { type: 'push', label: 'Underline CTRL + SHIFT + U', value: 'underline' },\r\n");
		sbhtml.append("            { type: 'separator' },\r\n");
		sbhtml.append("            { type: 'push', label: 'Subscript', value: 'subscript', disabled: true },\r\n");
		sbhtml.append("            { type: 'push', label: 'Superscript', value: 'superscript', disabled: true },\r\n");
		sbhtml.append("            { type: 'separator' },\r\n");
		sbhtml.append("            { type: 'color', label: 'Font Color', value: 'forecolor', disabled: true },\r\n");
		sbhtml.append("            { type: 'color', label: 'Background Color', value: 'backcolor', disabled: true },\r\n");
		sbhtml.append("            { type: 'separator' },\r\n");
		sbhtml.append("            { type: 'push', label: 'Remove Formatting', value: 'removeformat', disabled: true },\r\n");
		sbhtml.append("            { type: 'push', label: 'Show/Hide Hidden Elements', value: 'hiddenelements' }\r\n");
		sbhtml.append("        ]\r\n");
		sbhtml.append("    },\r\n");
		sbhtml.append("    { type: 'separator' },\r\n");
		sbhtml.append("    { group: 'alignment', label: 'Alignment',\r\n");
		sbhtml.append("        buttons: [\r\n");
		sbhtml.append("            { type: 'push', label: 'Align Left CTRL + SHIFT + [', value: 'justifyleft' },\r\n");
		sbhtml.append("            { type: 'push', label: 'Align Center CTRL + SHIFT + |', value: 'justifycenter' },\r\n");
		sbhtml.append("            { type: 'push', label: 'Align Right CTRL + SHIFT + ]', value: 'justifyright' },\r\n");
		sbhtml.append("            { type: 'push', label: 'Justify', value: 'justifyfull' }\r\n");
		sbhtml.append("        ]\r\n");
		sbhtml.append("    },\r\n");
		sbhtml.append("    { type: 'separator' },\r\n");
		sbhtml.append("    { group: 'parastyle', label: 'Paragraph Style',\r\n");
		sbhtml.append("        buttons: [\r\n");
		sbhtml.append("        { type: 'select', label: 'Normal', value: 'heading', disabled: true,\r\n");
		sbhtml.append("            menu: [\r\n");
		sbhtml.append("                { text: 'Normal', value: 'none', checked: true },\r\n");
		sbhtml.append("                { text: 'Header 1', value: 'h1' },\r\n");
		sbhtml.append("                { text: 'Header 2', value: 'h2' },\r\n");
		sbhtml.append("                { text: 'Header 3', value: 'h3' },\r\n");
		sbhtml.append("                { text: 'Header 4', value: 'h4' },\r\n");
		sbhtml.append("                { text: 'Header 5', value: 'h5' },\r\n");
		sbhtml.append("                { text: 'Header 6', value: 'h6' }\r\n");
		sbhtml.append("            ]\r\n");
		sbhtml.append("        }\r\n");
		sbhtml.append("        ]\r\n");
		sbhtml.append("    },\r\n");
		sbhtml.append("    { type: 'separator' },\r\n");
		sbhtml.append("    { group: 'indentlist', label: 'Indent',\r\n");
		sbhtml.append("        buttons: [\r\n");
		sbhtml.append("            { type: 'push', label: 'Indent', value: 'indent', disabled: true },\r\n");
		sbhtml.append("            { type: 'push', label: 'Outdent', value: 'outdent', disabled: true },\r\n");
		sbhtml.append("            { type: 'push', label: 'Create an Unordered List', value: 'insertunorderedlist' },\r\n");
		sbhtml.append("            { type: 'push', label: 'Create an Ordered List', value: 'insertorderedlist' }\r\n");
		sbhtml.append("        ]\r\n");
		sbhtml.append("    },\r\n");
		sbhtml.append("    { type: 'separator' },\r\n");
		sbhtml.append("    { group: 'insertitem', label: 'Insert Item',\r\n");
		sbhtml.append("        buttons: [\r\n");
		sbhtml.append("            { type: 'push', label: 'HTML Link CTRL + SHIFT + L', value: 'createlink', disabled: true },\r\n");
		sbhtml.append("            { type: 'push', label: 'Insert Image', value: 'insertimage' }\r\n");
		sbhtml.append("        ]\r\n");
		sbhtml.append("    }\r\n");
		sbhtml.append("]\r\n");

		// Example: imgpath "img" gives "img/html_editor.gif", which cssString wraps as
		// 'img/html_editor.gif', since every character is on its pass list.
		String btnimg = imgpath + "/html_editor.gif";

		StringBuffer sboutputhtml = new StringBuffer();
		sboutputhtml.append("<style type='text/css'>\r\n");
		// Both selectors embed id + "code", the same value given to the Edit HTML Code button
		// below, so the icon rules follow that button when it is plain and when it is selected.
		sboutputhtml.append(".yui-skin-sam .yui-toolbar-container .yui-toolbar-" + id + "code span.yui-toolbar-icon {\r\n");
		sboutputhtml.append("    background-image: url( " + cssString(btnimg) + " );\r\n");
		sboutputhtml.append("    background-position: 0 1px;\r\n");
		sboutputhtml.append("    left: 5px;\r\n");
		sboutputhtml.append("}\r\n");
		sboutputhtml.append(".yui-skin-sam .yui-toolbar-container .yui-button-" + id + "code-selected span.yui-toolbar-icon {\r\n");
		sboutputhtml.append("    background-image: url( " + cssString(btnimg) + " );\r\n");
		sboutputhtml.append("    background-position: 0 1px;\r\n");
		sboutputhtml.append("    left: 5px;\r\n");
		sboutputhtml.append("}\r\n");
		// This hides an element by moving it off-screen. The toggle script swaps this class
		// between the iframe and the textarea. Like the variables, it takes the "js" prefix, since a
		// class selector may not start with a digit.
		sboutputhtml.append("." + varname + "-hidden {\r\n");
		sboutputhtml.append("        visibility: hidden;\r\n");
		sboutputhtml.append("        top: -9999px;\r\n");
		sboutputhtml.append("        left: -9999px;\r\n");
		sboutputhtml.append("        position: absolute;\r\n");
		sboutputhtml.append("    }\r\n");
		// This rule has no id in its selector, so it applies to every textarea on the page, not
		// just this editor's.
		sboutputhtml.append("textarea {\r\n");
		sboutputhtml.append("        border: 0;\r\n");
		sboutputhtml.append("        margin: 0;\r\n");
		sboutputhtml.append("        padding: 0;\r\n");
		sboutputhtml.append("    }\r\n");
		sboutputhtml.append("</style>\r\n");
		sboutputhtml.append("<div class='yui-skin-sam'>\r\n");
		// The id goes into the attributes as is; the identifier check above keeps quotes and angle
		// brackets out of it.
		sboutputhtml.append("<textarea id='" + id + "' name='" + id + "' rows='20' cols='75'>\r\n");
		// Content is HTML-escaped so markup shows as text and cannot close the textarea early; for
		// example "a<b" becomes "a&lt;b".
		sboutputhtml.append("" + htmlText(content) + "\r\n");
		sboutputhtml.append("</textarea>\r\n");
		sboutputhtml.append("</div>\r\n");
		sboutputhtml.append("<script>\r\n");
		// The editor variable is declared outside the function so that it stays reachable from the
		// page. The state flag lives inside the closure, and both names carry the id, so editors
		// with different ids keep separate state.
		sboutputhtml.append("var " + varname + " = '';\r\n");
		sboutputhtml.append("(function() {\r\n");
		sboutputhtml.append("    var Dom = YAHOO.util.Dom,\r\n");
		sboutputhtml.append("        Event = YAHOO.util.Event;\r\n");
		// 'off' means the rich view is showing, and 'on' means the raw HTML textarea is showing.
		sboutputhtml.append("var " + varname + "state = 'off';\r\n");
		sboutputhtml.append("    var " + varname + "Config = {\r\n");
		sboutputhtml.append("        height: '" + jsString(height) + "',\r\n");
		sboutputhtml.append("        width: '" + jsString(width) + "',\r\n");
		sboutputhtml.append("        animate: true,\r\n");
		sboutputhtml.append("        dompath: true,\r\n");
		sboutputhtml.append("        focusAtStart: true,\r\n");
		sboutputhtml.append("        autoHeight: true,\r\n");
		sboutputhtml.append("toolbar: {\r\n");

		// A type of "Advanced", in any case, picks the advanced toolbar; every other type gets the
		// simple one.
		if (type.toLowerCase().equals("advanced"))
			sboutputhtml.append(sbhtml);
		else
			sboutputhtml.append(sbsimplehtml);

		sboutputhtml.append("}\r\n");
		sboutputhtml.append("};\r\n");

		// The constructor choice uses its own test: only "simple", in any case, builds a
		// SimpleEditor. A type such as "fancy" therefore builds a full Editor with the simple
		// toolbar.
		if (type.toLowerCase().equals("simple"))
			sboutputhtml.append(varname + " = new YAHOO.widget.SimpleEditor('" + id + "'," + varname + "Config);\r\n");
		else
			sboutputhtml.append(varname + " = new YAHOO.widget.Editor('" + id + "', " + varname + "Config);\r\n");

		// This line is emitted for every type, not only for "advanced".
		sboutputhtml.append(varname + "._defaultToolbar.buttonType = 'advanced';\r\n");
		sboutputhtml.append(varname + ".on('toolbarLoaded', function() {\r\n");
		sboutputhtml.append("    var codeConfig = {\r\n");
		sboutputhtml.append("        type: 'push', label: 'Edit HTML Code', value: '" + id + "code'\r\n");
		sboutputhtml.append("    };\r\n");

		// Only the text "true", in any case, adds the code button; "yes" or "1" leaves it off. The
		// click listener below is registered either way.
		if (editor.toLowerCase().equals("true"))
			sboutputhtml.append("this.toolbar.addButtonToGroup(codeConfig, 'insertitem');\r\n");

		// Leaving HTML mode copies the textarea value back into the editor, turns design mode back
		// on outside IE, and swaps the hidden class back onto the textarea. Entering HTML mode
		// calls cleanHTML, which fills the textarea through the listener below, then hides the
		// iframe and disables the toolbar. It re-enables and selects only the code button, so the
		// user can switch back.
		sboutputhtml.append("this.toolbar.on('" + id + "codeClick', function() {\r\n");
		sboutputhtml.append("            var ta = this.get('element'),\r\n");
		sboutputhtml.append("                iframe = this.get('iframe').get('element');\r\n");
		sboutputhtml.append("            if (" + varname + "state == 'on') {\r\n");
		sboutputhtml.append("                " + varname + "state = 'off';\r\n");
		sboutputhtml.append("                this.toolbar.set('disabled', false);\r\n");
		sboutputhtml.append("                this.setEditorHTML(ta.value);\r\n");
		sboutputhtml.append("                if (!this.browser.ie) {\r\n");
		sboutputhtml.append("                    this._setDesignMode('on');\r\n");
		sboutputhtml.append("                }\r\n");
		sboutputhtml.append("                Dom.removeClass(iframe, '" + varname + "-hidden');\r\n");
		sboutputhtml.append("                Dom.addClass(ta, '" + varname + "-hidden');\r\n");
		sboutputhtml.append("                this.show();\r\n");
		sboutputhtml.append("                this._focusWindow();\r\n");
		sboutputhtml.append("            } else {\r\n");
		sboutputhtml.append("                " + varname + "state = 'on';\r\n");
		sboutputhtml.append("                this.cleanHTML();\r\n");
		sboutputhtml.append("                Dom.addClass(iframe, '" + varname + "-hidden');\r\n");
		sboutputhtml.append("                Dom.removeClass(ta, '" + varname + "-hidden');\r\n");
		sboutputhtml.append("                this.toolbar.set('disabled', true);\r\n");
		sboutputhtml.append("                this.toolbar.getButtonByValue('" + id + "code').set('disabled', false);\r\n");
		sboutputhtml.append("                this.toolbar.selectButton('" + id + "code');\r\n");
		sboutputhtml.append("                this.dompath.innerHTML = 'Editing HTML Code';\r\n");
		sboutputhtml.append("                this.hide();\r\n");
		sboutputhtml.append("            }\r\n");
		sboutputhtml.append("            return false;\r\n");
		sboutputhtml.append("        }, this, true);\r\n");
		// This listener keeps the textarea in step with the editor whenever cleanHTML runs,
		// including on entry to HTML mode.
		sboutputhtml.append("        this.on('cleanHTML', function(ev) {\r\n");
		sboutputhtml.append("            this.get('element').value = ev.html;\r\n");
		sboutputhtml.append("        }, this, true);\r\n");
		// After render, the original textarea is moved into the editor wrapper and its inline
		// off-screen styles are cleared. It is then hidden again with the class, so the toggle can
		// later show it in the editor's place.
		sboutputhtml.append("        this.on('afterRender', function() {\r\n");
		sboutputhtml.append("            var wrapper = this.get('editor_wrapper');\r\n");
		sboutputhtml.append("            wrapper.appendChild(this.get('element'));\r\n");
		sboutputhtml.append("            this.setStyle('width', '100%');\r\n");
		sboutputhtml.append("            this.setStyle('height', '100%');\r\n");
		sboutputhtml.append("            this.setStyle('visibility', '');\r\n");
		sboutputhtml.append("            this.setStyle('top', '');\r\n");
		sboutputhtml.append("            this.setStyle('left', '');\r\n");
		sboutputhtml.append("            this.setStyle('position', '');\r\n");
		sboutputhtml.append("            this.addClass('" + varname + "-hidden');\r\n");
		sboutputhtml.append("        }, this, true);\r\n");
		// Passing the editor with true makes it the scope of the toolbarLoaded handler, so this
		// inside the handlers refers to the editor.
		sboutputhtml.append("    }, " + varname + ", true);\r\n");
		// All listeners are attached before render is called, so they are in place for the events
		// that render raises.
		sboutputhtml.append("   " + varname + ".render();\r\n");
		sboutputhtml.append("})();\r\n");
		sboutputhtml.append("</script>\r\n");
		
		return (output + sboutputhtml.toString());
	}

	/**
	 * Null becomes an empty string. Each of the five markup characters becomes an entity: "Tom &
	 * 'Jerry'" gives "Tom &amp; &#39;Jerry&#39;".
	 */
	private static String htmlText(String s)
	{
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray())
		{
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String jsString(String s)
	{
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray())
		{
			if (Character.isLetterOrDigit(c) || c == ' ' || ".,_-%".indexOf(c) >= 0)
				sb.append(c);
			else
				sb.append(String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}

	/**
	 * Wraps the value in single quotes and keeps URL-like characters. Any other char becomes a
	 * backslash, its hex code and a space that ends the escape, so "a b" gives 'a\20 b'. There is
	 * no null check; its only caller passes a concatenated string, which is never null.
	 */
	private static String cssString(String s)
	{
		StringBuilder sb = new StringBuilder("'");
		for (char c : s.toCharArray())
		{
			if (Character.isLetterOrDigit(c) || "/._-:?=&%#~+,@".indexOf(c) >= 0)
				sb.append(c);
			else
				sb.append('\\').append(Integer.toHexString(c)).append(' ');
		}
		return sb.append("'").toString();
	}
}
