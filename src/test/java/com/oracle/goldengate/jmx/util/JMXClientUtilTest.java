/*
 * Tests JMXClientUtil against one AgentStub, started once for the whole class on a free loopback
 * port and accepting only user root with password secret. The cases cover create with a wrong
 * password and with credentials given in the env map, the timeout variant's argument check, its
 * credential precedence and its wrapping of a failed connect, and a JAgentException thrown inside
 * the agent reaching the caller through the MXBean proxy.
 */
package com.oracle.goldengate.jmx.util;

import agent.AgentStub;
import com.oracle.goldengate.jmx.mxbeans.GoldenGateMXBean;
import com.oracle.goldengate.jmx.mxbeans.JAgentException;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.Map;

import javax.management.NotificationEmitter;
import javax.management.remote.JMXConnector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class JMXClientUtilTest {

    // One agent for the class: RMI keeps client connections to a port open for a while, so a port
    // is not started twice in one JVM.
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static int port;
    private static AgentStub agent;

    /**
     * Port 0 makes the OS pick an unused port, and the socket is closed on return, so the port is
     * unbound again: free for the agent, or left with nothing listening in
     * createWithTimeoutWrapsAFailedConnect.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeClass
    public static void startAgent() throws Exception {
        port = freePort();
        agent = AgentStub.start(port, "root", "secret", folder.getRoot());
    }

    @AfterClass
    public static void stopAgent() throws Exception {
        agent.stop();
    }

    private static Map<String, Object> credentials(String user, String pass) {
        // The stub's authenticator compares a {user, password} array against exactly this pair, so
        // passing it in the env map lets a test give credentials that differ from the user and
        // password arguments.
        return Collections.<String, Object>singletonMap("jmx.remote.credentials", new String[]{user, pass});
    }

    @Test(expected = SecurityException.class)
    public void createRefusesAWrongPassword() throws Exception {
        // The stub throws SecurityException on a mismatch, and the test expects that exception to
        // leave create unwrapped.
        JMXClientUtil.create("127.0.0.1", port, "root", "wrong");
    }

    @Test
    public void createWithEnvMapCredentialsReachesTheAgent() throws Exception {
        // The arguments nobody/wrong would be refused, so a successful connect shows that create
        // used the env map's credentials over its own arguments.
        JMXConnector connector = JMXClientUtil.create("127.0.0.1", port, "nobody", "wrong", credentials("root", "secret"));
        try {
            GoldenGateMXBean bean = JMXClientUtil.getMXBean(connector);
            // getMXBean is expected to return a proxy that also implements NotificationEmitter.
            assertTrue(bean instanceof NotificationEmitter);
            bean.executeCommand("info all");
            bean.executeCommand(new String[]{"start mgr", "info mgr"});
            // The stub appends one line per command, and the array overload calls the single one
            // for each element in order, so the log holds all three lines in call order.
            assertEquals("executeCommand info all\nexecuteCommand start mgr\nexecuteCommand info mgr\n",
                    bean.getFile(bean.getWorkingDir() + "/commands.log"));
        } finally {
            connector.close();
        }
    }

    @Test
    public void createWithTimeoutRejectsATimeoutBelowOne() throws Exception {
        try {
            // Zero is the boundary being tested, since the expected message requires the timeout
            // to be greater than zero.
            JMXClientUtil.createWithTimeoutAndEnv("127.0.0.1", port, "root", "secret", null, 0);
            fail();
        } catch (JAgentException e) {
            assertEquals("Timeout should be greater than zero", e.getMessage());
        }
    }

    @Test
    public void createWithTimeoutArgumentCredentialsReplaceEnvMap() throws Exception {
        // Here the env map holds the bad pair and the arguments hold the good one, so connecting
        // and closing without an error shows that the arguments won.
        JMXConnector connector = JMXClientUtil.createWithTimeoutAndEnv("127.0.0.1", port, "root", "secret",
                credentials("nobody", "wrong"), 10000);
        connector.close();
    }

    @Test
    public void createWithTimeoutWrapsAFailedConnect() throws Exception {
        try {
            // Nothing listens on a freshly freed port, so the connect fails and must be reported
            // as a JAgentException that carries the underlying cause.
            JMXClientUtil.createWithTimeoutAndEnv("127.0.0.1", freePort(), "root", "secret", null, 10000);
            fail();
        } catch (JAgentException e) {
            assertNotNull(e.getCause());
        }
    }

    @Test(expected = JAgentException.class)
    public void agentExceptionReachesTheCaller() throws Exception {
        JMXConnector connector = JMXClientUtil.create("127.0.0.1", port, "root", "secret");
        try {
            GoldenGateMXBean bean = JMXClientUtil.getMXBean(connector);
            // no-such-folder does not exist, so the stub cannot create its temp file and throws
            // JAgentException, which must arrive through the proxy as the same type. The finally
            // still closes the connector.
            bean.saveFile(bean.getWorkingDir() + "/no-such-folder/file.txt", "info all\n");
        } finally {
            connector.close();
        }
    }
}
