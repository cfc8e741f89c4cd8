/*
 * Replacement of the maker's communication library cz.ngsnet, which can't be had here: Otlv is one
 * variable of a message. Written from its callers in mzu; the frame layout is this replacement's own.
 */
package cz.ngsnet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

/**
 * One variable: its type, oid, index (0 = no index) and data bytes.
 */
public class Otlv {
    static final int NULL = 0, UNSIGNED = 1, OCTETS = 2, STRING = 3, IPADDRESS = 4;

    int type;
    public int oid;
    public int index;
    public byte[] data;

    Otlv(int type, int oid, int index, byte[] data) {
        this.type = type;
        this.oid = oid;
        this.index = index;
        this.data = data;
    }

    /**
     * The data read as an unsigned big-endian number.
     */
    public int decodeInteger() {
        int v = 0;
        for (int i = 0; i < data.length; i++)
            v = (v << 8) | (data[i] & 0xff);
        return v;
    }

    /**
     * Text by type: unsigned in decimal, a string as it is, octets in hex, an IP address dotted.
     */
    public String decode() {
        switch (type) {
            case UNSIGNED:
                return Long.toString(decodeInteger() & 0xffffffffL);
            case STRING:
                return new String(data, StandardCharsets.UTF_8);
            case OCTETS:
                return HexFormat.of().withUpperCase().formatHex(data);
            case IPADDRESS:
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < data.length; i++)
                    sb.append(i > 0 ? "." : "").append(data[i] & 0xff);
                return sb.toString();
            default:
                return "";
        }
    }

    /**
     * One frame of variables: for each its type (1 byte), oid, index and data length (2 bytes
     * each, big-endian), then its data.
     */
    static byte[] frame(List<Otlv> vars) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        try {
            for (Otlv v : vars) {
                d.writeByte(v.type);
                d.writeShort(v.oid);
                d.writeShort(v.index);
                d.writeShort(v.data.length);
                d.write(v.data);
            }
        } catch (IOException e) { }  // a byte array stream does not fail
        return b.toByteArray();
    }

    /**
     * The variables of a frame; a cut frame gives those read before the cut.
     */
    static List<Otlv> parse(byte[] frame) {
        ArrayList<Otlv> vars = new ArrayList<Otlv>();
        DataInputStream d = new DataInputStream(new ByteArrayInputStream(frame));
        try {
            while (d.available() > 0) {
                Otlv v = new Otlv(d.readUnsignedByte(), d.readUnsignedShort(), d.readUnsignedShort(),
                    new byte[d.readUnsignedShort()]);
                d.readFully(v.data);
                vars.add(v);
            }
        } catch (IOException e) { }
        return vars;
    }
}
