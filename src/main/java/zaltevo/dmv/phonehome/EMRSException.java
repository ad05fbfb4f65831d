/*
 * Checked exception that carries one of the integer error codes declared below beside its message,
 * so callers can branch on getErrorCode instead of parsing the text; toString renders the code as
 * its constant name.
 */
package zaltevo.dmv.phonehome;

public class EMRSException extends Exception {
	
	public static final int ERROR_UNKNOWN = 0;
	public static final int ERROR_UNKNOWN_HOST = 1;
	public static final int ERROR_CONNECTION = 2;
	public static final int ERROR_CERTIFICATE = 3;
	public static final int ERROR_URI_SYNTAX = 4;
	public static final int ERROR_RESOURCE_NOT_FOUND = 5;
	public static final int ERROR_SESSION_KEY_NULL = 6;
	public static final int ERROR_UPLOAD_SERVER_INTERNAL = 7;
	public static final int ERROR_AUTHENTICATION_REQUIRED = 8;
	public static final int ERROR_HTTP_GENERIC = 9;
	public static final int ERROR_IN_RESOLVING_PAC_URL = 10;
	
	/**
	 * Set once in the constructor; any int is accepted, including values outside 0 to 10, which
	 * toString reports as an unknown error type.
	 */
	private final int m_ErrorCode;
	
	public EMRSException( int errorCode, String message ) {
		super( message );
		m_ErrorCode = errorCode;
	}
	
	public int getErrorCode() {
		return m_ErrorCode;
	}
	
	/**
	 * Builds a tab, the runtime class name and the code's name, ending in a newline; for example
	 * code 6 gives the class name followed by "-- Error Code:  ERROR_SESSION_KEY_NULL". The
	 * constructor's message is not part of this text, so read it with getMessage.
	 */
	public String toString() {
		StringBuffer toStringBuffer = new StringBuffer( "\t" + getClass().getName() + "-- Error Code:  " );
		switch( m_ErrorCode ) {
		case ERROR_UNKNOWN:
			toStringBuffer.append( "ERROR_UNKNOWN\n" );
			break;
		case ERROR_UNKNOWN_HOST:
			toStringBuffer.append( "ERROR_UNKNOWN_HOST\n" );
			break;
		case ERROR_CONNECTION:
			toStringBuffer.append( "ERROR_CONNECTION\n" );
			break;
		case ERROR_CERTIFICATE:
			toStringBuffer.append( "ERROR_CERTIFICATE\n" );
			break;
		case ERROR_URI_SYNTAX:
			toStringBuffer.append( "ERROR_URI_SYNTAX\n" );
			break;
		case ERROR_RESOURCE_NOT_FOUND:
			toStringBuffer.append( "ERROR_RESOURCE_NOT_FOUND\n" );
			break;
		case ERROR_SESSION_KEY_NULL:
			toStringBuffer.append( "ERROR_SESSION_KEY_NULL\n" );
			break;
		case ERROR_UPLOAD_SERVER_INTERNAL:
			toStringBuffer.append( "ERROR_UPLOAD_SERVER_INTERNAL\n" );
			break;
		case ERROR_AUTHENTICATION_REQUIRED:
			toStringBuffer.append( "ERROR_AUTHENTICATION_REQUIRED\n" );
			break;
		case ERROR_HTTP_GENERIC:
			toStringBuffer.append( "ERROR_HTTP_GENERIC\n" );
			break;
		case ERROR_IN_RESOLVING_PAC_URL:
			toStringBuffer.append( "ERROR_IN_RESOVLING_PAC_URL\n" );
			break;
		default:
			toStringBuffer.append( "INTERNAL ERROR -- UNKNOWN Error type\n" );
			break;
		}
		return toStringBuffer.toString(); 
	}
} // end EMRSException
