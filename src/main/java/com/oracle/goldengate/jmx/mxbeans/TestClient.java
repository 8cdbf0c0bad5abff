/*
 * Connects to a remote agent over JMX, saves a two-line GoldenGate command script in the agent's
 * working directory, reads it back and prints it, then runs it as an obey file; getWorkingDir must
 * come first because the script path is built from it.
 */
package com.oracle.goldengate.jmx.mxbeans;

import com.oracle.goldengate.jmx.util.JMXClientUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.management.remote.JMXConnector;

public class TestClient {

    public static void main(String[] args) throws Exception {
        JMXConnector connector = JMXClientUtil.create(System.getProperty("agent.host", "203.0.113.10"), 5559, "root", "<password>");
        GoldenGateMXBean bean = JMXClientUtil.getMXBean(connector);

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println("info all");
        pw.println("start mgr");
        String fileContent = sw.toString();

        String workingDir = bean.getWorkingDir();
        String filePath = workingDir + "/newFileMxBean.txt";
        bean.saveFile(filePath, fileContent);

        String read = bean.getFile(filePath);
        System.out.println(read);
        // This call returns once the obey process has started, so main may exit before the
        // commands finish.
        bean.executeObeyFile(filePath);
    }

}
