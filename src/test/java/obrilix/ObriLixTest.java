/*
 * Drives ObriLix.main as a command line would, checking the XML it prints and the error text it
 * writes. Each test writes its inputs to temporary files through file and passes their file URIs
 * to run. run swaps System.out and System.err for byte buffers and keeps their text in out and err
 * for the assertions. The CGI test instead puts its arguments in the cgi.query_string system
 * property and sends HTTP through a local proxy server. The last test calls CSSErrorHandler
 * directly.
 */
package obrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.CSSParseException;

/**
 * Runs ObriLix.main as the command line does, with stdout and stderr captured.
 */
public class ObriLixTest {

  /**
   * Each test gets a fresh folder that is removed afterwards, so reusing a name like a.css in
   * another test causes no clash.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Holds the stdout of the latest run and is overwritten by each call, so assertions must come
   * before the next run.
   */
  private String out;
  private String err;

  /**
   * Writes the content as UTF-8 and returns a file: URI, the form main takes as its stylesheet
   * argument. newFile fails if the name already exists in this test's folder, which is why
   * errorsGoToStderr uses distinct names.
   */
  private String file(String name, String content) throws Exception {
    File f = tmp.newFile(name);
    Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
    return f.toURI().toString();
  }

  /**
   * Restoring the original streams in finally keeps later output visible even if main throws. In
   * that case out and err keep their previous values, because the exception skips the assignments
   * below.
   */
  private void run(String... args) {
    PrintStream o = System.out, e = System.err;
    ByteArrayOutputStream bo = new ByteArrayOutputStream(), be = new ByteArrayOutputStream();
    // Autoflush is set so printed text reaches the buffer without an explicit flush.
    System.setOut(new PrintStream(bo, true));
    System.setErr(new PrintStream(be, true));
    try {
      ObriLix.main(args);
    } finally {
      System.setOut(o);
      System.setErr(e);
    }
    out = bo.toString();
    err = be.toString();
  }

  /**
   * Whitespace is stripped from both strings before the contains check, so expected fragments need
   * not match spacing or line breaks; "h1 &gt; em + b" matches "h1&gt;em+b".
   */
  private static void has(String text, String... parts) {
    for (String p : parts) {
      assertTrue("missing " + p + " in\n" + text, text.replaceAll("\\s+", "").contains(p.replaceAll("\\s+", "")));
    }
  }

  private static final String CSS =
      "@import url(\"base.css\") print;\n"
      + "@media screen { h1 > em + b { color: rgb(255, 0, 0) } }\n"
      + "@page :first { margin: 2cm }\n"
      + "@font-face { src: url(foo.ttf) }\n"
      + "p, div.x, #y, a:hover { font: 12px/1.5 \"Times\", serif !important; width: 50%; z-index: 3; color: inherit }\n"
      + "p:before { content: attr(title) }\n";

  @Test
  public void convertsStylesheetToXml() throws Exception {
    run(file("a.css", CSS));
    has(out, "<!DOCTYPE css [", "<css><media type=\"all\">",
        "<import media=\"print\"><url>base.css</url></import>",
        "<media type=\"screen\"><selector><simple type=\"12\">h1 &gt; em + b</simple>",
        "<nest><name>rgb</name><params><integer>255</integer><integer>0</integer><integer>0</integer></params></nest>",
        "</media><page selector=\"first\"><property><name>margin</name><value type=\"19\"><number>2.0</number><unit>cm</unit>",
        "<font-face><property><name>src</name><value type=\"24\"><url>foo.ttf</url></value></property></font-face>",
        "<simple type=\"4\">p</simple><simple type=\"0\">div.x</simple><simple type=\"0\">*#y</simple><simple type=\"0\">a:hover</simple>",
        "<property important=\"true\"><name>font</name><value type=\"17\"><number>12.0</number><unit>px</unit></value>"
        + "<value type=\"4\"><operator>/</operator></value><value type=\"14\"><number>1.5</number></value>"
        + "<value type=\"36\"><text>Times</text></value><value type=\"35\"><text>serif</text></value></property>",
        "<value type=\"23\"><number>50.0</number><unit>%</unit></value>",
        "<value type=\"13\"><integer>3</integer></value>", "<inherit />",
        "<value type=\"37\"><nest><name>attr</name><params><text>title</text></params></nest></value>",
        "</selector></media></css>");
    // A valid stylesheet is expected to produce no warning text at all.
    assertEquals("", err);
  }

  @Test
  public void mediaOptionGivesOuterMediaList() throws Exception {
    // The test expects -m to replace the default outer "all" media type with the given list,
    // printed as "print, screen".
    run("-m", "print,screen", file("a.css", "p { color: red }"));
    has(out, "<css><media type=\"print, screen\"><selector>");
  }

