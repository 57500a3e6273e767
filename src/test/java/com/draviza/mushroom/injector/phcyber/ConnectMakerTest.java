/*
 * Builds a loopback chain: the test client reaches a listener, and ConnectMaker pairs the accepted
 * socket with one it opens to a second listener. The tests then check that bytes and half-closes
 * pass both ways with nothing logged to stderr, and that a reset from the target ends the client's
 * stream.
 */
package com.draviza.mushroom.injector.phcyber;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Before;
import org.junit.Test;

public class ConnectMakerTest {
    private Socket client;
    private Socket target;

    @Before
    public void connect() throws IOException {
        ServerSocket local = new ServerSocket(0);
        ServerSocket remote = new ServerSocket(0);
        // The connection waits in the backlog, so accept on the next line returns it.
        this.client = new Socket("127.0.0.1", local.getLocalPort());
        new ConnectMaker(new Host(local.accept()), new Host(new Socket("127.0.0.1", remote.getLocalPort()))).start();
        this.target = remote.accept();
    }

    @Test(timeout = 5000)
    public void relaysBothWaysAndLogsNoErrorOnCleanClose() throws IOException {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Captures stderr, where onLogReceived prints level -1 messages.
        System.setErr(new PrintStream(log, true));
        this.client.getOutputStream().write(7);
        assertEquals(7, this.target.getInputStream().read());
        this.target.getOutputStream().write(8);
        this.target.shutdownOutput();
        assertEquals(8, this.client.getInputStream().read());
        assertEquals(-1, this.client.getInputStream().read());
        this.client.shutdownOutput();
        assertEquals(-1, this.target.getInputStream().read());
        System.setErr(err);
        assertEquals("", log.toString());
    }

    @Test(timeout = 5000)
    public void closesClientWhenTargetResets() throws IOException {
        // A zero linger time makes close reset the connection instead of closing it normally.
        this.target.setSoLinger(true, 0);
        this.target.close();
        assertEquals(-1, this.client.getInputStream().read());
    }
}
