/*
 * Stand-in for storage arrays and host agents on the network: the devices
 * this machine lacks. It serves one or more arrays on loopback addresses,
 * each controller on its own address, on TCP port 2463 (the storage-array
 * protocol of zaltevo.v1086api28.symbol) and UDP port 2463 (the broadcast
 * ping). A host agent address reports several arrays at once. It answers from
 * the configured state and keeps the changes it is sent.
 */
package zaltevo.stubs.array;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import zaltevo.v1086api28.symbol.SYMbolConstants;

/**
 * The array stand-in. Start it with
 * {@code java -cp <classes> zaltevo.stubs.array.StorageArraySimulator [file.properties] [key=value ...]}
 * and type commands on its standard input; or build it in a test with a
 * Properties object and call start() and stop().
 * <p>
 * Configuration keys (all optional):
 * <pre>
 * port=2463                        TCP and UDP port of every address
 * arrays=array1,array2             the arrays (default: array1)
 * ID.label=Name                    the array's name (default: ID)
 * ID.wwn=600A0B80...               world wide name in hex (default: derived from ID)
 * ID.addresses=127.0.0.2,127.0.0.3 one address per controller (default: 127.0.0.(2+2n),
 *                                  127.0.0.(3+2n) for the n-th array, none if an agent reports it)
 * ID.controllers=2                 number of controllers (default: number of addresses, at least 2)
 * ID.managementClass=zaltevo.v1086api28.Manager
 * ID.firmware=07.86.28.00          controller firmware version
 * ID.appVersion=07.86.28.00        application version (default: the firmware version)
 * ID.status=optimal|attention
 * ID.adminPassword=, ID.monitorPassword=   empty: no password set
 * ID.stagedFirmware=07.86.30.00, ID.stagedManagementClass=...   firmware waiting for activation
 * ID.attributes=a,b                array attributes
 * agents=host1                     host agents
 * AGENT.address=127.0.0.10         the agent's address
 * AGENT.arrays=array1,array2       the arrays it reports
 * AGENT.agentId=text               its identity (default: AGENT)
 * </pre>
 * Commands: {@code status NAME optimal|attention}, {@code stop NAME}, {@code start NAME},
 * {@code list}, {@code quit}; NAME is an array id or label, or an agent.
 */
public class StorageArraySimulator
{
    private static final String DEFAULT_MANAGEMENT_CLASS = "zaltevo.v1086api28.Manager";
    private static final String DEFAULT_FIRMWARE = "07.86.28.00";

    private final Map<String, SimulatedArray> m_Arrays = new LinkedHashMap<String, SimulatedArray>();
    private final List<SimulatedEndpoint> m_Endpoints = new ArrayList<SimulatedEndpoint>();

