package obrilix;

import com.steadystate.css.parser.SACMediaListImpl;

import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.DocumentHandler;
import org.w3c.css.sac.InputSource;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.SACMediaList;
import org.w3c.css.sac.SelectorList;

/**
 * PrintXMLHandler implements SAC:n DocumentHandler-rajapinta ja tulostaa
 * elementit xml-muodossa
 *
 * DocumentHandler includes methods that all handle some certain CSS parsing event.
 *
 */

public class PrintXMLHandler implements DocumentHandler {

    private int spaces = 0;
    public static final int sisennysmaara = 2; // sisennysten määrä
    private SACMediaList defaultmedia;
    private StringBuffer s; // tuloksen puskuri

    private static StringBuffer EntityEncode(String s) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<':
                    buf.append("&lt;");
                    break;
                case '>':
                    buf.append("&gt;");
                    break;
                case '\'':
                    buf.append("&apos;");
                    break;
                case '"':
                    buf.append("&quot;");
                    break;
                case '&':
                    buf.append("&amp;");
                    break;
                default:
                    buf.append(c);
                    break;
            }
        }
        return buf;
    }

    /**
     * Calls the empty jbInit; leaves the output buffer unset.
     */
    public PrintXMLHandler() {
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Constructor
     *
     * @param s StringBuffer where we append xml-data.
     * @param media list of media types, that target css. "all" is used when null.
     */
    public PrintXMLHandler(StringBuffer s, SACMediaList media) {
        this.s = s;
        if (media == null) {
            SACMediaListImpl newmedia = new SACMediaListImpl();
            newmedia.add("all");
            defaultmedia = newmedia;
        } else {
            defaultmedia = media;
        }
    }

    /**
     * Add 2 spaces in front of line.
     *
     */
    private void sisennys() {
        spaces += sisennysmaara;
    }

    /**
     * Remove 2 spaces in front of line
     *
     */
    private void ulonnus() {
        spaces -= sisennysmaara;
    }

    /**
     * Add spaces without linesplit.
     *
     */
    private void sisenna() {
        for (int i = 0; i < spaces; i++) {
            s.append(" ");
        }
    }

    /**
     * Print given parameter. Do not add linesplit at the end.
     *
     * @param str given parameter
     *
     */
    private void pr(String str) {
        sisenna();
        s.append(str);
    }

    /**
     * Print given parameter. Add linesplit at the end.
     *
     * @param str given parameter
     *
     */
    private void prln(String str) {
        sisenna();
        s.append(str);
        s.append("\n");
    }

    /**
     * Append given parameter. Do not add linesplit at the end.
     *
     * @param str given parameter
     *
     */
    private void cpr(String str) {
        s.append(str);
    }

    /**
     * Append given parameter. Add linesplit at the end.
     *
     * @param str given parameter
     *
     */
    private void cprln(String str) {
        s.append(str);
        s.append("\n");
    }

    /**
     * A signal telling that the character stream has been opened for parsing.
     * This is passed to the document handler before any other handler method.
     *
     * @param source The InputSource token associated with the stream.
     * @exception org.w3c.css.sac.CSSException Any CSS exception, possibly wrapping another exception.
     */
    public void startDocument(final InputSource source) throws CSSException {
        prln("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>");
        prln("<!DOCTYPE css [");
        prln("  <!ELEMENT css (media)* >");
        prln("  <!ELEMENT media (import|page|font-face|media|selector)*>");
        prln("  <!ATTLIST media type CDATA \"all\">");
        prln("  <!ELEMENT import (url+)>");
        prln("  <!ATTLIST import media CDATA #IMPLIED>");
        prln("  <!ELEMENT url (#PCDATA)>");
        prln("  <!ELEMENT page (property*)>");
        prln("  <!ATTLIST page name CDATA #IMPLIED>");
        prln("  <!ATTLIST page selector CDATA #IMPLIED>");
        prln("  <!ELEMENT font-face (property*)>");
        prln("  <!ELEMENT selector (simple+,property+)>");
        prln("  <!ELEMENT simple (#PCDATA)>");
        prln("  <!ATTLIST simple type CDATA \"0\">");
        prln("  <!ELEMENT property (name,value+)>");
        prln("  <!ATTLIST property important CDATA #IMPLIED>");
        prln("  <!ELEMENT name (#PCDATA)>");
        prln("  <!ELEMENT value (operator|inherit|integer|number|unit|url|text|nest)*>");
        prln("  <!ATTLIST value type CDATA #REQUIRED>");
        prln("  <!ELEMENT operator (#PCDATA)>");
        prln("  <!ELEMENT inherit EMPTY>");
        prln("  <!ELEMENT integer (#PCDATA)>");
        prln("  <!ELEMENT number (#PCDATA)>");
        prln("  <!ELEMENT unit (#PCDATA)>");
        prln("  <!ELEMENT text (#PCDATA)>");
        prln("  <!ELEMENT nest (name,params)>");
        prln("  <!ELEMENT params (operator|integer|number|unit|url|text|param)*>");
        prln("  <!ELEMENT param (#PCDATA)>");
        prln("]>");
        prln("<css>");
        sisennys();
        if (defaultmedia != null) {
            startMedia(defaultmedia);
        }
    }

    /**
     * A signal telling that parsing of the character stream has ended.
     * This event is passed to the document handler after all other handler methods.
     *
     * @param source The InputSource token associated with the stream.
     * @exception org.w3c.css.sac.CSSException Any CSS exception, possibly wrapping another exception.
     */
    public void endDocument(final InputSource source) throws CSSException {
        if (defaultmedia != null) {
            endMedia(defaultmedia);
        }
        ulonnus();
        prln("</css>");
    }

    /**
     * A comment event. Comments are not written to the output.
     *
     * @param text The content of the comment.
     * @exception org.w3c.css.sac.CSSException Any CSS exception, possibly wrapping another exception.
     */
    public void comment(final java.lang.String text) throws CSSException {
    }

    /**
     * An ignorable at rule.
     * @param atRule The ignored at-rule.
     * @exception org.w3c.css.sac.CSSException Any CSS exception, possibly wrapping another exception.
     */
    public void ignorableAtRule(final java.lang.String atRule) throws CSSException {
    }

    /**
     * A namespace rule declaration. e.g.
     * @namespace e 'http://example.com/namespace'; => prefix = e
     * @param uri The namespace URI
     * @exception org.w3c.css.sac.CSSException Any CSS exception, possibly wrapping another exception.
     */
    public void namespaceDeclaration(final java.lang.String prefix, final java.lang.String uri) throws CSSException {
    }

    /**
     * A CSS import rule is reported to the document handler using this method.
     * @param uri The import URI
     * @param media A list of media information.
     * @param defaultNamespaceURI The default namespace URI declared for this stylesheet.
     * @exception org.w3c.css.sac.CSSException Any CSS exception, possibly wrapping another exception.
     */
    public void importStyle(final java.lang.String uri, final SACMediaList media, final java.lang.String defaultNamespaceURI) throws CSSException {
        pr("<import");
        if (media.getLength() > 0) {
            cpr(" media=\"" + media.toString() + "\"");
        }
        cprln(">");
        sisennys();
        prln("<url>" + EntityEncode(uri) + "</url>");
        ulonnus();
        prln("</import>");
    }

    /**
     * A CSS media rule declaration is reported to this event handler using this
     * method. It is also called for the default media at the start of the document.
     * @param media The list of media descriptors for which the following rules
     *              apply.
     * @exception org.w3c.css.sac.CSSException Any CSS exception, possibly wrapping another exception.
     */
    public void startMedia(final SACMediaList media) throws CSSException {
        pr("<media");
        if (media.getLength() > 0) {
            cpr(" type=\"" + EntityEncode(media.toString()) + "\"");
        } else {
            cpr(" type=\"all\"");
        }
        cprln(">");
        sisennys();
    }

    /**
     * End of a media rule is reported to this event handler using this method.
     *
     * @param media The list of media descriptors.
     * @exception org.w3c.css.sac.CSSException Any CSS exception, possibly wrapping another exception.
     */
    public void endMedia(final SACMediaList media) throws CSSException {
        ulonnus();
        prln("</media>");
    }

    /**
     * The start of a CSS page rule is reported to the document handler, before any
     * declaration using this method.
     * @param name The page name, if any.
     * @param pseudo_page The pseudo-page value, if any.
     * @exception org.w3c.css.sac.CSSException Any CSS exception, possibly wrapping another exception.
     */
    public void startPage(final java.lang.String name, final java.lang.String pseudo_page) throws CSSException {
        pr("<page");
        if (name != null) {
            cpr(" name=\"" + EntityEncode(name) + "\"");
        }
        if (pseudo_page != null) {
            cpr(" selector=\"" + EntityEncode(pseudo_page) + "\"");
        }
        cprln(">");
        sisennys();
    }

    /**
     * The end of a page rule is reported to the document handler, after any
     * declaration using this method.
     * @param name The page name, if any.
     * @param pseudo_page The pseudo-page value, if any.
     * @exception org.w3c.css.sac.CSSException Any CSS exception, possibly wrapping another exception.
     */
    public void endPage(final java.lang.String name, final java.lang.String pseudo_page) throws CSSException {
        ulonnus();
        prln("</page>");
    }

    /**
     * The start of a font definition rule is reported to the document handler
     * using this method.
     * @exception org.w3c.css.sac.CSSException Any CSS exception, possibly wrapping another exception.
     */
    public void startFontFace() throws CSSException {
        prln("<font-face>");
        sisennys();
    }

    /**
     * The end of a font definition rule is reported to the document handler
     * using this method.
     * @exception org.w3c.css.sac.CSSException Any CSS exception, possibly wrapping another exception.
     */
    public void endFontFace() throws CSSException {
        ulonnus();
        prln("</font-face>");
    }

    /**
     * The start of a CSS rule is reported to the document handler using this method.
     * The start event of a rule is always trigerred before the first declaration
     * in the rule.
     * @param selectors The selectors for the following rule.
     * @exception org.w3c.css.sac.CSSException Any CSS exception, possibly wrapping another exception.
     */
    public void startSelector(final SelectorList selectors) throws CSSException {
        prln("<selector>");
        sisennys();
        for (int i = 0; i < selectors.getLength(); i++) {
            prln("<simple type=\"" + selectors.item(i).getSelectorType() + "\">" + EntityEncode(selectors.item(i).toString()) + "</simple>");
        }
    }

    /**
     * The end of a CSS selector is reported using this method.
     * @param selectors The selectors for the following rule.
     * @exception org.w3c.css.sac.CSSException Any CSS exception, possibly wrapping another exception.
     */
    public void endSelector(final SelectorList selectors) throws CSSException {
        ulonnus();
        prln("</selector>");
    }

    /**
     * A CSS property is reported to the document handler using this method.
     * @param name The property name.
     * @param value The property value.
     * @param important Whether the property is marked !important.
     * @exception org.w3c.css.sac.CSSException Any CSS exception, possibly wrapping another exception.
     */
    public void property(java.lang.String name, org.w3c.css.sac.LexicalUnit value, boolean important) throws CSSException {
        pr("<property");
        if (important) {
            cpr(" important=\"true\"");
        }
        cprln(">");
        sisennys();
        prln("<name>" + EntityEncode(name) + "</name>");
        LexicalUnit val = value;
        while (val != null) {
            int valtype = val.getLexicalUnitType();
            if (valtype == LexicalUnit.SAC_OPERATOR_COMMA) {
                // comma operators are skipped
            } else {
                prln("<value type=\"" + valtype + "\">");
                sisennys();
                printElement(val);
                ulonnus();
                prln("</value>");
            }
            val = val.getNextLexicalUnit();
        }
        ulonnus();
        prln("</property>");
    }

    /**
     * Print syntax element in xml format.
     *
     * @param val element that combines one syntax unit.
     *
     */
    private void printElement(LexicalUnit val) {
        LexicalUnit l = null;
        switch (val.getLexicalUnitType()) {
            case LexicalUnit.SAC_OPERATOR_PLUS:
                prln("<operator>+</operator>");
                break;
            case LexicalUnit.SAC_OPERATOR_MINUS:
                prln("<operator>-</operator>");
                break;
            case LexicalUnit.SAC_OPERATOR_MULTIPLY:
                prln("<operator>*</operator>");
                break;
            case LexicalUnit.SAC_OPERATOR_SLASH:
                prln("<operator>/</operator>");
                break;
            case LexicalUnit.SAC_OPERATOR_MOD:
                prln("<operator>mod</operator>");
                break;
            case LexicalUnit.SAC_OPERATOR_EXP:
                prln("<operator>^</operator>");
                break;
            case LexicalUnit.SAC_OPERATOR_LT:
                prln("<operator>&lt;</operator>");
                break;
            case LexicalUnit.SAC_OPERATOR_GT:
                prln("<operator>&gt;</operator>");
                break;
            case LexicalUnit.SAC_OPERATOR_LE:
                prln("<operator>&lt;=</operator>");
                break;
            case LexicalUnit.SAC_OPERATOR_GE:
                prln("<operator>&gt;=</operator>");
                break;
            case LexicalUnit.SAC_OPERATOR_TILDE:
                prln("<operator>~</operator>");
                break;
            case LexicalUnit.SAC_INHERIT:
                prln("<inherit />");
                break;
            case LexicalUnit.SAC_INTEGER:
                prln("<integer>" + val.getIntegerValue() + "</integer>");
                break;
            case LexicalUnit.SAC_REAL:
                prln("<number>" + val.getFloatValue() + "</number>");
                break;
            case LexicalUnit.SAC_EM:
            case LexicalUnit.SAC_EX:
            case LexicalUnit.SAC_PIXEL:
            case LexicalUnit.SAC_INCH:
            case LexicalUnit.SAC_CENTIMETER:
            case LexicalUnit.SAC_MILLIMETER:
            case LexicalUnit.SAC_POINT:
            case LexicalUnit.SAC_PICA:
            case LexicalUnit.SAC_PERCENTAGE:
            case LexicalUnit.SAC_DEGREE:
            case LexicalUnit.SAC_RADIAN:
            case LexicalUnit.SAC_GRADIAN:
            case LexicalUnit.SAC_MILLISECOND:
            case LexicalUnit.SAC_SECOND:
            case LexicalUnit.SAC_HERTZ:
            case LexicalUnit.SAC_KILOHERTZ:
            case LexicalUnit.SAC_DIMENSION:
                prln("<number>" + val.getFloatValue() + "</number>");
                prln("<unit>" + val.getDimensionUnitText() + "</unit>");
                break;
            case LexicalUnit.SAC_URI:
                prln("<url>" + EntityEncode(val.getStringValue()) + "</url>");
                break;
            case LexicalUnit.SAC_COUNTER_FUNCTION:
            case LexicalUnit.SAC_COUNTERS_FUNCTION:
            case LexicalUnit.SAC_RGBCOLOR:
            case LexicalUnit.SAC_ATTR:
            case LexicalUnit.SAC_RECT_FUNCTION:
            case LexicalUnit.SAC_FUNCTION:
                prln("<nest>");
                sisennys();
                prln("<name>" + EntityEncode(val.getFunctionName()) + "</name>");
                prln("<params>");
                sisennys();
                l = val.getParameters();
                while (l != null) {
                    printElement(l);
                    l = l.getNextLexicalUnit();
                }
                ulonnus();
                prln("</params>");
                ulonnus();
                prln("</nest>");
                break;
            case LexicalUnit.SAC_IDENT:
            case LexicalUnit.SAC_STRING_VALUE:
            case LexicalUnit.SAC_UNICODERANGE:
                prln("<text>" + EntityEncode(val.getStringValue()) + "</text>");
                break;
            case LexicalUnit.SAC_SUB_EXPRESSION:
                prln("<nest>");
                sisennys();
                prln("<params>");
                sisennys();
                l = val.getSubValues();
                while (l != null) {
                    printElement(l);
                    l = l.getNextLexicalUnit();
                }
                ulonnus();
                prln("</params>");
                ulonnus();
                prln("</nest>");
                break;
            default:
                break;
        }
    }

    /**
     * Empty initialisation hook.
     */
    private void jbInit() throws Exception {
    }
}
