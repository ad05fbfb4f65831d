package zaltevo.dmv.internal;

import java.util.EventListener;

/**
 * Told when nodes are added to or removed from the domain.
 */
public interface DomainChangeListener extends EventListener
{
    void domainChanged(DomainChangeEvent domainChangeEvent);
} // End interface DomainChangeListener
