package zaltevo.dmv.phonehome;

import zaltevo.trace.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This class will read/write contents from/to the file whose reference is provided
 * in the constructor
 */
public class XMLManager
{
    /**
     * This attribute will reference the file from which contents  will read/write
     */
    private File m_ConfigFile;

    /**
     * This MEthod will create the object of this class and set the reference of the file whose
     * reference is provided while creating the object.
     * @param file :the file reference
     */
    public XMLManager(File file)
    {
        m_ConfigFile = file;
        Trace.println(111, Level.INFO, "Inside the XMLManager constructor");
    }

    /**
     * This method will read the contents from the file whose reference has been set in m_ConfigFile
     */
    public Document read() throws IOException
    {
        DocumentBuilder builder = null;
        Document document = null;
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        docFactory.setIgnoringElementContentWhitespace(true);
        // Validates against the DTD the file declares. Whitespace between elements is only dropped
        // when validating.
        docFactory.setValidating(true);
        Trace.println(111, Level.INFO, "Inside the read method.. To read" +
                "the information from the file");
        try
        {
            builder = docFactory.newDocumentBuilder();
            // Every warning, error and fatal error becomes an exception, so a document with any
            // problem is never returned. The detail is logged here because the rethrown exception
            // carries no message.
            builder.setErrorHandler(new ErrorHandler()
            {
                public void warning(SAXParseException exception) throws SAXException
                {
                    Trace.println(79, Level.SEVERE, "Warning reported after while reading from the file at line"
                            + exception.getLineNumber() + "." + exception.getMessage());
                    throw new SAXException();
                }

                public void error(SAXParseException exception) throws SAXException
                {
                    Trace.println(79, Level.SEVERE, "Error reported after while reading from the file at line"
                            + exception.getLineNumber() + "." + exception.getMessage());
                    throw new SAXException();
                }

                public void fatalError(SAXParseException exception) throws SAXException
                {
                    Trace.println(79, Level.SEVERE, "Fatal error reported after while reading from the file at line"
                            + exception.getLineNumber() + "." + exception.getMessage());
                    throw new SAXException();
                }
            });
        }
        catch (ParserConfigurationException exception)
        {
            Trace.println(79, Level.SEVERE, "Exception reported after while reading from the file" + exception.getMessage());
            throw new IOException();
        }
        try
        {
            document = builder.parse(m_ConfigFile);
        }
        catch (SAXException exception)
        {
            Trace.println(79, Level.SEVERE, "Exception occurred while reading from the file " + exception.getMessage());
            // Callers get a bare IOException either way. The cause is only in the trace.
            throw new IOException();
        }
        // parse either returns a document or throws, so this is never null.
        return document;
    }

    /**
     * This method will write the contents passed to the file whose reference was set in the constructor.
     */
    public void write(Document document, String dtdName) throws IOException
    {
        TransformerFactory transformerFactory;
        Transformer transformer;
        OutputStreamWriter writer = null;
        try
        {
            transformerFactory = TransformerFactory.newInstance();
            transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // The declaration is written by hand below, together with a DOCTYPE the transformer
            // would not emit from the DOM. read() validates against that DOCTYPE, so both must
            // come first.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            // Opening truncates the existing file at once. A later failure leaves it empty or
            // partial.
            writer = new OutputStreamWriter(new FileOutputStream(m_ConfigFile), "UTF8");
            writer.append(Resource.getString("XML_DECLARATION") + System.getProperty("line.separator"));
            // The template is a MessageFormat pattern, so dtdName fills its placeholder, and
            // quotes or braces in the template are treated specially.
            writer.append(MessageFormat.format(Resource.getString("EMRSRUNTIME_CONFIG_DOCTYPE_DECLARATION"), dtdName) + System.getProperty("line.separator"));
            StreamResult result = new StreamResult(writer);
            transformer.transform(new DOMSource(document), result);
        }
        catch (TransformerException e)
        {
            Trace.println(79, Level.SEVERE, "An exception has occurred" + e.getMessage());
            throw new IOException();
        }
        finally 
		{
			try
			{
				if (null != writer)
				{
					writer.flush();
					writer.close();
				}
			}
			catch (IOException e)
			{
				Trace.println(79, Level.SEVERE, "IOException from the file" + m_ConfigFile.getName());
				Trace.printStackTrace(79, Level.SEVERE, e);
                // Thrown from finally, this replaces any TransformerException already in flight.
                throw new IOException();
			}
		}
    }
}
