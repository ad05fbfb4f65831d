/*
 * Builds a MIME multipart email about one alert and writes it line by line to an open
 * BufferedWriter as the data part of an SMTP exchange. Callers fill the alert fields through the
 * setters, and setAlertSettings sorts each destination setting into one of three vectors by its
 * getInformationToInclude value. sendMail takes one such vector as its recipient list and writes
 * the header block, a text part, optional profile text or file attachments, and the closing
 * boundary with the "." terminator; sendTestMail writes a shorter body to the email-only list. The
 * subject is cached in m_Subject and is rebuilt only after setNodeName or setAlertPriority clear
 * it.
 */
package zaltevo.dmv;

import zaltevo.trace.Trace;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class handles the packaging of a message body from an array of
 * alerts to be sent via email to SMTP destinations 
 */
public class SMTPMsgPackager
{      
    /**
     * Output is the raw SMTP DATA section: headers, multipart body, then a lone "." line. Every
     * line but the closing "." is written and flushed by sendln.
     */
    private static final String MIME_CRLF = "\r\n";   
    /**
     * Boundary token shared by the multipart Content-Type header and both delimiter strings below,
     * so changing it here keeps all three in step.
     */
    private static final String MIME_MULTIPART_SEPARATOR = "DataSeparatorString";
    /**
     * Starts with CRLF, so sendln writes an empty line before the "--" delimiter line.
     */
    private static final String MIME_MULTIPART_START = MIME_CRLF + "--" + MIME_MULTIPART_SEPARATOR;
    /**
     * Closing delimiter: the same boundary with a trailing "--", written once by sendMIMETrailer
     * after the last part.
     */
    private static final String MIME_MULTIPART_END = MIME_CRLF + "--" + MIME_MULTIPART_SEPARATOR + "--";
    private static final String MAIL_CONTENT_TYPE_MULTIPART = "Content-Type: multipart/mixed; boundary=\"" + MIME_MULTIPART_SEPARATOR + "\"";
    private static final String MAIL_CONTENT_TYPE_UTF8 = "Content-Type: text/plain; charset=\"UTF-8\"";
    /**
     * {0} is filled with the attachment's file name by sendFile through MessageFormat.
     */
    private static final String MAIL_CONTENT_TYPE_APPLICATION = "Content-Type: application/octet-stream; file={0}";
    
    /**
     * Label prefixes for the body lines; the field value is appended directly, so a null field
     * prints as "null".
     */
    private static final String FAILING_HOST_IP = "Host IP Address: ";
    private static final String FAILING_HOST_NAME = "Host ID: ";   
    private static final String FAILING_NODE_NAME = "Node ID: ";   
    private static final String ALERT_ERR_CODE = "Event Error Code: ";
    private static final String ALERT_TIME = "Event occurred: ";
    private static final String ALERT_MSG = "Event Message: ";   
    private static final String ALERT_USER_DATA = "User-Supplied Information";
    private static final String ALERT_SUMMARY = "Summary";   
    private static final String ALERT_COMPONENT_TYPE = "Component Type: ";
    private static final String ALERT_COMPONENT_LOCATION = "Component Location: ";  
    private static final String ALERT_PRIORITY = "Event Priority: ";   
    
    private String m_EmailTimeStamp;
    private InetAddress m_MailServerIP;    
    private String m_FromAddressString;
    private String m_NodeName;
    /**
     * Null means no failing host address; sendBody then writes a bare IP label and a resource
     * string for the host ID.
     */
    private InetAddress m_FailingIP = null;
    private String m_AlertErrorCode;    
    private long m_AlertTimeStamp;
    private String m_AlertTimeStampString;
    private String m_AlertMessage;
    /**
     * Read from the resource bundle when the object is built and used in the subject until
     * setAlertPriority replaces it.
     */
    private String m_AlertPriority = Resource.getString("ALERT_DEFAULT_SEVERITY");
    private String m_SenderContactInformation;
    private String m_ProfileReport;    
    /**
     * Null forces sendMIMEMultiPartHeader to format a new subject from the node name and priority.
     */
    private String m_Subject;   
    private String m_ComponentType;
    private String m_ComponentLocation;   
    
    
    /**
     * Sent only by sendMail when profileOrSupport is 102; each file becomes its own base64 part.
     */
    private Vector<File> m_AttachmentFiles = new Vector<File>();
      
    
    //the following Vectors are for sorting alerts into Vectors containing
    //only alerts for a particular type
    
    private Vector m_AllAlertSettings = new Vector();     
    /**
     * These three vectors are filled by setAlertSettings and are never cleared, so repeated calls
     * keep adding to them.
     */
    private Vector m_EmailOnlyAlertSettings = new Vector();
    private Vector m_IncludeProfileAlertSettings = new Vector();   
    private Vector m_IncludeSupportAlertSettings = new Vector();
    
    
    
