package obrilix;

import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.CSSParseException;
import org.w3c.css.sac.ErrorHandler;

/**
 * Custom error handler. Parsed errors are appended to the given string.
 */

public class CSSErrorHandler implements ErrorHandler {

  private StringBuffer sb;

  /**
   * Constructor.
   *
   * @param errors StringBuffer containing possible parser errors
   */

  public CSSErrorHandler(StringBuffer errors) {
        super();
        sb = errors;
  }

  /**
   * Handle a parser warning.
   * @param exception Error in the CSS document. This tells us exact error message and
   *                  error line in the document. We append those to the errormessage.
   *                  This is not a fatal error. Parsing will continue.
   */
  public void warning (final CSSParseException exception) throws CSSException {
    sb.append("CSS-parseri: Varoitus rivillä ");
    sb.append(exception.getLineNumber());
    sb.append(". ");
    sb.append(exception.getMessage());
    sb.append('\n');
  }

  /**
   * Handle a parser error.
   * @param exception Error in the CSS document. This tells us exact error message and
   *                  error line in the document. We append those to the errormessage.
   *                  This is not a fatal error. Parsing will continue.
   */
  public void error (final CSSParseException exception) throws CSSException {
    sb.append("CSS-parseri: Virhe rivillä ");
    sb.append(exception.getLineNumber());
    sb.append(". ");
    sb.append(exception.getMessage());
    sb.append(". Validoi CSS-tyylitiedostosi.\n");
  }

  /**
   * Handle a parser fatal error.
   * @param exception Error in the CSS document. It is wrapped in a CSSException
   *                  and thrown. This is a fatal error. Parsing stops.
   */
  public void fatalError(final CSSParseException exception)
  throws CSSException {
    throw new CSSException(exception);
  }
}
