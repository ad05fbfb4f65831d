package zaltevo.dmv.phonehome;

import zaltevo.dmv.internal.SADeviceNode;

/**
 * PhoneHomeTaskChangeListener notifies when the phonehome task completes
 * 
 *
 */
public interface PhoneHomeTaskChangeListener 
{
	/**
	 * Called once per task run from its finally block, with status "OK" or "Failed".
	 */
	public void phoneHomeTaskChanged(SADeviceNode sadeviceNode, EMRSServer emrsServer, String status);
}
