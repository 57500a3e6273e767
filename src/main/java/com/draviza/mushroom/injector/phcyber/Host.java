/*
 * Wraps one connected socket so ConnectMaker and its relays can reach its streams, and stop can
 * close it through getSocket; each stream call goes back to the socket and may throw IOException.
 */
package com.draviza.mushroom.injector.phcyber;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * One connected socket.
 */
class Host {
    private final Socket socket;

    Host(Socket socket) {
        this.socket = socket;
    }

    InputStream getIn() throws IOException {
        return this.socket.getInputStream();
    }

    OutputStream getOut() throws IOException {
        return this.socket.getOutputStream();
    }

    Socket getSocket() {
        return this.socket;
    }
}