    /**
     * Builds the arrays and agents of the configuration; nothing listens yet.
     *
     * @exception IOException when an address cannot be resolved.
     */
    public StorageArraySimulator(Properties config) throws IOException
    {
        int port = Integer.parseInt(config.getProperty("port", String.valueOf(SYMbolConstants.PORT)).trim());
        List<String> agents = list(config.getProperty("agents", ""));
        List<String> behindAgents = new ArrayList<String>();
        for (String agent : agents)
        {
            behindAgents.addAll(list(config.getProperty(agent + ".arrays", "")));
        }
        List<String> ids = list(config.getProperty("arrays", "array1"));
        for (int n = 0; n < ids.size(); n++)
        {
            String id = ids.get(n);
            String defaultAddresses = behindAgents.contains(id) ? "" : "127.0.0." + (2 + 2 * n) + ",127.0.0." + (3 + 2 * n);
            List<InetAddress> addresses = new ArrayList<InetAddress>();
            for (String address : list(config.getProperty(id + ".addresses", defaultAddresses)))
            {
                addresses.add(InetAddress.getByName(address));
            }
            String wwn = config.getProperty(id + ".wwn");
            SimulatedArray array = new SimulatedArray(id, (wwn == null) ? deriveWorldWideName(id) : parseHex(wwn.trim()),
                addresses, Integer.parseInt(config.getProperty(id + ".controllers", "2").trim()));
            String firmware = config.getProperty(id + ".firmware", DEFAULT_FIRMWARE).trim();
            array.setLabel(config.getProperty(id + ".label", id));
            array.setManagementClassName(config.getProperty(id + ".managementClass", DEFAULT_MANAGEMENT_CLASS).trim());
            array.setFwVersion(parseVersion(firmware));
            array.setAppVersion(parseVersion(config.getProperty(id + ".appVersion", firmware).trim()));
            array.setNeedsAttention(parseStatus(config.getProperty(id + ".status", "optimal")));
            array.setPasswords(config.getProperty(id + ".adminPassword", ""), config.getProperty(id + ".monitorPassword", ""));
            array.setAttributes(list(config.getProperty(id + ".attributes", "")).toArray(new String[0]));
            String staged = config.getProperty(id + ".stagedFirmware", "").trim();
            if (!staged.isEmpty())
            {
                array.setStagedFirmware(parseVersion(staged), config.getProperty(id + ".stagedManagementClass", "").trim());
            }
            m_Arrays.put(id, array);
            for (int i = 0; i < addresses.size(); i++)
            {
                List<SimulatedEndpoint.Slot> slots = new ArrayList<SimulatedEndpoint.Slot>();
                slots.add(new SimulatedEndpoint.Slot(array, i + 1));
                m_Endpoints.add(new SimulatedEndpoint(id, addresses.get(i), port, slots, null));
            }
        }
        for (String agent : agents)
        {
            List<SimulatedEndpoint.Slot> slots = new ArrayList<SimulatedEndpoint.Slot>();
            for (String id : list(config.getProperty(agent + ".arrays", "")))
            {
                SimulatedArray array = m_Arrays.get(id);
                if (array == null)
                {
                    throw new IllegalArgumentException("agent " + agent + " reports unknown array " + id);
                }
                for (int slot = 1; slot <= array.getControllerCount(); slot++)
                {
                    slots.add(new SimulatedEndpoint.Slot(array, slot));
                }
            }
            String agentId = config.getProperty(agent + ".agentId", agent);
            m_Endpoints.add(new SimulatedEndpoint(agent, InetAddress.getByName(config.getProperty(agent + ".address").trim()),
                port, slots, agentId.getBytes(StandardCharsets.UTF_8)));
        }
    }

    /**
     * Starts listening on every address.
     *
     * @exception IOException when an address cannot be listened on; nothing
     *            is left listening then.
     */
    public synchronized void start() throws IOException
    {
        try
        {
            for (SimulatedEndpoint endpoint : m_Endpoints)
            {
                endpoint.start();
            }
        }
        catch (IOException e)
        {
            stop();
            throw e;
        }
    }

    /**
     * Stops listening on every address and closes every connection.
     */
    public synchronized void stop()
    {
        for (SimulatedEndpoint endpoint : m_Endpoints)
        {
            endpoint.stop();
        }
    }

    /**
     * @param name An array id or label.
     * @return the array, or null.
     */
    public SimulatedArray getArray(String name)
    {
        SimulatedArray array = m_Arrays.get(name);
        if (array == null)
        {
            for (SimulatedArray candidate : m_Arrays.values())
            {
                if (candidate.getLabel().equals(name))
                {
                    return candidate;
                }
            }
        }
        return array;
    }

