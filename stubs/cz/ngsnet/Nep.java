/*
 * Replacement of the maker's communication library cz.ngsnet, which can't be had here: Nep is a
 * connection to the MZU unit over LAN, one UDP frame a message. Written from its callers in mzu.
 */
package cz.ngsnet;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * A message is the list of variables put since clear(); send() sends it as one frame, receive()
 * waits about a second for one and getVariable() hands out its variables in order.
 */
public class Nep {
    /**
     * The UDP port of the MZU unit.
     */
    public static final int PORT = 5700;

    final ArrayList<Otlv> out = new ArrayList<Otlv>();
    private final LinkedList<Otlv> in = new LinkedList<Otlv>();
    private DatagramSocket socket;
    private InetAddress host;

    Nep() { }

    /**
     * A host that can't be resolved, or a socket that can't be opened, leaves a connection that
     * sends nothing.
     */
    public Nep(String host) {
        try {
            this.host = InetAddress.getByName(host);
            socket = new DatagramSocket();
            socket.setSoTimeout(1000);
        } catch (IOException e) {
            socket = null;
        }
    }

    public void clear() {
        out.clear();
    }

    public void putNull(int oid) {
        putNull(oid, 0);
    }

    public void putNull(int oid, int index) {
        out.add(new Otlv(Otlv.NULL, oid, index, new byte[0]));
    }

    public void putUnsigned(int oid, int value) {
        putUnsigned(oid, 0, value);
    }

    /**
     * Big-endian in the fewest bytes, at least one.
     */
    public void putUnsigned(int oid, int index, int value) {
        int n = 1;
        while (n < 4 && (value >>> (8 * n)) != 0)
            n++;
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++)
            b[i] = (byte)(value >>> (8 * (n - 1 - i)));
        out.add(new Otlv(Otlv.UNSIGNED, oid, index, b));
    }

    public void putOctets(int oid, byte[] b) {
        putOctets(oid, 0, b);
    }

    public void putOctets(int oid, int index, byte[] b) {
        out.add(new Otlv(Otlv.OCTETS, oid, index, b));
    }

    public void putString(int oid, String s) {
        putString(oid, 0, s);
    }

    public void putString(int oid, int index, String s) {
        out.add(new Otlv(Otlv.STRING, oid, index, s.getBytes(StandardCharsets.UTF_8)));
    }

    public void putIpAddress(int oid, String s) {
        putIpAddress(oid, 0, s);
    }

    /**
     * a.b.c.d as 4 octets, each part read as decimal, so 192.168.001.010 is 192.168.1.10; other
     * characters are passed over.
     */
    public void putIpAddress(int oid, int index, String s) {
        byte[] b = new byte[4];
        int part = 0;
        for (char ch : s.toCharArray()) {
            if (ch == '.' && ++part > 3)
                break;
            else if (ch >= '0' && ch <= '9')
                b[part] = (byte)(b[part] * 10 + ch - '0');
        }
        out.add(new Otlv(Otlv.IPADDRESS, oid, index, b));
    }

    public void send() {
        write(Otlv.frame(out));
    }

    /**
     * Waits about a second for one frame; returns how many variables it holds, 0 when none came.
     */
    public int receive() {
        byte[] frame = read();
        in.clear();
        if (frame != null)
            in.addAll(Otlv.parse(frame));
        return in.size();
    }

    /**
     * The next variable of the frame received last, null after the last.
     */
    public Otlv getVariable() {
        return in.poll();
    }

    void write(byte[] frame) {
        try {
            if (socket != null)
                socket.send(new DatagramPacket(frame, frame.length, host, PORT));
        } catch (IOException e) { }
    }

    byte[] read() {
        try {
            if (socket == null) {
                Thread.sleep(1000);
                return null;
            }
            DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
            socket.receive(p);
            return Arrays.copyOf(p.getData(), p.getLength());
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }
}
