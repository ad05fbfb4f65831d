/*
 * Stand-in for an old generation's management library (10.83): the base of
 * its return codes, the parameter type of SamResource.getErrorString.
 */
package zaltevo.v1083api14.sam.jal;

/**
 * A numbered result of the library.
 */
public class ReturnCode
{
    private final int m_Value;

    protected ReturnCode(int value)
    {
        m_Value = value;
    }

    public int getValue()
    {
        return m_Value;
    }
} // End class ReturnCode