    /**
     * Runs one command line.
     *
     * @return the answer to print.
     */
    public synchronized String command(String line)
    {
        String[] words = line.trim().split("\\s+");
        String verb = words[0].toLowerCase();
        if (verb.equals("list"))
        {
            StringBuilder text = new StringBuilder();
            for (SimulatedArray array : m_Arrays.values())
            {
                text.append(array).append('\n');
            }
            for (SimulatedEndpoint endpoint : m_Endpoints)
            {
                text.append(endpoint.getAddress().getHostAddress()).append(' ').append(endpoint.getName())
                    .append(endpoint.isRunning() ? " listening" : " stopped").append('\n');
            }
            return text.toString().trim();
        }
        if (verb.equals("status") && (words.length == 3) && (getArray(words[1]) != null))
        {
            try
            {
                getArray(words[1]).setNeedsAttention(parseStatus(words[2]));
            }
            catch (IllegalArgumentException e)
            {
                return e.getMessage();
            }
            return getArray(words[1]).toString();
        }
        if ((verb.equals("stop") || verb.equals("start")) && (words.length == 2))
        {
            SimulatedArray array = getArray(words[1]);
            String name = (array != null) ? array.getId() : words[1];
            StringBuilder text = new StringBuilder();
            for (SimulatedEndpoint endpoint : m_Endpoints)
            {
                if (endpoint.getName().equals(name))
                {
                    try
                    {
                        if (verb.equals("stop"))
                        {
                            endpoint.stop();
                        }
                        else
                        {
                            endpoint.start();
                        }
                        text.append(verb).append(' ').append(endpoint.getAddress().getHostAddress()).append('\n');
                    }
                    catch (IOException e)
                    {
                        text.append(e.getMessage()).append('\n');
                    }
                }
            }
            return (text.length() == 0) ? "no array or agent " + words[1] : text.toString().trim();
        }
        return "commands: status NAME optimal|attention, stop NAME, start NAME, list, quit";
    }

    /**
     * Starts the stand-in from a configuration file and key=value arguments,
     * then runs the commands typed on standard input until "quit".
     */
    public static void main(String[] args) throws Exception
    {
        Properties config = new Properties();
        for (String arg : args)
        {
            int equals = arg.indexOf('=');
            if (equals > 0)
            {
                config.setProperty(arg.substring(0, equals), arg.substring(equals + 1));
            }
            else
            {
                try (InputStream input = new FileInputStream(arg))
                {
                    Properties file = new Properties();
                    file.load(input);
                    file.forEach((key, value) -> config.putIfAbsent(key, value));
                }
            }
        }
        StorageArraySimulator simulator = new StorageArraySimulator(config);
        simulator.start();
        System.out.println("Storage array stand-in (stands in for storage arrays and host agents on port 2463)");
        System.out.println(simulator.command("list"));
        CountDownLatch quit = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(simulator::stop));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine())
        {
            if (line.trim().equalsIgnoreCase("quit"))
            {
                quit.countDown();
                break;
            }
            if (!line.trim().isEmpty())
            {
                System.out.println(simulator.command(line));
            }
        }
        // With standard input closed the stand-in keeps serving until it is killed.
        quit.await();
        simulator.stop();
    }

    /**
     * @return the version "07.86.28.00" as the bytes {7, 86, 28, 0}.
     */
    public static byte[] parseVersion(String version)
    {
        String[] parts = version.split("\\.");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++)
        {
            bytes[i] = (byte) Integer.parseInt(parts[i]);
        }
        return bytes;
    }

    private static boolean parseStatus(String status)
    {
        if (status.trim().equalsIgnoreCase("attention"))
        {
            return true;
        }
        if (status.trim().equalsIgnoreCase("optimal"))
        {
            return false;
        }
        throw new IllegalArgumentException("status is optimal or attention: " + status);
    }

    private static List<String> list(String value)
    {
        List<String> items = new ArrayList<String>();
        for (String item : value.split(","))
        {
            if (!item.trim().isEmpty())
            {
                items.add(item.trim());
            }
        }
        return items;
    }

    private static byte[] parseHex(String hex)
    {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
        {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static byte[] deriveWorldWideName(String id)
    {
        try
        {
            return MessageDigest.getInstance("MD5").digest(id.getBytes(StandardCharsets.UTF_8));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }
} // End class StorageArraySimulator
