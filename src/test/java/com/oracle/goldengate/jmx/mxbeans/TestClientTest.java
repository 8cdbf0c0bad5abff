/*
 * Runs TestClient's main against an AgentStub on port 5559 in a temporary working dir, with the
 * agent.host property pointed at loopback, then checks both what main printed and the obey-file
 * call that the stub wrote to commands.log.
 */
package com.oracle.goldengate.jmx.mxbeans;

import agent.AgentStub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertTrue;

public class TestClientTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesPrintsAndObeysTheTwoCommandFile() throws Exception {
        File workingDir = folder.getRoot();
        AgentStub agent = AgentStub.start(5559, "root", "<password>", workingDir);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setProperty("agent.host", "127.0.0.1");
        try {
            // Autoflush and UTF-8 match the decoding below, so everything printed is already in
            // the buffer when it is read.
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            TestClient.main(new String[0]);
        } finally {
            System.setOut(out);
            System.clearProperty("agent.host");
            agent.stop();
        }
        String text = new String(printed.toByteArray(), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("info all") && text.contains("start mgr"));
        String log = new String(Files.readAllBytes(new File(workingDir, "commands.log").toPath()), StandardCharsets.UTF_8);
        // The stub logs the obey-file name exactly as it receives it, so this shows that main
        // passed newFileMxBean.txt under the agent's working dir.
        assertTrue(log, log.contains("executeObeyFile " + workingDir.getAbsolutePath() + "/newFileMxBean.txt"));
    }
}
