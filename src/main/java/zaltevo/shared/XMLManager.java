/*
 * Reads and writes an XML configuration document through the standard DOM parser and transformer
 * APIs. An instance wraps either a File or an InputStream, and read parses whichever was supplied
 * with a validating parser that turns any warning, error or fatal error into an IOException. write
 * serializes a document back to the File: it writes the XML declaration and DOCTYPE text itself,
 * then appends the transformer output. Failures are logged to the trace component and rethrown as
 * IOException without a cause.
 */
package zaltevo.shared;

import zaltevo.trace.Trace;
import zaltevo.trace.TraceComponent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

public class XMLManager 
{
	private static final TraceComponent m_AllErrorsTraceComponent 
		=  Trace.getComponent( 79 );

    /**
     * Only one of these two is set, depending on which constructor ran. read chooses between them
     * by checking m_ConfigFile for null, while write always uses m_ConfigFile, so write needs the
     * File constructor.
     */
    private File                      m_ConfigFile;
    private InputStream				  m_ConfigFileInputStream;
    
    public XMLManager( File configfile )
    {
    	m_ConfigFile = configfile;
    }
    
    public XMLManager( InputStream configFileStream )
    {
    	m_ConfigFileInputStream = configFileStream;
    	
    }
    public Document read() throws IOException
    {
    	DocumentBuilder builder = null;
		Document document = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Whitespace-only text between elements is dropped only when a DTD tells the parser which
		// elements have element-only content, which is why validation is turned on as well.
		factory.setIgnoringElementContentWhitespace(true);
		factory.setValidating(true);  
    	
		try
		{
			builder = factory.newDocumentBuilder();
			// Each callback logs and then throws, so even a warning aborts the parse; the
			// SAXException it throws has no message.
			builder.setErrorHandler(	
					new ErrorHandler()
						{
							@Override
							public void warning (SAXParseException e) throws SAXException
								{
									m_AllErrorsTraceComponent.println(Level.SEVERE, 
											"Warning reported after while reading from the file" + " at line" + 
											e.getLineNumber() + "." + 
											e.getMessage());
									throw new SAXException();
								}
							
							@Override
							public void error (SAXParseException e) throws SAXException
								{
									m_AllErrorsTraceComponent.println(Level.SEVERE, 
								    		"Error reported after while reading from the file" + " at line" + 
											e.getLineNumber() + "." +
											e.getMessage());
									throw new SAXException();
								}
							
							@Override
							public void fatalError (SAXParseException e) throws SAXException
								{
									m_AllErrorsTraceComponent.println(Level.SEVERE, 
								    		"Fatal error reported after while reading from the file" + " at line" + 
											e.getLineNumber() + "." +
											e.getMessage());
									throw new SAXException();
								}
						} );
		}catch (ParserConfigurationException e) 
		 {
			m_AllErrorsTraceComponent.println(Level.SEVERE,"Exception reported after while reading from the file" + e.getMessage());
			// The original exception is logged but not attached as the cause.
			throw new IOException();
		 }   	
		
		// Parse the file using the document builder
		try
		{
			// Based on the configfile type parse
			if (m_ConfigFile == null)
			{
				// Used only when no File was supplied.
				document = builder.parse(m_ConfigFileInputStream);
			}
			else
			{
				document = builder.parse(m_ConfigFile);
			}
		}
		catch(SAXException e)
		{
			m_AllErrorsTraceComponent.println(Level.SEVERE,"Exception occurred while reading from the file " + e.getMessage());
			// I/O errors raised by parse are not caught here and propagate as thrown.
			throw new IOException();
		}
    	
		return document;
    }
    
    /**
     * docType is a MessageFormat pattern whose {0} is replaced by dtd; for example, <!DOCTYPE
     * config SYSTEM "{0}"> with config.dtd gives <!DOCTYPE config SYSTEM "config.dtd">. Single
     * quotes in the pattern act as MessageFormat escapes and must be doubled to appear. Both
     * header lines end with the platform line separator.
     */
    public void write(Document doc, String docType, String dtd, String xmlDeclaration) throws IOException
	{
		TransformerFactory transFactory = null;
		Transformer transformer = null;
		StreamResult streamResult = null;
		OutputStreamWriter outputStreamWriter = null;
		
		try
		{
			// Use the factory to create the transformer
			transFactory = TransformerFactory.newInstance();
			transformer = transFactory.newTransformer();
		
			// Set the properties for the output
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        	// The transformer's own declaration is suppressed because one is already written by
        	// hand ahead of the document.
        	transformer.setOutputProperty("omit-xml-declaration", "yes");
			
			// Creating the outputstream using UTF8 capability
			outputStreamWriter = new OutputStreamWriter( new FileOutputStream( m_ConfigFile ), "UTF8" );
			
			// Insert the xml declaration into the file
			outputStreamWriter.append(xmlDeclaration+System.getProperty("line.separator"));
			
			// Insert the DOCTYPE clause into the file
			outputStreamWriter.append(MessageFormat.format(docType,dtd)+System.getProperty("line.separator"));
			
			// The transformer appends to the same writer, after the two header lines.
			streamResult = new StreamResult(outputStreamWriter);
			transformer.transform(new DOMSource(doc), streamResult);
		}
		catch(TransformerException e)
		{
			// Failures creating the output file are not TransformerExceptions and propagate
			// directly.
			m_AllErrorsTraceComponent.println(Level.SEVERE,"An exception has occurred" + e.getMessage());
			throw new IOException();
		}
		finally
		{
			// close sits in an inner finally so it runs even if flush fails; an IOException from
			// either replaces any exception already leaving the try block.
			try
			{
				if( null != outputStreamWriter )
				{
					try
					{
						outputStreamWriter.flush();
					}
					finally
					{
						outputStreamWriter.close();
					}
				}
			}catch (IOException e) 
			{
				m_AllErrorsTraceComponent.println(Level.SEVERE,"IOException from the file" + m_ConfigFile.getName());
				m_AllErrorsTraceComponent.printStackTrace(Level.SEVERE, e);	
				throw new IOException();			
			}				
		}	
	}	
}
