package zaltevo.dmv.snmp;

/**
 * An ASN.1 sequence, or a constructed SNMP type encoded as one (a PDU).
 */
public class ASN1Sequence extends ASN1Data
{
    private final ASN1Data[] m_ValueList;

    public ASN1Sequence(ASN1Data[] valueList)
    {
        this(SEQUENCE, valueList);
    }

    public ASN1Sequence(int type, ASN1Data[] valueList)
    {
        super(type);
        m_ValueList = valueList;
    }

    public ASN1Data[] getValueList()
    {
        return m_ValueList;
    }
} // End class ASN1Sequence
