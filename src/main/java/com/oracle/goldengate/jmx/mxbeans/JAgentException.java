package com.oracle.goldengate.jmx.mxbeans;

/**
 * Thrown by the GoldenGate agent's operations and by the client when it cannot connect to the agent.
 */
public class JAgentException extends Exception {

    public JAgentException(String message) {
        super(message);
    }

    public JAgentException(String message, Throwable cause) {
        super(message, cause);
    }
}
