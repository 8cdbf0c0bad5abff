/*
 * A stand-in for the GoldenGate agent, for tests and local runs; it is not the product's own code.
 * It serves GoldenGateMXBean over JMX/RMI on loopback, with the client's user and password checked.
 * File calls do their work in the working dir; the calls that the agent hands to programs that are
 * not here (its command shell, defgen, the database) are only logged, a line each, to commands.log
 * in the working dir.
 */
package agent;

import com.oracle.goldengate.jmx.mxbeans.GoldenGateMXBean;
import com.oracle.goldengate.jmx.mxbeans.JAgentException;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.security.auth.Subject;

public class AgentStub implements GoldenGateMXBean {

    private final File workingDir;
    private Registry registry;
    private JMXConnectorServer connectorServer;

    private AgentStub(File workingDir) {
        this.workingDir = workingDir;
    }

    public static void main(String[] args) throws Exception {
        AgentStub agent = start(Integer.parseInt(args[0]), args[1], args[2], new File(args[3]));
        System.out.println("Agent stand-in listening at " + agent.connectorServer.getAddress()
                + ", working dir " + agent.getWorkingDir());
        Thread.currentThread().join();
    }

    /** Starts an agent on 127.0.0.1:port that accepts only the given user and password. */
    public static AgentStub start(int port, final String user, final String password, File workingDir) throws Exception {
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        workingDir.mkdirs();
        AgentStub agent = new AgentStub(workingDir);
        RMIServerSocketFactory loopback = new RMIServerSocketFactory() {
            @Override
            public ServerSocket createServerSocket(int p) throws IOException {
                return new ServerSocket(p, 0, InetAddress.getLoopbackAddress());
            }
        };
        agent.registry = LocateRegistry.createRegistry(port, null, loopback);

        Map<String, Object> env = new HashMap<>();
        env.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, loopback);
        env.put(JMXConnectorServer.AUTHENTICATOR, new JMXAuthenticator() {
            @Override
            public Subject authenticate(Object credentials) {
                if (!Arrays.equals(new String[]{user, password}, (Object[]) credentials)) {
                    throw new SecurityException("Invalid user or password");
                }
                return new Subject();
            }
        });
        MBeanServer mbs = MBeanServerFactory.newMBeanServer();
        mbs.registerMBean(agent, new ObjectName("OggJmxInterface:name=GoldenGate"));
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi");
        agent.connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(url, env, mbs);
        agent.connectorServer.start();
        return agent;
    }

    /** Stops the connector server and unexports the registry, so that the port can be used again. */
    public void stop() throws IOException {
        connectorServer.stop();
        UnicastRemoteObject.unexportObject(registry, true);
    }

    private synchronized void log(String line) throws JAgentException {
        try {
            Files.write(new File(workingDir, "commands.log").toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new JAgentException("Unable to write commands.log", e);
        }
    }

    @Override
    public void executeCommand(String arg) throws JAgentException {
        log("executeCommand " + arg);
    }

    @Override
    public void executeCommand(String[] command) throws JAgentException {
        for (String c : command) {
            executeCommand(c);
        }
    }

    @Override
    public void executeDBCommand(String connectString, String user, String password, String sql, boolean isQuery) throws JAgentException {
        log("executeDBCommand " + connectString + " " + user + " " + sql + " query=" + isQuery);
    }

    @Override
    public void executeObeyFile(String fileName) throws JAgentException {
        log("executeObeyFile " + fileName);
    }

    @Override
    public String executeDefgen(String paramFileName, String outputFileName) throws JAgentException {
        log("executeDefgen " + paramFileName + " " + outputFileName);
        // In GoldenGate, defgen writes a definitions file to the output path given; this stub
        // writes no file and only returns outputFileName, so a following getFile on that name
        // gives an empty string unless something else has created the file.
        return outputFileName;
    }

    @Override
    public boolean saveFile(String fileName, String content) throws JAgentException {
        Path target = Paths.get(fileName).toAbsolutePath();
        try {
            Path tmp = Files.createTempFile(target.getParent(), target.getFileName().toString(), ".tmp");
            Files.write(tmp, content.getBytes(StandardCharsets.UTF_8));
            Files.move(tmp, target, StandardCopyOption.ATOMIC_MOVE);
            return true;
        } catch (IOException e) {
            throw new JAgentException("Unable to save " + fileName, e);
        }
    }

    @Override
    public String getFile(String locationOfFileToBeLoaded) throws JAgentException {
        Path path = Paths.get(locationOfFileToBeLoaded);
        try {
            return Files.isRegularFile(path) ? new String(Files.readAllBytes(path), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new JAgentException("Unable to read " + locationOfFileToBeLoaded, e);
        }
    }

    @Override
    public boolean deleteFile(String fileName) throws JAgentException {
        return new File(fileName).delete();
    }

    @Override
    public String getWorkingDir() throws JAgentException {
        return workingDir.getAbsolutePath();
    }

    @Override
    public void updateOGGProcess() throws JAgentException {
        log("updateOGGProcess");
    }
}
