/*
 * Entry point that turns a CSS stylesheet at a URL into XML and prints it on standard output. It
 * runs in one of two modes. From the command line, JSAP reads the URL and the media list; when the
 * system property cgi.query_string is set, both come from that query string instead, and the URL
 * must pass checkCgiUrl before anything is fetched. In both modes the XSL sheet is taken from the
 * command-line option. CSSconvertXML does the parse, and ObriLixTransformer is applied when an XSL
 * sheet is given. Messages gathered during the run are printed on standard error after the result.
 */
package obrilix;

import com.martiansoftware.jsap.FlaggedOption;
import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPException;
import com.martiansoftware.jsap.JSAPResult;
import com.martiansoftware.jsap.UnflaggedOption;
import com.martiansoftware.jsap.stringparsers.StringStringParser;
import com.steadystate.css.parser.SACMediaListImpl;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.css.sac.CSSException;

/**
 *
 * Main program for ObriLix.
 *
 */

public class ObriLix {

  /**
   * Usage goes to standard error so that standard output carries only the converted result.
   */
  private static void printUsage(JSAP jsap) {
    System.err.println("Error in parsing command-line parameters.\n" +
                       "USAGE: java -jar csstoxml.jar");
    System.err.println("       " + jsap.getUsage());
    System.err.println();
    System.err.println(jsap.getHelp());
  }

  /**
   * A CGI request may name only an http or https URL whose host is neither this
   * machine nor an address of its inner network; redirects are not followed.
   */
  private static void checkCgiUrl(String url) throws IOException {
    URL u = new URL(url);
    if (!u.getProtocol().equals("http") && !u.getProtocol().equals("https")) {
      throw new MalformedURLException("Not an http or https URL: " + url);
    }
    // Every address the host name resolves to is checked, so a name with one public address and
    // one private address is still refused.
    InetAddress addrs[] = InetAddress.getAllByName(u.getHost());
    for (int i=0; i<addrs.length; i++) {
      InetAddress a = addrs[i];
      // Wildcard, loopback, link-local and site-local addresses are refused, and so is the IPv6
      // unique-local range fc00::/7. Masking the first byte with 0xfe clears its lowest bit, so
      // both fc and fd match: for example, fd12:: gives 0xfd & 0xfe = 0xfc.
      if (a.isAnyLocalAddress() || a.isLoopbackAddress() || a.isLinkLocalAddress() || a.isSiteLocalAddress()
          || (a instanceof Inet6Address && (a.getAddress()[0] & 0xfe) == 0xfc)) {
        throw new MalformedURLException("Not a public host: " + url);
      }
    }
    // This is a static, JVM-wide setting, so it applies to every later HttpURLConnection. It keeps
    // a checked public URL from redirecting the fetch to a host the check above would refuse.
    HttpURLConnection.setFollowRedirects(false);
  }

