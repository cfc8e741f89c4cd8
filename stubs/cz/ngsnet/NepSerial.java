/*
 * Replacement of the maker's communication library cz.ngsnet, which can't be had here: NepSerial
 * is a connection to the MZU unit over a COM port. Written from its callers in mzu.
 */
package cz.ngsnet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The same messages as Nep, written to the port with each frame's length (2 bytes, big-endian)
 * before it, so that frames can be told apart on the byte stream.
 */
public class NepSerial extends Nep {
    /**
     * The serial ports present, filled by new NepSerial().
     */
    public String[] portList;

    private DataInputStream vstup;
    private DataOutputStream vystup;

    public NepSerial() {
        ArrayList<String> ports = new ArrayList<String>();
        String[] dev = new File("/dev").list();
        for (int i = 0; dev != null && i < dev.length; i++) {
            if (dev[i].matches("tty(S|USB|ACM)\\d+"))
                ports.add("/dev/" + dev[i]);
        }
        portList = ports.toArray(new String[0]);
        Arrays.sort(portList);
    }

    /**
     * Opens the port as a file; a port that can't be opened leaves a connection that sends
     * nothing.
     */
    public NepSerial(String port) {
        try {
            vstup = new DataInputStream(new FileInputStream(port));
            vystup = new DataOutputStream(new FileOutputStream(port));
        } catch (IOException e) {
            vstup = null;
            vystup = null;
        }
    }

    @Override
    void write(byte[] frame) {
        try {
            if (vystup != null) {
                vystup.writeShort(frame.length);
                vystup.write(frame);
                vystup.flush();
            }
        } catch (IOException e) { }
    }

    @Override
    byte[] read() {
        try {
            for (int i = 0; i < 100; i++) {
                if (vstup != null && vstup.available() >= 2) {
                    byte[] frame = new byte[vstup.readUnsignedShort()];
                    vstup.readFully(frame);
                    return frame;
                }
                Thread.sleep(10);
            }
        } catch (IOException | InterruptedException e) {
            // A port that fails is given up, so later calls still wait their second.
            vstup = null;
        }
        return null;
    }
}