    public void setAlertErrorCode(String errorCode)    
    {
        m_AlertErrorCode = errorCode;        
    }
    
    public void setAlertMessage(String error)
    {
        m_AlertMessage = error;         
    }
    
    
    public void setAlertPriority(String priority)
    {
        m_AlertPriority = priority;  
        //force subject line to be regenerated each time
        //setAlertPriority is called by setting to null
        m_Subject = null;
    }
    
    public void setAlertTimeStamp(long stamp)
    {
        m_AlertTimeStamp = stamp;
    }
    
    public long getAlertTimeStamp()
    {
        return m_AlertTimeStamp;
    }
      
    public void setAlertTimeStampString(String stamp)
    {
        m_AlertTimeStampString = stamp;
    }
     
    public void addAttachmentFile(File file)
    {
    	m_AttachmentFiles.addElement(file);
    }
                 
    public void setEmailTimeStamp(String timeStamp)
    {
    	m_EmailTimeStamp = timeStamp;
    }
    
    public void setFailingIP(InetAddress failing)
    {
    	m_FailingIP = failing;
    }    
    
    public void setFromAddressString(String fromAddress)
    {
    	// The address is stored wrapped in angle brackets, so callers pass the bare address and
    	// the From header uses the bracketed form.
    	m_FromAddressString = "<" + fromAddress + ">";
    }   
    
    public void setMailServerIP(InetAddress serverIP)
    {
    	m_MailServerIP = serverIP;
    }
   
    public void setNodeName(String nodeName)
    {
    	m_NodeName = nodeName;
        //force subject line to be regenerated each time
        //setNodeName is called by setting to null
        m_Subject = null;
    }
        
    public void setComponentType(String type)
    {
    	m_ComponentType = type;
    }
       
    public void setComponentLocation(String location)
    {
    	m_ComponentLocation = location;
    } 
    
    public void setProfileReport(String profile)
    {
    	m_ProfileReport = profile;
    }   
    
    public void setSenderContactInformation(String userInfo)
    {
    	m_SenderContactInformation = userInfo;
    }   
    
    
    /**
     * Joins each destination as <address> with commas and no spaces; two destinations a and b give
     * "<a>,<b>", and an empty vector gives an empty To header.
     */
    public String getToAddressesString(Vector alertSettings)    
    {
        String emailAddress;
        StringBuffer toLine = new StringBuffer();
        Iterator alertSettingsIt = alertSettings.iterator();
        String toSeparator = ",";
        
        while(alertSettingsIt.hasNext())
        {
            SMTPAlertSetting alertSetting = (SMTPAlertSetting)alertSettingsIt.next();
            // A destination that is not a String throws ClassCastException here, which sendMail's
            // catch turns into -1.
            emailAddress = (String)alertSetting.getDestination();
            toLine.append('<');                 
            toLine.append(emailAddress);                     
            toLine.append('>');  
            // The separator goes only between entries, so none trails the last one.
            if(alertSettingsIt.hasNext() == true)
            {
                toLine.append(toSeparator);
            }
        }
      
        return toLine.toString();
    }
   
   
    public String getFromAddressString()
    {
        return m_FromAddressString;
    }
    
    public InetAddress getMailServerIP()
    {
    	return m_MailServerIP;
    }    
  
    /**
     * Recipients come from the email-only vector, so setAlertSettings must run first or the To
     * header is empty; returns 0 on success and -1 after tracing any exception.
     */
    public int sendTestMail(BufferedWriter sender)
    {        
        try
        {
          sendMIMEMultiPartHeader(sender, m_EmailOnlyAlertSettings);        
          sendTestBody(sender);
          sendMIMETrailer(sender);         
    
    	} 
        catch (Exception e)
        {            
            if(Trace.isTracing(79))
            {
        		Trace.println(79,
        				"Failure sending test email message. " + e.toString());
        		Trace.printStackTrace(79, e);
            }                
    		return -1;
    	}
        
        return 0;
    }
    
    public String getAlertTimeStampString()
    {
        return m_AlertTimeStampString;
    }
    
    
    /**
     * Returns 0 once the whole message is written and -1 if any step threw; a failure midway
     * leaves the message without its closing boundary and "." line.
     */
    public int sendMail(BufferedWriter sender, Vector alertSettings, int profileOrSupport)
    {        
        
        //loop control variable for attachments
        Iterator currentFile=m_AttachmentFiles.iterator();
                
    	try
        {
          sendMIMEMultiPartHeader(sender, alertSettings);        
          sendBody(sender, profileOrSupport);

          // attachments are only sent along with support data
          if(profileOrSupport == 102)
          {
             while(currentFile.hasNext())
             {
                File attach = (File) currentFile.next();
                sendFile(sender, attach);
             }                         
          }          
          // Written after any attachments, so the closing boundary and the "." line always come
          // last.
          sendMIMETrailer(sender);          
    	} 
    	catch (Exception e)
    	{            
            if(Trace.isTracing(79))
            {
        		Trace.println(79,
        				"Failure sending email alert. " + e.toString());
        		Trace.printStackTrace(79, e);
            }                
    		return -1;
    	}         
        return 0;       
    }    
           
