package zaltevo.dmv.phonehome;

/**
 *
 * Interface to hold the constants associated with the package zaltevo.dmv.phonehome
 *
 */
public interface EMRSConstants {
	// Flag for forming query string if it is get request
	public final String FLAG_GET = "get";
	
	// Session Key String to identify it in the query string
	public final String SESSION_KEY_STRING = "sessionKey=";
	
	// Description and name of the available parts(files) to be uploaded
	public final String PART_DESCRIPTION_PROFILE = "Storage Array Profile";
	public final String PART_DESCRIPTION_BUNDLE = "Storage Array Support Bundle";
	public final String PART_NAME_PROFILE = "storage_profiles.txt";
	public final String PART_NAME_BUNDLE = "support_bundle.zip";
	public final String PART_TYPE_PROFILE = "storage_profiles";
	public final String PART_TYPE_BUNDLE = "support_bundle";
	public final String PART_NAME = "fileName";
	public final String PART_DESCRIPTION = "partDesc";
	
	public final String OK_STATE = "OK";
    public final String FAILED_STATE = "Failed";
}
