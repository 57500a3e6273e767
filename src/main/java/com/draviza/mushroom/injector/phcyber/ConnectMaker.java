/*
 * Accepts clients on the port in args[0] and pairs each with a new socket to host args[1], port
 * args[2]. start runs two Relay threads with the hosts in opposite orders, both sharing this
 * instance's volatile flags; stop sets stopped and closes both sockets.
 */
package com.draviza.mushroom.injector.phcyber;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Relays one client connection to its target host, a Relay each way.
 */
public class ConnectMaker {
    static Socket inSocket;
    static Socket outSocket;
    private final Host client;
    private final Host target;
    private volatile boolean relayEnded;
    private volatile boolean closed;
    private volatile boolean stopped;

    ConnectMaker(Host client, Host target) {
        this.client = client;
        this.target = target;
    }

    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
        while (true) {
            // The target connect runs on this thread after accept, so a slow target delays the
            // next client; the loop never exits.
            new ConnectMaker(new Host(server.accept()), new Host(new Socket(args[1], Integer.parseInt(args[2])))).start();
        }
    }

    boolean isRelayEnded() {
        return this.relayEnded;
    }

    void setRelayEnded(boolean relayEnded) {
        this.relayEnded = relayEnded;
    }

    boolean isClosed() {
        return this.closed;
    }

    void setClosed(boolean closed) {
        this.closed = closed;
    }

    boolean isStopped() {
        return this.stopped;
    }

    void start() {
        new Thread(new Relay(this, this.client, this.target, 8192)).start();
        new Thread(new Relay(this, this.target, this.client, 8192)).start();
    }

    void stop() {
        this.stopped = true;
        // One try covers both closes, so an IOException closing the client skips the target close
        // and is logged at level -1.
        try {
            this.client.getSocket().close();
            this.target.getSocket().close();
        } catch (IOException e) {
            onLogReceived(e.getMessage(), -1, e);
        }
    }

    void onLogReceived(String log, int level, Exception e) {
        (level == -1 ? System.err : System.out).println(log);
    }

    void onConnectionClosed() {
        // Once relayEnded is true, a closed connection no longer triggers stop.
        if (!this.relayEnded) {
            stop();
        }
    }
}
