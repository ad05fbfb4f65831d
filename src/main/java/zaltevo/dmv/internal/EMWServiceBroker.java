package zaltevo.dmv.internal;

import zaltevo.services.sa.DualPasswordService;
import zaltevo.shared.DeviceCoupler;
import zaltevo.trace.Trace;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Level;

/**
 * Hands the services of the device couplers to the parts of the program that
 * use them. Only the services of connected couplers are handed out, and each
 * only when it is of the type the broker knows for its name.
 */
public class EMWServiceBroker
{
    /** The services the broker hands out, by name, with the type each must have. */
    private static final Map<String, Class<?>> SERVICE_TYPES = Map.of("DualPasswordService", DualPasswordService.class);

    /** The connected couplers; a coupler no longer used drops out. */
    private final Set<DeviceCoupler> m_Couplers = Collections.newSetFromMap(new WeakHashMap<DeviceCoupler, Boolean>());

    /**
     * Makes the services of an initialized coupler available.
     */
    public synchronized void connectCouplerServices(DeviceCoupler deviceCoupler)
    {
        m_Couplers.add(deviceCoupler);
    }

    /**
     * @param serviceName   The name of the service, for example "DualPasswordService".
     * @param deviceCoupler The coupler of the device.
     * @return the coupler's service, or null when the coupler was not
     *         connected, offers no such service, or offers one of the wrong type.
     */
    public synchronized Object getServiceForDevice(String serviceName, DeviceCoupler deviceCoupler)
    {
        Class<?> serviceType = SERVICE_TYPES.get(serviceName);
        if ((serviceType == null) || !m_Couplers.contains(deviceCoupler))
        {
            return null;
        }
        Object service = deviceCoupler.getService(serviceName);
        if ((service != null) && !serviceType.isInstance(service))
        {
            Trace.println(19, Level.WARNING, "The coupler {0} offers a {1} of the wrong type {2}.",
                deviceCoupler.getClass().getName(), serviceName, service.getClass().getName());
            return null;
        }
        return service;
    }
} // End class EMWServiceBroker
