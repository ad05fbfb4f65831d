package zaltevo.dmv.snmp;

/**
 * An ASN.1 integer, or an SNMP type encoded as one (TimeTicks).
 */
public class ASN1Integer extends ASN1Data
{
    private final long m_Value;

    public ASN1Integer(long value)
    {
        this(INTEGER, value);
    }

    public ASN1Integer(int type, long value)
    {
        super(type);
        m_Value = value;
    }

    public long getValue()
    {
        return m_Value;
    }
} // End class ASN1Integer
