package com.telnovex.jaldhut.webservice;

/**
 * A failed WebService call: the portal's message from the error body, or the network error's
 * message.
 */
public class WSException extends Exception {

    private final String serverMessage;

    public WSException(String serverMessage) {
        super(serverMessage);
        this.serverMessage = serverMessage;
    }

    public String getServerMessage() {
        return serverMessage;
    }
}
