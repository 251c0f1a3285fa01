package obrilix;

import com.steadystate.css.parser.SACMediaListImpl;
import com.steadystate.css.parser.SACParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import org.w3c.css.sac.DocumentHandler;
import org.w3c.css.sac.ErrorHandler;
import org.w3c.css.sac.InputSource;

/**
 *
 * CSSconvertXML parses a CSS-stylesheet and adds parse events to xml-format
 * using PrintXMLHandler.
 *
 */

public class CSSconvertXML {

  private SACParser parser = new SACParser();

  private ErrorHandler ehandler;
  private DocumentHandler dhandler;

  private String url = null;
  private StringBuffer errors = null;
  private StringBuffer s = new StringBuffer("");
  private boolean parsed = false;

  /**
   * Constructor
   *
   */
  public CSSconvertXML(String url, SACMediaListImpl m, StringBuffer virheet) {
    super();
    this.url = url;
    errors = virheet;
    ehandler = new CSSErrorHandler(errors);
    parser.setErrorHandler(ehandler);
    dhandler = new PrintXMLHandler(s,m);
    parser.setDocumentHandler(dhandler);
  }

  /**
   * CSS stylesheet parsing.
   * @exception java.io.UnsupportedEncodingException, java.net.MalformedURLException,
   *            java.io.IOException
   */
  private void parse() throws UnsupportedEncodingException,
                              MalformedURLException,
                              IOException {
    URL p = new URL(url);
    InputStream ist = p.openStream();
    Reader r = new InputStreamReader(ist);
    try {
      InputSource is = new InputSource(r);
      parser.parseStyleSheet(is);
    } finally {
      r.close();
    }
    parsed = true;
  }

  /**
   * Returns a reader over the stylesheet as xml. Parses the stylesheet first
   * if that has not been done yet.
   * @return StringReader containing the xml-string.
   * @exception MalformedURLException, IOException;
   *
   */
  public StringReader getReader () throws MalformedURLException, IOException {
    if (!parsed) { parse(); }
    return new StringReader(s.toString());
  }

  /**
   * Returns stylesheet as xml-string. Parses the stylesheet first
   * if that has not been done yet.
   * @return the xml-string.
   * @exception MalformedURLException, IOException;
   *
   */
  public String getString() throws MalformedURLException, IOException {
    if (!parsed) { parse(); }
    return s.toString();
  }

}
