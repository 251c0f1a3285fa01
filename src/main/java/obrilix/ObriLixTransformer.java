/*
 * Applies an XSL stylesheet to XML read from a StringReader and returns the output as a string,
 * with each getResults call building a new factory and transformer.
 */
package obrilix;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class ObriLixTransformer {

    private StringReader r;
    private String xslsheet;

    public ObriLixTransformer(StringReader r, String xslsheet) {
        this.r = r;
        this.xslsheet = xslsheet;
    }

    public String getResults() throws TransformerConfigurationException, TransformerException {
        TransformerFactory tFactory = TransformerFactory.newInstance();
        // A StreamSource made from a String treats it as a system ID, so xslsheet must be a URI or
        // a resolvable path, not stylesheet text.
        Transformer transformer = tFactory.newTransformer(new StreamSource(xslsheet));
        StringWriter w = new StringWriter();
        // The transform reads r to its end, so a second call on the same instance would find no
        // input left.
        transformer.transform(new StreamSource(r), new StreamResult(w));
        return w.toString();
    }
}
