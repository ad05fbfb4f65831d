package zaltevo.dmv.internal;

import zaltevo.v1086api28.symbol.AccessibleController;
import zaltevo.v1086api28.symbol.SAData;

/**
 * The data of an array with the controller it was read through.
 */
public class SAandControllerInfo
{
    private final SAData m_SAData;
    private final AccessibleController m_Controller;

    public SAandControllerInfo(SAData saData, AccessibleController controller)
    {
        m_SAData = saData;
        m_Controller = controller;
    }

    public SAData getSAData()
    {
        return m_SAData;
    }

    public AccessibleController getController()
    {
        return m_Controller;
    }
} // End class SAandControllerInfo