  /**
   * Main program for ObriLix.
   *
   * @param args[] - command line parameters. Wanted parameters and correct usage are given
   *               by printUsage-method if the command-line is missing right parameters.
   *
   */
  public static void main(String[] args) {
    String url = "";
    SACMediaListImpl medialist = null;
    String transform = "";
    String result = "";
    StringBuffer virheet = new StringBuffer("");

    // JSAP: parameters and usage

    JSAP jsap = new JSAP();

    FlaggedOption xslOpt = new FlaggedOption("xslstylesheet");
    xslOpt.setDefault("");
    xslOpt.setStringParser(new StringStringParser());
    xslOpt.setRequired(false);
    xslOpt.setLongFlag("xslsheet");
    xslOpt.setShortFlag('x');
    xslOpt.setHelp("XSL-stylesheet for transformation");

    FlaggedOption mediaOpt = new FlaggedOption("media");
    mediaOpt.setStringParser(new StringStringParser());
    mediaOpt.setDefault("");
    mediaOpt.setRequired(false);
    mediaOpt.setLongFlag("media");
    mediaOpt.setShortFlag('m');
    mediaOpt.setHelp("Comma-separated medialist for CSS-stylesheet. Must not contain spaces.");

    // The URL is the only positional argument, and it is required; the default of "" is what stays
    // in url when no URL is found in either mode.
    UnflaggedOption urlOpt = new UnflaggedOption("url").setStringParser(new StringStringParser()).setDefault("");
    urlOpt.setRequired(true);
    urlOpt.setHelp("Valid URL containing CSS2-stylesheet.");

    try {
      jsap.registerParameter(urlOpt);
      jsap.registerParameter(xslOpt);
      jsap.registerParameter(mediaOpt);
    } catch (JSAPException exception) {
      printUsage(jsap);
      System.exit(1);
    }

    // Configuration

    JSAPResult config = jsap.parse(args);

    // A failed parse only prints usage; execution continues, and an empty url later ends the run
    // with the same message.
    if (!config.success()) {
      printUsage(jsap);
    }

    transform = config.getString("xslstylesheet");

    String query = System.getProperty("cgi.query_string");

    if (query == null) {
      url = config.getString("url");

      String mediaargs = config.getString("media");
      if (!mediaargs.equals("")) {
        String medias[] = mediaargs.split(",");
        medialist = new SACMediaListImpl();
        // Each comma-separated medium is trimmed; an empty option leaves medialist null, and
        // PrintXMLHandler then uses "all".
        for (int i=0; i<medias.length; i++) medialist.add(medias[i].trim());
      }

    } else {
      try{
        // Pairs are split on '=' before decoding, so keyval[1] holds only the text up to the next
        // raw '='. An encoded %3D survives as part of the value. A pair such as "url=" yields one
        // element and is skipped.
        String pairs[] = query.split("&");
        for(int i=0; i<pairs.length; i++) {
          String keyval[] = pairs[i].split("=");
          if (keyval.length > 1) {
            keyval[0] = URLDecoder.decode(keyval[0],"UTF-8");
            keyval[1] = URLDecoder.decode(keyval[1],"UTF-8");
            // When a key repeats, the last non-empty value wins for both url and media.
            if (keyval[0].equals("url") && keyval[1].length() > 0) {
              url = keyval[1];
            }
            if (keyval[0].equals("media") && keyval[1].length() > 0) {
              String medias[] = keyval[1].split(",");
              medialist = new SACMediaListImpl();
                        for (int j=0; j<medias.length; j++) medialist.add(medias[j].trim());
            }
          }
        }

      } catch (UnsupportedEncodingException e) {
        System.err.println("Problem in parsing parameters.");
        System.exit(1);
      }
    }

    // With no URL nothing is fetched, and the else branch below reports the missing parameter.
    if (url.length() > 0) {
        try {
          // Only CGI requests are restricted; a URL given on the command line may name any host or
          // scheme.
          if (query != null) checkCgiUrl(url);
          CSSconvertXML converter = new CSSconvertXML(url,medialist,virheet);
                if (transform.length() > 0) {
                    // getReader parses the stylesheet first, so CSS and I/O failures surface here,
                    // before the transformer is built.
                    ObriLixTransformer transformer = new ObriLixTransformer(converter.getReader(),transform);
                    result = transformer.getResults();
                } else {
                    result = converter.getString();
                }
        } catch (CSSException ex) {
          virheet.append("CSS-parser: Fatal parse error. Validate your CSS-stylesheet.\n");
        } catch (MalformedURLException ex ) {
          virheet.append("CSS-parser: The form of URL-address in incorrect.\n");
        } catch (IOException ex) {
          virheet.append("CSS-parser: I/O-error. Check you URL-address.\n");
        } catch (TransformerConfigurationException e) {
          virheet.append("XSL-processor: Error in configuration.");
        } catch (TransformerException e) {
          virheet.append("XSL-processor: Error in transformation.");
        } catch (Error e) {
          virheet.append("CSS-parser: Parse error. Your CSS-stylesheet does not follow CSS2-recommendation.");
        }
    }

    if (url.length() > 0) {
      // The result is printed even after a caught failure, in which case it is still the empty
      // string it started as.
      System.out.println(result);
    } else {
      System.err.println("Not enough parameters.");
      printUsage(jsap);
    }
    if ( virheet.length() > 0 ) { System.err.println(virheet.toString()); }
  }

}