    public Vector getAllAlertSettings()
    {
        return m_AllAlertSettings;
    }
    
    public Vector getEmailOnlyAlertSettings()
    {
        return m_EmailOnlyAlertSettings;
    } 
    
    public Vector getIncludeProfileAlertSettings()
    {
        return m_IncludeProfileAlertSettings;
    }
    
    public Vector getIncludeSupportAlertSettings()
    {
        return m_IncludeSupportAlertSettings;
    }
        
    
    /**
     * The passed vector is kept as-is for getAllAlertSettings while its elements are also appended
     * to the category vectors; any value other than 101 or 102 goes to the email-only list.
     */
    public void setAlertSettings(Vector alertSettings)
    {
        
        SMTPAlertSetting alertSetting;
        Iterator alertSettingIt; 
        
        alertSettingIt = alertSettings.iterator();
        m_AllAlertSettings = alertSettings; 
        
        //put the alerts into categories depending on the type of information
        //requested
        
        while (alertSettingIt.hasNext())
        {  
            //get the next alert setting
                                               
            alertSetting = (SMTPAlertSetting)alertSettingIt.next();
            
                        
            //if this alert requires the generation of a profile, place it in the
            //corresponding vector
            if(alertSetting.getInformationToInclude() == 101)
            {                
               m_IncludeProfileAlertSettings.addElement(alertSetting);
            }
            //if this alert requires the generation of a support data bundle, place it in the
            //corresponding vector
            else if (alertSetting.getInformationToInclude() == 102)
            {
              m_IncludeSupportAlertSettings.addElement(alertSetting);
            }
            //if no information needs to be generated, just send the email
            else
            {
              m_EmailOnlyAlertSettings.addElement(alertSetting);
            }                  
        } 
    }
       
        
    private void sendln(BufferedWriter sock, String s) throws IOException
    {
        // Flushing after each line pushes partial output to the stream even if a later line fails.
        // Inner line feeds become CRLF, and a line starting with "." gets a second one (RFC 5321 4.5.2).
        sock.write(s.replaceAll("\r?\n", MIME_CRLF).replaceAll("(?m)^\\.", "..") + MIME_CRLF);
		sock.flush();                
    }
    
    
    /**
     * Writes only node, time and message, without the tab stripping and line splitting that
     * sendBody applies.
     */
    private void sendTestBody(BufferedWriter sender) throws IOException
    {
        sendln (sender, MIME_MULTIPART_START);
        sendln (sender, MAIL_CONTENT_TYPE_UTF8);
        // MIME_CRLF plus the CRLF that sendln adds gives two empty lines: the first ends the part
        // headers, the second opens the body.
        sendln (sender, MIME_CRLF);      
        sendln (sender, FAILING_NODE_NAME + m_NodeName);
        sendln (sender, ALERT_TIME + m_AlertTimeStampString);
        sendln (sender, ALERT_MSG + m_AlertMessage);
        sendln (sender, MIME_CRLF);                   
    }

