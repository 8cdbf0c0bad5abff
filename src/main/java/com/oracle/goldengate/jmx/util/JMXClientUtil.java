/*
 * Opens JMX connections to a GoldenGate agent over an RMI service URL, sending a user name and
 * password, and wraps the remote bean in a typed proxy. Callers first get a JMXConnector from
 * create or createWithTimeoutAndEnv, then pass it to getMXBean. Every call on the returned proxy
 * travels through that connector, so the connector must stay open while the bean is in use.
 */
package com.oracle.goldengate.jmx.util;

import com.oracle.goldengate.jmx.mxbeans.GoldenGateMXBean;
import com.oracle.goldengate.jmx.mxbeans.JAgentException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class JMXClientUtil {

    /**
     * Delegates with a null environment, so the credentials entry is the only entry sent.
     */
    public static JMXConnector create(String agentHost, int jmxPort, String userName, String pass) throws IOException {
        return create(agentHost, jmxPort, userName, pass, null);
    }

    public static JMXConnector create(String agentHost, int jmxPort, String userName, String pass,
                                      Map<String, Object> envMap) throws IOException {

        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + agentHost + ":" + jmxPort + "/jmxrmi");
        HashMap<String, Object> env = new HashMap<>();
        env.put("jmx.remote.credentials", new String[]{userName, pass});

        //custom env
        if (envMap != null) {
            // Entries from envMap are added after the credentials, so a "jmx.remote.credentials"
            // key in envMap replaces the one built from userName and pass.
            env.putAll(envMap);
        }
        return JMXConnectorFactory.connect(url, env);
    }

    public static JMXConnector createWithTimeoutAndEnv(String agentHost, int jmxPort, String userName, String pass,
                                                       Map<String, Object> envMap, long timeInMS) throws IOException, JAgentException {

        // Zero and negative timeouts are rejected before any thread is created.
        if (timeInMS < 1) {
            throw new JAgentException("Timeout should be greater than zero");
        }
        final JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + agentHost + ":" + jmxPort + "/jmxrmi");
        final HashMap<String, Object> env = new HashMap<>();
        if (envMap != null) {
            env.putAll(envMap);
        }

        // Credentials are put after envMap here, the opposite order from create, so a credentials
        // key in envMap is overwritten by userName and pass.
        env.put("jmx.remote.credentials", new String[]{userName, pass});

        // connect on a daemon thread so the wait can be bounded by the timeout
        ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = Executors.defaultThreadFactory().newThread(r);
                t.setDaemon(true);
                return t;
            }
        });

        // The connect runs on the single executor thread while the caller waits on the future.
        Future<JMXConnector> future = executor.submit(new Callable<JMXConnector>() {
            @Override
            public JMXConnector call() throws IOException {
                return JMXConnectorFactory.connect(url, env);
            }
        });

        JMXConnector jmxConnector = null;
        try {
            // Blocks the caller for at most timeInMS milliseconds; the connect itself may keep
            // running past that.
            jmxConnector = future.get(timeInMS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // A timeout, an interruption and a failed connect, which arrives wrapped in
            // ExecutionException, all end here as JAgentException. A connect that succeeds after
            // the timeout has its connector closed once it finishes.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        future.get().close();
                    } catch (Exception ignored) {
                    }
                }
            });
            throw new JAgentException("Unable to get create connection", e);
        } finally {
            // shutdown does not interrupt a connect still running after a timeout; that connect
            // finishes or fails on its own, and the task submitted above then closes its connector.
            executor.shutdown();
        }
        return jmxConnector;
    }

    public static GoldenGateMXBean getMXBean(JMXConnector jmxConnector) throws MalformedObjectNameException, IOException {

        MBeanServerConnection mbs = jmxConnector.getMBeanServerConnection();
        ObjectName mbeanName = new ObjectName("OggJmxInterface:name=GoldenGate");
        // Passing true builds an MXBean proxy, so arguments and results cross the connection as
        // open types; the agent must have the bean registered under exactly this ObjectName.
        return JMX.newMBeanProxy(mbs, mbeanName, GoldenGateMXBean.class, true);
    }
}
