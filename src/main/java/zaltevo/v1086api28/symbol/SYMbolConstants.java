package zaltevo.v1086api28.symbol;

/**
 * The numbers of the storage-array protocol: the ONC RPC program, its
 * procedures and the return codes. The XDR layout of each type is in its
 * xdrEncode and xdrDecode methods.
 */
public interface SYMbolConstants
{
    /** The RPC program number, "SYMB" in ASCII. */
    int PROGRAM = 1398361410;

    /** The program version. */
    int VERSION = 1;

    /** The TCP and UDP port of a controller or host agent. */
    int PORT = 2463;

    /** void NULL(void): the ping answered over UDP and TCP. */
    int PROC_NULL = 0;

    /** DiscoveryResponse discoverControllers(void). */
    int PROC_DISCOVER_CONTROLLERS = 1;

    /** ReturnCode bindToController(ControllerDescriptor): selects the controller of the following calls. */
    int PROC_BIND_TO_CONTROLLER = 2;

    /** ReturnCode pingController(void): the bound controller answers. */
    int PROC_PING_CONTROLLER = 3;

    /** SAData getSAData(void): the data of the bound controller's array. */
    int PROC_GET_SA_DATA = 4;

    /** Procedure numbers from here on are left to the stand-ins; this library calls none of them. */
    int PROC_FIRST_STAND_IN = 100;

    /** The call succeeded. */
    int RETCODE_OK = 1;

    /** The call failed. */
    int RETCODE_ERROR = 2;

    /** bindToController named no controller served at this address. */
    int RETCODE_UNKNOWN_CONTROLLER = 3;

    /** The call needs a bound controller and none is bound. */
    int RETCODE_NOT_BOUND = 4;
} // End interface SYMbolConstants
