// Stand-in for a VPN service's socket protection: no VPN runs here, so nothing is exempted.
package app.openconnect2f;

import java.net.Socket;

public class SocketProtect {
    public static boolean isProtected(Socket socket) {
        return socket.isConnected();
    }
}
