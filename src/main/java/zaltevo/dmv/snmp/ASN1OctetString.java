package zaltevo.dmv.snmp;

/**
 * An ASN.1 octet string, or an SNMP type encoded as one (IpAddress).
 */
public class ASN1OctetString extends ASN1Data
{
    private final byte[] m_Value;

    public ASN1OctetString(byte[] value)
    {
        this(OCTET_STRING, value);
    }

    public ASN1OctetString(int type, byte[] value)
    {
        super(type);
        m_Value = value;
    }

    public byte[] getValue()
    {
        return m_Value;
    }
} // End class ASN1OctetString
