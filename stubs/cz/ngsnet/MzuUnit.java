/*
 * Stand-in for the MZU unit, a device that isn't rebuilt here. It holds a table of values keyed
 * by oid and index, loaded from a text file (stubs/mzu.txt: a line each, oid or oid.index, a
 * type letter u, o, s or i for unsigned, octets in hex, string or IP address, and the value), and
 * answers Nep's frames over UDP at 127.0.0.1 on Nep.PORT and, when a tty path is given, over that
 * path as NepSerial does.
 * Start: java cz.ngsnet.MzuUnit stubs/mzu.txt [tty]
 */
package cz.ngsnet;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;

public class MzuUnit {
    private final HashMap<String, Otlv> values = new HashMap<String, Otlv>();

    MzuUnit(String file) throws IOException {
        Nep n = new Nep();
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            String[] p = line.trim().split("\\s+", 3);
            if (p.length < 3 || p[0].startsWith("#"))
                continue;
            String[] id = p[0].split("\\.");
            int oid = Integer.parseInt(id[0]);
            int index = id.length > 1 ? Integer.parseInt(id[1]) : 0;
            switch (p[1].charAt(0)) {
                case 'u':
                    n.putUnsigned(oid, index, Integer.parseInt(p[2]));
                    break;
                case 'o':
                    n.putOctets(oid, index, HexFormat.of().parseHex(p[2]));
                    break;
                case 's':
                    n.putString(oid, index, p[2]);
                    break;
                case 'i':
                    n.putIpAddress(oid, index, p[2]);
                    break;
            }
        }
        for (Otlv v : n.out)
            values.put(v.oid + "." + v.index, v);
    }

    /**
     * A read (63=1 first) is answered with the stored variables asked for; a write (63=3 first)
     * stores each variable after the first and is answered with them. Returns null for no answer.
     */
    synchronized byte[] answer(byte[] frame) {
        List<Otlv> vars = Otlv.parse(frame);
        ArrayList<Otlv> ans = new ArrayList<Otlv>();
        int op = vars.isEmpty() || vars.get(0).oid != 63 ? 0 : vars.get(0).decodeInteger();
        for (int i = 1; i < vars.size(); i++) {
            String key = vars.get(i).oid + "." + vars.get(i).index;
            if (op == 1 && values.containsKey(key))
                ans.add(values.get(key));
            else if (op == 3) {
                values.put(key, vars.get(i));
                ans.add(vars.get(i));
            }
        }
        return ans.isEmpty() ? null : Otlv.frame(ans);
    }

    public static void main(String[] args) throws IOException {
        final MzuUnit unit = new MzuUnit(args[0]);
        final DatagramSocket socket = new DatagramSocket(Nep.PORT, InetAddress.getLoopbackAddress());
        new Thread("MZU LAN") {
            public void run() {
                try {
                    while (true) {
                        DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
                        socket.receive(p);
                        byte[] a = unit.answer(Arrays.copyOf(p.getData(), p.getLength()));
                        if (a != null)
                            socket.send(new DatagramPacket(a, a.length, p.getSocketAddress()));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        if (args.length > 1) {
            final NepSerial tty = new NepSerial(args[1]);
            new Thread("MZU COM") {
                public void run() {
                    while (true) {
                        byte[] f = tty.read();
                        byte[] a = f == null ? null : unit.answer(f);
                        if (a != null)
                            tty.write(a);
                    }
                }
            }.start();
        }
        System.out.println("MZU stand-in: UDP port " + Nep.PORT + (args.length > 1 ? ", tty " + args[1] : ""));
    }
}
