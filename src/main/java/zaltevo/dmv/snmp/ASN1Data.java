package zaltevo.dmv.snmp;

/**
 * A value of ASN.1 data with its BER type tag.
 */
public abstract class ASN1Data
{
    /** Universal tags. */
    public static final int INTEGER = 0x02;
    public static final int OCTET_STRING = 0x04;
    public static final int NULL = 0x05;
    public static final int OBJECT_IDENTIFIER = 0x06;
    public static final int SEQUENCE = 0x30;

    /** SNMP application and context tags. */
    public static final int IP_ADDRESS = 0x40;
    public static final int TIME_TICKS = 0x43;
    public static final int TRAP_PDU_V1 = 0xA4;
    public static final int TRAP_PDU_V2 = 0xA7;

    private final int m_Type;

    protected ASN1Data(int type)
    {
        m_Type = type;
    }

    /**
     * @return the BER tag byte of this value.
     */
    public int getType()
    {
        return m_Type;
    }
} // End class ASN1Data
