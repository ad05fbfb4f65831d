package zaltevo.dmv.snmp;

/**
 * An ASN.1 object identifier, such as 1.3.6.1.4.1.
 */
public class ASN1ObjectIdentifier extends ASN1Data
{
    private final int[] m_Identifiers;

    public ASN1ObjectIdentifier(int[] identifiers)
    {
        super(OBJECT_IDENTIFIER);
        m_Identifiers = identifiers;
    }

    public int[] getIdentifiers()
    {
        return m_Identifiers;
    }
} // End class ASN1ObjectIdentifier
