package zaltevo.dmv.phonehome;

/**
 * 
 * Listener notified when the EMRS runtime configuration changes
 *
 */
public interface EMRSRuntimeChangeListener {
    void EMRSRuntimeChanged();
}