    /**
     * Writes the main text part: contact block, summary fields, the message split into lines,
     * priority and component fields, and, when profileOrSupport is 101, the profile text after an
     * empty line.
     */
    private void sendBody(BufferedWriter sender,int profileOrSupport) throws IOException
    {
        StringBuffer reformedMessage = new StringBuffer();               
        StringTokenizer tokenizedString;
        String token;
               
        // reformat the alert message to remove the \t characters     
        tokenizedString =
              new StringTokenizer(m_AlertMessage,"\t", false);
        
        // The tokenizer above is built first, so a null alert message throws NullPointerException
        // before any of the body is written.
        sendln (sender, MIME_MULTIPART_START);       
        sendln (sender, MAIL_CONTENT_TYPE_UTF8);
        sendln (sender, MIME_CRLF);
                                    
        sendSenderContact(sender);        
        sendln (sender, ALERT_SUMMARY);
        sendln (sender, FAILING_NODE_NAME + m_NodeName);
    	// Without a failing address, the IP label is sent with no value and the host ID comes from
    	// the NETWORKED_ATTACHED resource string.
    	if (m_FailingIP == null)
    	{
    		sendln (sender, FAILING_HOST_IP);
    		sendln (sender, FAILING_HOST_NAME + Resource.getString("NETWORKED_ATTACHED"));
    	}
    	else
    	{
    		sendln (sender, FAILING_HOST_IP + m_FailingIP.getHostAddress());
			// getHostName may need a reverse name lookup, so this line can block on the network.
			sendln (sender, FAILING_HOST_NAME + m_FailingIP.getHostName());
    	}
        sendln (sender, ALERT_ERR_CODE + m_AlertErrorCode);
        sendln(sender, ALERT_TIME + m_AlertTimeStampString);
        // Joining the tab-separated tokens removes every tab without adding a space; for example
        // "A\tB" becomes "AB".
        while(tokenizedString.hasMoreTokens())
        {
            token = tokenizedString.nextToken();
            reformedMessage.append(token);
        }
        // Split on line feeds: the first line gets the message label and the rest follow on their
        // own lines; empty lines are dropped, and a message with no text writes no message line.
        tokenizedString = new StringTokenizer(reformedMessage.toString(), "\n",
                                              false);
        if(tokenizedString.hasMoreTokens())
        {
            sendln (sender, ALERT_MSG + tokenizedString.nextToken());
        }
        while(tokenizedString.hasMoreTokens()) 
        {
            sendln (sender, tokenizedString.nextToken());
        }
        sendln (sender, ALERT_PRIORITY + m_AlertPriority);        
        sendln (sender, ALERT_COMPONENT_TYPE + m_ComponentType);
        sendln (sender, ALERT_COMPONENT_LOCATION + m_ComponentLocation);  

        if(profileOrSupport == 101)
        {
           sendln(sender, MIME_CRLF);
           sendProfile(sender);                  
        }
	}    

  
    /**
     * The subject is formatted from EMAIL_SUBJECT_LINE with {0} as node name and {1} as priority,
     * then reused until a setter clears m_Subject.
     */
    private void sendMIMEMultiPartHeader(BufferedWriter sender, Vector alertSettings)
        		   throws IOException
    {       
    	if(m_Subject == null)
    	{    		
            Object[] arguments = new Object[2];               
            arguments[0] = m_NodeName;
            arguments[1] = m_AlertPriority;  
        	m_Subject = MessageFormat.format(
				Resource.getString("EMAIL_SUBJECT_LINE"), arguments);   
    	}    
    	  
        sendln (sender, "MIME-Version: 1.0");
        sendln (sender, "Subject: " + m_Subject);
        sendln (sender, "To: " + getToAddressesString(alertSettings));
        sendln (sender, "From: " + m_FromAddressString);
        sendln (sender, "Date: " + m_EmailTimeStamp);        
        sendln (sender, MAIL_CONTENT_TYPE_MULTIPART);
        // The empty lines written here end the header block before the first boundary.
        sendln (sender, MIME_CRLF);      
    }

    /**
     * A null or empty report writes nothing; otherwise the report passes through sendln, so its
     * line feeds become CRLF.
     */
    private void sendProfile(BufferedWriter sender) throws IOException
    {    
        if(m_ProfileReport != null &&
              !m_ProfileReport.equals(""))
        {
            sendln (sender, m_ProfileReport);        
        }    
    }
    
    private void sendMIMETrailer(BufferedWriter sender) throws IOException
    {       
        sendln (sender, MIME_MULTIPART_END);        
        // Written directly rather than through sendln so the lone "." is not doubled to "..",
        // which would not end the data section.
        sender.write("." + MIME_CRLF);
        sender.flush();
    }    
 
    /**
     * Each attachment is its own part labelled with the file's name; Base64MIMEEncoder.encode then
     * writes the encoded content straight to the writer, bypassing sendln.
     */
    private void sendFile(BufferedWriter sender, File file) throws IOException
    {
        Object[] argument = new Object[1];
        argument[0] = file.getName();   

        sendln(sender, MIME_MULTIPART_START);        
        sendln(sender,
            MessageFormat.format(MAIL_CONTENT_TYPE_APPLICATION, argument));        
        sendln(sender,
            MessageFormat.format("Content-Disposition: attachment; filename=\"{0}\"", argument));  
        sendln(sender, "Content-transfer-encoding: base64");
        sendln(sender, MIME_CRLF);      
        Base64MIMEEncoder.encode(file, sender);      
    }
    
    private void sendSenderContact(BufferedWriter sender) throws IOException
    {
        // The heading and contact text are written only when the text is non-null and non-empty;
        // otherwise the body starts at the summary.
        if(m_SenderContactInformation != null && !m_SenderContactInformation.equals(""))
        {
            sendln(sender, ALERT_USER_DATA);
            sendln(sender,m_SenderContactInformation);                         
        }
    }
}
