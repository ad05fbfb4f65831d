/*
 * Builds a complete SNMP v1 trap message with this package's ASN.1 classes and encodes it with
 * BER.encode. It then decodes the bytes with SNMP4J's own BER reader and checks every field. The
 * values are picked to exercise hard encodings: an object identifier with a sub-identifier above
 * 127, a TimeTicks value above the signed 32-bit range, and a negative integer that needs two
 * bytes.
 */
package zaltevo.dmv.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.snmp4j.PDUv1;
import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

/**
 * BER encoding of an SNMP v1 trap, read back by SNMP4J.
 */
class BERTest
{
    private static final int[] ENTERPRISE = {1, 3, 6, 1, 4, 1, 789, 1123};

    @Test
    void encodesATrapThatSnmp4jDecodes() throws Exception
    {
        // Each variable binding is a plain SEQUENCE of an OID and a value. In
        // 1.3.6.1.4.1.789.1123.2.200001, the sub-identifier 200001 must be written as three
        // base-128 bytes (12, 26, 65 with the continuation bit on the first two), and 789 and 1123
        // take two bytes each.
        ASN1Data varbind = new ASN1Sequence(new ASN1Data[] {
            new ASN1ObjectIdentifier(new int[] {1, 3, 6, 1, 4, 1, 789, 1123, 2, 200001}),
            new ASN1OctetString(BER.getASCII("Array Lab-1 needs attention"))});
        // The fields follow the SNMP v1 Trap-PDU order, which the decoder below relies on:
        // enterprise, agent address, generic trap, specific trap, time stamp, then the
        // variable-binding list. Generic trap 6 is the enterprise-specific kind. 3000000000 is
        // 0xB2D05E00; its top bit is set, so it is read back as positive only if it is encoded
        // with a leading zero byte. -129 is 0xFF7F in two's complement and cannot fit one byte.
        ASN1Data pdu = new ASN1Sequence(ASN1Data.TRAP_PDU_V1, new ASN1Data[] {
            new ASN1ObjectIdentifier(ENTERPRISE),
            new ASN1OctetString(ASN1Data.IP_ADDRESS, new byte[] {127, 0, 0, 1}),
            new ASN1Integer(6),
            new ASN1Integer(4011),
            new ASN1Integer(ASN1Data.TIME_TICKS, 3000000000L),
            new ASN1Sequence(new ASN1Data[] {varbind, new ASN1Sequence(new ASN1Data[] {
                new ASN1ObjectIdentifier(new int[] {1, 3, 6, 1, 2, 1, 1, 3, 0}), new ASN1Integer(-129)})})});
        // The outer message is SEQUENCE {version 0, which is SNMP v1; community "public"; the trap
        // PDU}.
        byte[] message = BER.encode(new ASN1Sequence(new ASN1Data[] {
            new ASN1Integer(0), new ASN1OctetString(BER.getASCII("public")), pdu}));

        BERInputStream in = new BERInputStream(ByteBuffer.wrap(message));
        // Consumes only the outer SEQUENCE tag and length, so the stream is left at the version
        // field. The three decodeBER calls must then run in encoding order.
        org.snmp4j.asn1.BER.decodeHeader(in, new org.snmp4j.asn1.BER.MutableByte());
        Integer32 version = new Integer32();
        version.decodeBER(in);
        OctetString community = new OctetString();
        community.decodeBER(in);
        PDUv1 trap = new PDUv1();
        trap.decodeBER(in);

        assertEquals(0, version.getValue());
        assertEquals("public", community.toString());
        assertEquals(new OID(ENTERPRISE), trap.getEnterprise());
        assertEquals("127.0.0.1", trap.getAgentAddress().toString());
        assertEquals(6, trap.getGenericTrap());
        assertEquals(4011, trap.getSpecificTrap());
        assertEquals(3000000000L, trap.getTimestamp());
        VariableBinding first = trap.get(0);
        assertEquals("1.3.6.1.4.1.789.1123.2.200001", first.getOid().toString());
        assertEquals("Array Lab-1 needs attention",
            new String(((OctetString) first.getVariable()).getValue(), StandardCharsets.US_ASCII));
        assertEquals(-129, ((Integer32) trap.get(1).getVariable()).getValue());
    }
} // End class BERTest
