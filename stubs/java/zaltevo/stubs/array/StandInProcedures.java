/*
 * Stand-in for a storage array: the procedures that only the stand-ins use
 * (rename, locate, firmware, passwords, status). The array stand-in serves
 * them and the version-library stand-ins call them through StandInArrayClient.
 * They share the program and port of zaltevo.v1086api28.symbol.SYMbolConstants.
 */
package zaltevo.stubs.array;

import zaltevo.v1086api28.jrpc.RPCError;
import zaltevo.v1086api28.jrpc.XDRDecoder;
import zaltevo.v1086api28.jrpc.XDREncoder;
import zaltevo.v1086api28.jrpc.XDRType;
import zaltevo.v1086api28.symbol.SYMbolConstants;

/**
 * Numbers and argument types of the stand-in-only procedures. Each needs a
 * bound controller (else RETCODE_NOT_BOUND) and acts on that controller's array.
 */
public final class StandInProcedures
{
    /** ReturnCode setLabel(UserLabel): renames the array. */
    public static final int PROC_SET_LABEL = SYMbolConstants.PROC_FIRST_STAND_IN;

    /** ReturnCode locate(void): lights the array's locate indicator (counted). */
    public static final int PROC_LOCATE = SYMbolConstants.PROC_FIRST_STAND_IN + 1;

    /** Opaque getStagedFirmware(void): the staged version, all zero bytes when none. */
    public static final int PROC_GET_STAGED_FIRMWARE = SYMbolConstants.PROC_FIRST_STAND_IN + 2;

    /** ReturnCode clearStagedFirmware(void). */
    public static final int PROC_CLEAR_STAGED_FIRMWARE = SYMbolConstants.PROC_FIRST_STAND_IN + 3;

    /** ReturnCode downloadFirmware(FirmwareDownload): stages or activates a version. */
    public static final int PROC_DOWNLOAD_FIRMWARE = SYMbolConstants.PROC_FIRST_STAND_IN + 4;

    /** ReturnCode activateFirmware(void): the staged version becomes current; RETCODE_ERROR when none is staged. */
    public static final int PROC_ACTIVATE_FIRMWARE = SYMbolConstants.PROC_FIRST_STAND_IN + 5;

    /** ReturnCode checkPassword(PasswordCheck): RETCODE_OK or RETCODE_PASSWORD_INVALID. */
    public static final int PROC_CHECK_PASSWORD = SYMbolConstants.PROC_FIRST_STAND_IN + 6;

    /** ReturnCode setStatus(Flag): true = needs attention, false = optimal. */
    public static final int PROC_SET_STATUS = SYMbolConstants.PROC_FIRST_STAND_IN + 7;

    /** The password that allows changes. */
    public static final int PASSWORD_ADMIN = 1;

    /** The password that allows viewing. */
    public static final int PASSWORD_MONITOR = 2;

    /** checkPassword: the password is wrong. */
    public static final int RETCODE_PASSWORD_INVALID = 20;

    /** The staged-firmware answer when nothing is staged. */
    public static final byte[] NO_STAGED_FIRMWARE = new byte[4];

    private StandInProcedures()
    {
    }

    /**
     * XDR: opaque value&lt;&gt;.
     */
    public static class Opaque implements XDRType
    {
        public byte[] m_Value = new byte[0];

        @Override
        public void xdrEncode(XDREncoder encoder)
        {
            encoder.encodeOpaque(m_Value);
        }

        @Override
        public void xdrDecode(XDRDecoder decoder) throws RPCError
        {
            m_Value = decoder.decodeOpaque();
        }
    }

    /**
     * XDR: bool value.
     */
    public static class Flag implements XDRType
    {
        public boolean m_Value = false;

        @Override
        public void xdrEncode(XDREncoder encoder)
        {
            encoder.encodeBoolean(m_Value);
        }

        @Override
        public void xdrDecode(XDRDecoder decoder) throws RPCError
        {
            m_Value = decoder.decodeBoolean();
        }
    }

    /**
     * XDR: opaque version&lt;&gt;; string managementClassName (empty: unchanged); bool activate.
     */
    public static class FirmwareDownload implements XDRType
    {
        public byte[] m_Version = new byte[0];
        public String m_ManagementClassName = "";
        public boolean m_Activate = false;

        @Override
        public void xdrEncode(XDREncoder encoder)
        {
            encoder.encodeOpaque(m_Version);
            encoder.encodeString(m_ManagementClassName);
            encoder.encodeBoolean(m_Activate);
        }

        @Override
        public void xdrDecode(XDRDecoder decoder) throws RPCError
        {
            m_Version = decoder.decodeOpaque();
            m_ManagementClassName = decoder.decodeString();
            m_Activate = decoder.decodeBoolean();
        }
    }

    /**
     * XDR: int kind (PASSWORD_ADMIN or PASSWORD_MONITOR); string password.
     */
    public static class PasswordCheck implements XDRType
    {
        public int m_Kind = PASSWORD_ADMIN;
        public String m_Password = "";

        @Override
        public void xdrEncode(XDREncoder encoder)
        {
            encoder.encodeInt(m_Kind);
            encoder.encodeString(m_Password);
        }

        @Override
        public void xdrDecode(XDRDecoder decoder) throws RPCError
        {
            m_Kind = decoder.decodeInt();
            m_Password = decoder.decodeString();
        }
    }
} // End class StandInProcedures
