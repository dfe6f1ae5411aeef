/*
 * Gathers socket and file operations behind one interface. For datagram sockets it covers
 * creating, connecting, bound checks, timeouts, buffer sizes and packet data. For stream sockets
 * it covers timeout and send-buffer settings. For files it covers the working directory, file
 * lookup, filesystem roots and random-access open. The directory and file lookups may throw
 * AuthException.
 */
package BranoNia;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * Platform-specific socket and file operations.
 */
interface NetworkFacade {
    boolean isBound(DatagramSocket so);
    void setSoTimeout(Socket socket, int millis) throws SocketException;
    void setSendBufferSize(Socket socket, int bufSize) throws SocketException;
    DatagramSocket createDatagramSocket(InetAddress address, int port, boolean reuseAddr) throws IOException;
    void connectSocket(DatagramSocket so, InetAddress address, int port) throws IllegalArgumentException, SecurityException;
    void setSocketTimeout(DatagramSocket so, int millis) throws SocketException;
    void setSocketBufferSize(DatagramSocket so, int bufSize) throws SocketException;
    void setPacketData(DatagramPacket packet, byte[] buf, int offset, int len);
    File getWorkingDirectory() throws AuthException;
    File getFile(String filename) throws AuthException;
    File[] listRoots();
    /**
     * Opens a random-access file by name, taking a size along with it.
     */
    RandomAccessFile openRandomAccess(String name, long size) throws IOException;
}
