/*
 * Copies bytes in one direction, from hostIn's input stream to hostOut's output stream, in chunks
 * of up to bufferSize. Before copying, it stores both sockets in static ConnectMaker fields under
 * a class lock and passes each to SocketProtect.isProtected. When the source ends, it half-closes
 * the sockets and uses the ConnectMaker's relayEnded flag so that the second relay to finish marks
 * the connection closed. A closed ConnectMaker is then stopped, and onConnectionClosed is reported
 * on every exit, including after an IOException.
 */
package com.draviza.mushroom.injector.phcyber;

import app.openconnect2f.SocketProtect;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class Relay implements Runnable {
    private final int bufferSize;
    private final ConnectMaker connectMaker;
    private final Host hostIn;
    private final Host hostOut;

    Relay(ConnectMaker connectMaker, Host hostIn, Host hostOut, int bufferSize) {
        this.connectMaker = connectMaker;
        this.hostIn = hostIn;
        this.hostOut = hostOut;
        this.bufferSize = bufferSize;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            InputStream inStream = this.hostIn.getIn();
            OutputStream outStream = this.hostOut.getOut();
            // The class lock keeps each relay's pair of static socket writes together, so two
            // relays running at once cannot interleave them.
            synchronized (ConnectMaker.class) {
                ConnectMaker.inSocket = this.hostIn.getSocket();
                ConnectMaker.outSocket = this.hostOut.getSocket();
                SocketProtect.isProtected(ConnectMaker.inSocket);
                SocketProtect.isProtected(ConnectMaker.outSocket);
            }
            byte[] buff = new byte[this.bufferSize];
            int bytesRead = inStream.read(buff);
            // The read returns -1 at end of stream; copying also stops once output on hostIn's
            // socket has been shut down.
            while (bytesRead != -1 && !this.hostIn.getSocket().isOutputShutdown()) {
                outStream.write(buff, 0, bytesRead);
                outStream.flush();
                bytesRead = inStream.read(buff);
            }
            // This holds after any normal exit from the loop; only an IOException skips it.
            if (bytesRead == -1 || this.hostIn.getSocket().isOutputShutdown()) {
                // The first relay to finish only marks itself; the second one marks the connection as closed
                if (!this.connectMaker.isRelayEnded()) {
                    this.connectMaker.setRelayEnded(true);
                } else {
                    this.connectMaker.setClosed(true);
                }
                // Half-closes each socket rather than closing it, so the peer on hostOut's socket sees
                // end of stream.
                this.hostIn.getSocket().shutdownInput();
                this.hostOut.getSocket().shutdownOutput();
            }
        } catch (IOException e) {
            if (!this.connectMaker.isStopped()) {
                this.connectMaker.onLogReceived(e.getMessage(), -1, e);
            }
        } finally {
            // isClosed is set only by the second relay to finish normally, so one finished
            // direction alone does not stop the connection.
            if (this.connectMaker.isClosed()) {
                this.connectMaker.stop();
                this.connectMaker.onLogReceived("<b>Connection suddenly closed</b>", 1, null);
            }
            this.connectMaker.onConnectionClosed();
        }
    }
}