  @Test
  public void xslSheetTransformsTheXml() throws Exception {
    String xsl = file("t.xsl", "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
        + "<xsl:output method=\"text\"/><xsl:template match=\"/\">"
        + "<xsl:for-each select=\"//simple\">[<xsl:value-of select=\".\"/>]</xsl:for-each>"
        + "</xsl:template></xsl:stylesheet>");
    run("-x", xsl, file("a.css", "p, h1 { color: red }"));
    // trim drops any trailing newline the text output carries.
    assertEquals("[p][h1]", out.trim());
  }

  /**
   * run gets no arguments here, so the query string is the only input. Clearing it in finally
   * stops it from leaking into other tests.
   */
  private void cgi(String url) throws Exception {
    System.setProperty("cgi.query_string", "url=" + URLEncoder.encode(url, "UTF-8") + "&media=print");
    try {
      run();
    } finally {
      System.clearProperty("cgi.query_string");
    }
  }

  @Test
  public void cgiQueryStringStandsInForCommandLine() throws Exception {
    // the http proxy answers for the public test address, which is never reached itself
    HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    proxy.createContext("/", x -> {
      // Answers with a rule only when the query arrives intact, so an empty body would show that
      // the query was lost.
      byte[] css = ("v=1&m=2".equals(x.getRequestURI().getQuery()) ? "p { color: red }" : "").getBytes();
      x.sendResponseHeaders(200, css.length);
      x.getResponseBody().write(css);
      x.close();
    });
    proxy.start();
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
    try {
      // The test expects only this remote http URL to be accepted; the file URI and the loopback
      // address below both get the URL-form message.
      cgi("http://192.0.2.1/a.css?v=1&m=2");
      has(out, "<css><media type=\"print\"><selector><simple type=\"4\">p</simple>");
      assertEquals("", err);
      cgi(file("a.css", "p { color: red }"));
      has(err, "CSS-parser: The form of URL-address in incorrect.");
      cgi("http://127.0.0.1:" + proxy.getAddress().getPort() + "/a.css?v=1&m=2");
      has(err, "CSS-parser: The form of URL-address in incorrect.");
    } finally {
      proxy.stop(0);
      System.clearProperty("http.proxyHost");
      System.clearProperty("http.proxyPort");
    }
  }

  @Test
  public void errorsGoToStderr() throws Exception {
    run();
    has(err, "Not enough parameters.", "USAGE: java -jar csstoxml.jar");
    assertEquals("", out);
    run("nosuch:foo");
    has(err, "CSS-parser: The form of URL-address in incorrect.");
    // A well-formed URI to a file that was never created, so the failure comes from reading, not
    // from URL checking.
    run(new File(tmp.getRoot(), "missing.css").toURI().toString());
    has(err, "CSS-parser: I/O-error. Check you URL-address.");
    run(file("a.css", "@"));
    has(err, "CSS-parser: Fatal parse error. Validate your CSS-stylesheet.");
    // The unparsable XSL is expected to fail while the processor is being set up, before any
    // transformation.
    run("-x", file("bad.xsl", "<x"), file("b.css", "p { color: red }"));
    has(err, "XSL-processor: Error in configuration.");
    String stop = file("stop.xsl", "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
        + "<xsl:template match=\"/\"><xsl:message terminate=\"yes\">stop</xsl:message></xsl:template>"
        + "</xsl:stylesheet>");
    // terminate="yes" aborts the transform, which exercises the error path raised during
    // transformation.
    run("-x", stop, file("c.css", "p { color: red }"));
    has(err, "XSL-processor: Error in transformation.");
  }

  @Test
  public void errorHandlerAppendsWarningsAndErrorsAndThrowsFatal() {
    // Warnings and errors are appended to this buffer with their line numbers instead of being
    // thrown.
    StringBuffer sb = new StringBuffer();
    CSSErrorHandler h = new CSSErrorHandler(sb);
    h.warning(new CSSParseException("outo", null, 3, 1));
    h.error(new CSSParseException("rikki", null, 7, 2));
    assertEquals("CSS-parseri: Varoitus rivillä 3. outo\n"
        + "CSS-parseri: Virhe rivillä 7. rikki. Validoi CSS-tyylitiedostosi.\n", sb.toString());
    try {
      h.fatalError(new CSSParseException("loppu", null, 9, 1));
      fail("fatalError must throw");
    } catch (CSSException e) {
      // The thrown exception wraps the original parse exception.
      assertTrue(e.getException() instanceof CSSParseException);
    }
  }
}
