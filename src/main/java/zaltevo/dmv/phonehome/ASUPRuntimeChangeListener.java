package zaltevo.dmv.phonehome;

/**
 * Listener told when the AutoSupport runtime configuration (on/off, feature phase) changes.
 */
public interface ASUPRuntimeChangeListener
{
    /**
     * Called after the runtime file was written with new settings, or read again after another
     * program wrote it.
     */
    void ASUPRuntimeChanged();
} // End interface ASUPRuntimeChangeListener
