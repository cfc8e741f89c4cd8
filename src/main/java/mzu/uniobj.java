/*
 * Binds one numbered device value (Oid, plus index for multi-objects) to one Swing component and
 * an optional second one, and converts the value both ways. getString turns the received Otlv's
 * data into display text or sets the components directly, according to format. putValue writes
 * that text into the component and marks pending changes in bold. save reads the components back,
 * encodes them with the same bit layouts, and sends them through the Nep object. format, mask,
 * index and comp2 must be set before save or putValue is called, because the constructor leaves
 * index at 0 and comp2 null.
 */
package mzu;

import cz.ngsnet.Nep;
import cz.ngsnet.Otlv;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Fields are public and meant to be set directly by the caller after construction; only Oid, comp,
 * readonly and format come from the constructor.
 */
final class uniobj {

	/**
	 * OID objektu
	 */
	public int Oid;

	/**
	 * Index objektu pro multiobjekty
	 */
	public int index;

	/**
	 * Komponenta, do ktere se zapisuje text
	 */
	public JComponent comp;
	
	/**
	 * Druha, doplnkova komponenta
	 */
	public JComponent comp2;

	/**
	 * Upozorneni na zmeny
	 */
	public boolean changed;

	/**
	 * Flag pro kombo
	 */
	public boolean iscmb;
	
	/**
	 * Flag pro list nebo tabulku
	 */
	public boolean islist;	

	/**
	 * Objekt je pouze pro cteni, nelze editovat
	 */
	public boolean readonly;

	/**
	 * Typ objektu: <br>
	 * 1 = cas ze setin sekundy (dd-hh:mm:ss), <br>
	 * 2 = octets jako hex retezec, <br>
	 * 4 = ip adresa, <br>
	 * 10 = napeti s ukazatelem, <br>
	 * 11 = napeti, <br>
	 * 12 = zapnuto / vypnuto, <br>
	 * 13 = stav smycek, <br>
	 * 14 = naruseni, <br>
	 * 15 = blokace / alarm, <br>
	 * 16 = kombo s checkboxem, <br>
	 * 17 = kombo se spinnerem, <br>
	 * 18 = kombo vystupu, <br>
	 * 19 = spinner (dolni 4 bity), <br>
	 * 20 = dva checkboxy, <br>
	 * 21 = stav displeje, <br>
	 * 22 = spinner s dvojnasobnou hodnotou, <br>
	 * ostatni = dekodovany text <br>
	 */
	public int format;

	/**
	 * Maska pro hodnotu
	 */
	public int mask;
	
	/**
	 * Cislo panelu
	 */
	public int tab;

    /**
     * With ronly set, combo boxes and spinners are disabled and text fields and areas become
     * non-editable; other component types are left as they are. For a combo box islist keeps its
     * default false.
     */
    public uniobj (int Oid, JComponent jc, boolean ronly, int type)
    {
        this.Oid = Oid;
        comp = jc;
        comp2 = null;
        readonly = ronly;
        changed = false;
        format = type;
        // 65535 lets spinner values through unchanged up to 16 bits; a mask below 0x100 also makes
        // save send one octet instead of an unsigned number.
        mask = 65535;

        if (comp instanceof JComboBox)
        {
            iscmb = true;
            ((JComboBox)comp).setEnabled(!ronly);
        }
        else
        {
            iscmb = false;

            if (comp instanceof JTable || (comp instanceof JList))
            {
                islist = true;
            }
            else
            {
                islist = false;
            }
        }

        if (comp instanceof JTextField)
        {
            ((JTextField)comp).setEditable(!ronly);
        }
        else if (comp instanceof JTextArea)
        {
            ((JTextArea)comp).setEditable(!ronly);
        }
        else if (comp instanceof JSpinner)
        {
            ((JSpinner)comp).setEnabled(!ronly);
        }
    }

    /**
     * Returns true once a message has been sent. It returns false only when comp is not a spinner,
     * text field, checkbox or combo box, or when a spinner's value is not an Integer. Each branch
     * clears n, adds the same fixed unsigned entry under id 63, adds the value, and sends.
     */
    public boolean save (Nep n)
    {
        boolean send = false;
        int v = 0;

        if (comp instanceof JSpinner)
        {
            Object o = ((JSpinner)comp).getValue();

            if (o instanceof Integer)
            {
                // The mask is applied before halving, so for format 22 a spinner showing 10 sends
                // 5; getString doubles it back.
                v = ((Integer)o).intValue() & mask;

                if (format == 22)
                {
                    v /= 2;
                }

                if (format == 19 && comp2 != null)
                {
                    o = ((JSpinner)comp2).getValue();

                    if (o instanceof Integer)
                    {
                        // comp2 must be a JSpinner here. comp's low 4 bits go into the low nibble
                        // and comp2's low 4 bits into the high nibble: 3 and 5 give 0x53.
                        // getString() reads them back the same way.
                        v = (v & 0xf) + ((((Integer)o).intValue() & 0xf) << 4);
                    }
                }

                // clear must come first so that entries from an earlier save are not sent again.
                n.clear();
                n.putUnsigned(63, 3);

                // Example: mask 0x0f and spinner 18 give 18 & 15 = 2, sent as the single octet
                // 0x02. Oids 1503 and 1562 always go as unsigned, even with a small mask.
                if (mask < 0x100 && Oid != 1503 && Oid != 1562)
                {
                    byte[] b = new byte[1];
                    b[0] = (byte)(v & 0xff);

                    // A positive index selects the indexed form of each put; index 0 uses the
                    // plain form. The other branches follow the same rule.
                    if (index > 0)
                    {
                        n.putOctets(Oid, index, b);
                    }
                    else
                    {
                        n.putOctets(Oid, b);
                    }
                }
                else
                {
                    if (index > 0)
                    {
                        n.putUnsigned(Oid, index, v);
                    }
                    else
                    {
                        n.putUnsigned(Oid, v);
                    }
                }

                n.send();
                send = true;
            }
        }
        else if (comp instanceof JTextField)
        {
            n.clear();
            n.putUnsigned(63, 3);
            String s = ((JTextField)comp).getText();

            // Format 2 text is parsed as hex into an 8-byte array, format 4 text is passed to
            // putIpAddress as typed, and any other text is sent with one space appended, so "abc"
            // goes as "abc ".
            if (format == 2)
            {
                if (index > 0)
                {
                    n.putOctets(Oid, index,stringToByte(s));
                }
                else
                {
                    n.putOctets(Oid, stringToByte(s));
                }
            }
            else if (format == 4)
            {
                if (index > 0)
                {
                    n.putIpAddress(Oid, index, s);
                }
                else
                {
                    n.putIpAddress(Oid, s);
                }
            }
            else
            {
                if (index > 0)
                {
                    n.putString(Oid, index, s+" ");
                }
                else
                {
                    n.putString(Oid, s+" ");
                }
            }

            n.send();
            send = true;
        }
        else if (comp instanceof JCheckBox)
        {

            n.clear();
            n.putUnsigned(63, 3);
            // The byte starts as 0x3f; an unchecked comp sets 0x40 and an unchecked checkbox in
            // comp2 sets 0x80. Both unchecked give 0xff, and only comp checked gives 0xbf.
            // getString format 20 reads the bits back the same way.
            byte[] b = new byte[1];
            b[0] = 0x3f;

            if (!((JCheckBox)comp).isSelected())
            {
                b[0] |= 0x40;
            }

            if (comp2 != null && comp2 instanceof JCheckBox)
            {
                if (!((JCheckBox)comp2).isSelected())
                {
                    b[0] |= 0x80;
                }
            }

            // This branch always uses the indexed form, even when index is 0.
            n.putOctets(Oid, index, b);
            n.send();

            send = true;
        }
        else if (comp instanceof JComboBox)
        {
            n.clear();
            n.putUnsigned(63, 3);

            // Format 17 puts the combo index into bits 6 and 7 and adds the masked spinner value
            // into the low bits. Combo index 2 with spinner 5 gives 0x80 + 5 = 0x85, and getString
            // splits that back into 2 and 5.
            if (format == 17)
            {
                v = ((JComboBox)comp).getSelectedIndex()<<6;
                byte[] b = new byte[1];
                b[0] = (byte)(v & 0xff);

                if (comp2 instanceof JSpinner)
                {
                    Object o = ((JSpinner)comp2).getValue();

                    if (o instanceof Integer)
                    {
                        v = ((Integer)o).intValue() & mask;
                        b[0] += v;
                    }
                }

                if (index > 0)
                {
                    n.putOctets(Oid, index, b);
                }
                else
                {
                    n.putOctets(Oid, b);
                }
            }
            else if (format == 18)
            {
                byte[] b = new byte[1];

                // Indexes 0 to 4 map to fixed bytes; anything else, including -1 for no selection,
                // maps to 0xff. getString format 18 decodes each of these bytes back to the same
                // index, and 0xff to 5.
                switch (((JComboBox)comp).getSelectedIndex())
                {
                    case 0:
                    	b[0] = (byte)0x0f;
                    	break;
                    case 1:
                    	b[0] = (byte)0x2f;
                    	break;
                    case 2:
                    	b[0] = (byte)0x6f;
                    	break;
                    case 3:
                    	b[0] = (byte)0x3f;
                    	break;
                    case 4:
                    	b[0] = (byte)0x7f;
                    	break;
                    default:
                    	b[0] = (byte)0xff;
                }

                if (index > 0)
                {
                    n.putOctets(Oid, index, b);
                }
                else
                {
                    n.putOctets(Oid, b);
                }
            }
            else
            {
                // + binds tighter than &, so this is (index + 1) & 7. Index 0 gives 1 and index 6
                // gives 7, while index 7 or no selection (-1) gives 0, which is then replaced by
                // 0xf.
                v =((JComboBox)comp).getSelectedIndex() + 1 & 7;
                byte[] b = new byte[1];

                if (v == 0)
                {
                    v = 0xf;
                }

                // A selected checkbox leaves bit 0x80 clear and an unselected one sets it,
                // matching the v <= 0x7f test in getString format 16. If comp2 is not a checkbox,
                // b[0] keeps its initial 0 and 0 is sent.
                if (comp2 instanceof JCheckBox)
                {
                    if (((JCheckBox)comp2).isSelected())
                    {
                        b[0] = (byte)(v & 0xff);
                    }
                    else
                    {
                        b[0] = (byte)(v | 0x80);
                    }
                }

                if (index > 0)
                {
                    n.putOctets(Oid, index, b);
                }
                else
                {
                    n.putOctets(Oid, b);
                }
            }

            n.send();
            send = true;
        }

        return send;
    }

    /**
     * putValue later overwrites changed with its own on argument.
     */
    public void setChange()
    {
        changed = true;
    }

    //prevede byte [] na hexadecimalni stringovou reprezentaci
    private String byteToString (byte[] b)
    {
        // Each byte becomes two uppercase hex digits, so {0x0a, (byte)0xff} gives "0AFF", and an
        // empty array gives "".
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < b.length; i++)
        {
            sb.append(String.format("%02X", b[i]));
        }

        return sb.toString();
    }

    //prevede byte [] na stringovou reprezentaci ip adresy
    private String byteToIp (byte[] b)
    {
        StringBuffer sb = new StringBuffer();
        int i;

        for (i = 0; i < b.length; i++)
        {
            if (i > 0)
            {
                sb.append('.');
            }

            sb.append(String.format("%03d", b[i] & 0xff));
        }

        return sb.toString();
    }

    //prevede hex retezec na octets
    private byte [] stringToByte (String sv)
    {
        // Always returns 8 bytes. Each pair of characters forms one byte, and bytes that are not
        // filled stay 0; a final unpaired character is not stored, and parsing stops after 8
        // bytes.
        int i, idx = 0;
        byte[] b = new byte[8];
        char ch;
        byte v = 0;

        for (i = 0; i < sv.length(); i++)
        {
            ch = sv.charAt(i);
            // The byte cast keeps only the low 8 bits, so after each pair the older nibbles are
            // shifted out and need no reset.
            v = (byte)(v << 4);

            // Letters take their low four bits plus 9: 'A' (0x41) and 'a' (0x61) both give 1 + 9 =
            // 10. So "0AFF" yields {0x0A, 0xFF, 0, 0, 0, 0, 0, 0}.
            if (ch > '9')
            {
                v = (byte) (v | ((ch & 0xf) + 9));
            }
            else
            {
                v = (byte) (v | (ch & 0xf));
            }

            if ((i & 1) == 1)
            {
                b[idx++] = v;
            }

            if (idx > 7)
            {
                break;
            }
        }

        return b;
    }

    //prevede IP adresu na 4 byte
    private byte[] stringToIP(String shost) {
		byte[] b = new byte[4];
		int i, k = 0, v = 0;
		char ch;

		for (i = 0; i < shost.length(); i++) {
			ch = shost.charAt(i);

			if (ch >= '0' && ch <= '9') {
				v = v * 10 + (ch & 0x0f);
				b[k] = (byte) (v & 0xff);
			} else if (ch == '.') {
				k++;
				v = 0;
			}

			if (k > 3) {
				break;
			}
		}

		return b;
	}    

    /**
     * Returns the display text for formats 1, 2, 4, 10 to 15, 21 and the default. For formats 16
     * to 20 and 22 it only sets the components and returns null, so putValue writes no text.
     */
    public String getString(Otlv o)
    {
        String s = null;
        int vi,h, mn, v = 0;

        // Most formats use only the first data byte, read as unsigned; empty data leaves v at 0.
        // Format 1 and the default decode all of the data instead.
        if (o.data.length > 0)
        {
            v = o.data[0] & 0xff;
        }

        switch (format)
        {
            default:

                s = o.decode();
                break;

            case 1:

                // The value is in hundredths of a second, and mn holds hours, v minutes and h
                // seconds. Example: 9012345 gives 90123 s, which is 1 day with 3723 s left, that
                // is 1 h 2 min 3 s, shown as "1-01:02:03"; without whole days it would be
                // "1:02:03".
                v = o.decodeInteger();
                h = v/100;
                vi = h/86400;
                h = h%86400;
                mn = h/3600;
                h = h%3600;
                v = h/60;
                h = h%60;

                if (vi > 0)
                {
                    s = String.format("%d-%02d:%02d:%02d", vi, mn, v, h);
                }
                else
                {
                    s = String.format("%d:%02d:%02d", mn, v, h);
                }

                break;

            case 4:

                s = byteToIp(o.data);
                break;

            case 2:

                s = byteToString(o.data);
                break;

            case 10:

                double volt = intToVolt.comp(v, 0);
                s = String.format("%1.1f", volt);

                if (comp2 != null && comp2 instanceof JProgressBar)
                {
                    // Maps 10.6 V to 0 % and 12.0 V to 100 % linearly, clamped at both ends: 11.3
                    // V gives 100 / 1.4 * 0.7 = 50.
                    double d = 100.0/1.4*(volt - 10.6);

                    if (d > 100.0)
                    {
                        d = 100.0;
                    }
                    else if (d < 0.0)
                    {
                        d = 0.0;
                    }

                    ((JProgressBar)comp2).setValue((int)d);
                }

                break;

            case 11:

                s = String.format("%1.1f", intToVolt.comp(v, 1));
                break;

            case 12:

                if ((v & 1) == 1)
                {
                    s = "Zapnuto";
                }
                else
                {
                    s = "Vypnuto";
                }

                break;

            case 13:

                String[] as = {"OK", "OK smy\u010dka 1", "OK smy\u010dka 2", "OK smy\u010dka 1 a 2",
                    "Zkrat smy\u010dka 1 a 2", "Zkrat smy\u010dka 2", "Zkrat smy\u010dka 1", "Zkrat",
                    "Alarm smy\u010dka 0", "Alarm smy\u010dka 1", "Alarm smy\u010dka 2", "Alarm smy\u010dka 1 a 2",
                    "Rozpojeno", "Rozpojeno", "Rozpojeno", "Rozpojeno"};

                // Only the low 4 bits are used and the table has 16 entries, so any byte has a
                // text.
                s = as[v&15];
                break;

            case 14:

                if ((v & 128) == 128)
                {
                    s = "Naru\u0161en";
                }
                else
                {
                    s = "Ok";
                }

                break;

            case 15:

                // Bit 3 is checked first: 0x88 shows as blocked, not as alarm.
                if ((v & 8) == 8)
                {
                    s = "Blokovan\u00e1";
                }
                else if ((v & 128) == 128)
                {
                    s = "Alarm";
                }
                else
                {
                    s = "Ok";
                }

                break;

            case 16:

                int sa;

                // The checkbox is selected when bit 7 is clear. The low 3 bits minus 1 give the
                // combo index, so 0x83 unchecks it and selects index 2. A low part of 0 gives -1,
                // which clears the combo selection, and an index past the last item falls back to
                // 0.
                if (comp2 instanceof JCheckBox)
                {
                    if (v <= 0x7f)
                    {
                        ((JCheckBox)comp2).setSelected(true);
                    }
                    else
                    {
                        ((JCheckBox)comp2).setSelected(false);
                    }
                }

                v &= 0x07;
                v = v - 1;

                if (comp instanceof JComboBox)
                {
                    if (v >= ((JComboBox)comp).getItemCount())
                    {
                        v = 0;
                    }

                    ((JComboBox)comp).setSelectedIndex(v);
                }

                break;

        case 17:

            // Low 4 bits go to the spinner and bits 6 and 7 to the combo: 0x85 gives 5 and index
            // 2. Since v is at most 255, sa is at most 3.
            if (comp2 instanceof JSpinner)
            {
                ((JSpinner)comp2).setValue(v & 15);
            }

            sa = v>>6;

            if (comp instanceof JComboBox)
            {
                if (sa >= ((JComboBox)comp).getItemCount())
                {
                    sa = 0;
                }

                ((JComboBox)comp).setSelectedIndex(sa);
            }

            break;

        case 18:

            // Bit 7 wins and gives index 5. Otherwise a clear bit 5 gives 0, and bits 4 and 6
            // choose among 1 to 4, which is the reverse of the table in save.
            if ((v & 0x80) == 0x80)
            {
                sa = 5;
            }
            else
            {
                if ((v & 0x20) == 0)
                {
                    sa = 0;
                }
                else
                {
                    if ((v & 0x10) == 0)
                    {
                        if ((v & 0x40) == 0)
                        {
                            sa = 1;
                        }
                        else
                        {
                            sa = 2;
                        }
                    }
                    else
                    {
                        if ((v & 0x40) == 0)
                        {
                            sa = 3;
                        }
                        else
                        {
                            sa = 4;
                        }
                    }
                }
            }

            if (comp instanceof JComboBox)
            {
                if (sa >= ((JComboBox)comp).getItemCount())
                {
                    sa = 0;
                }

                ((JComboBox)comp).setSelectedIndex(sa);
            }

            break;

        case 19:

            // 0x53 sets comp to 3 and comp2 to 5, the reverse of the packing in save.
            if (comp instanceof JSpinner)
            {
               ((JSpinner)comp).setValue(v & 15);
            }

            if (comp2 instanceof JSpinner)
            {
                ((JSpinner)comp2).setValue(v >> 4);
            }

            break;

        case 20:

            // A checkbox is selected when its bit is clear, the reverse of save format 20.
            if (comp instanceof JCheckBox)
            {
                ((JCheckBox)comp).setSelected((v & 64) == 0);
            }

            if (comp2 != null && comp2 instanceof JCheckBox)
            {
                ((JCheckBox)comp2).setSelected((v&128) == 0);
            }

            break;

        case 21:

            String [] msg = {"Start", "Odem\u010deno", "Kl\u00ed\u010d OK",
                "\u010cek\u00e1 na kl\u00ed\u010d", "\u010cek\u00e1 na servisn\u00ed kl\u00ed\u010d",
                "Odchoz\u00ed zpo\u017ed\u011bn\u00ed", "Zam\u010deno", "P\u0159\u00edchoz\u00ed zpo\u017ed\u011bn\u00ed",
                "Servis", "ALARM, zam\u010den\u00fd syst\u00e9m", "ALARM, odem\u010den\u00fd syst\u00e9m", "Nezn\u00e1m\u00fd stav"};

            Color[] colors = {Color.LIGHT_GRAY, Color.GREEN, Color.GREEN, Color.GREEN,
                Color.YELLOW, Color.YELLOW, Color.GREEN, Color.YELLOW, Color.ORANGE,
                Color.RED, Color.RED, Color.WHITE};

            // Both arrays have 12 entries. Any value above 10 uses the last entry, so the index
            // always stays in range. comp must not be null here, because its background is set.
            if (v > 10)
            {
                v = 11;
            }

            s = msg[v];
            comp.setBackground(colors[v]);
            break;

        case 22:

            // Doubles the received byte, undoing the halving in save format 22.
            if (comp instanceof JSpinner)
            {
                ((JSpinner)comp).setValue(v * 2 ) ;
            }

            break;
        }

        return s;
    }

    /**
     * Calls getString first, which may already set combos, spinners, checkboxes or the progress
     * bar. Text is written only when getString returned some. A spinner in that case gets the
     * integer value masked by mask instead of the text.
     */
    public void putValue(Otlv o, boolean on)
    {
        String s = getString(o);

        if (s != null)
        {
            if (comp instanceof JLabel)
            {
                ((JLabel)comp).setText(s);
            }
            else if (comp instanceof JTextField)
            {
                ((JTextField)comp).setText(s);
            }
            else if (comp instanceof JTextArea)
            {
                ((JTextArea)comp).setText(s);
            }
            else if (comp instanceof JFormattedTextField)
            {
            	((JFormattedTextField) comp).setValue(s);
            }
            else if (comp instanceof JSpinner)
            {
                ((JSpinner)comp).setValue(o.decodeInteger()&mask);
            }
        }

        // The caller's flag replaces any mark set by setChange.
        changed = on;

        if (!readonly)
        {
            // Editable objects with pending changes are shown in bold and all others in plain
            // style; setFont is called only when the style actually has to change.
            Font f = comp.getFont();

            if (changed)
            {
                if (!f.isBold())
                {
                    comp.setFont(f.deriveFont(Font.BOLD));
                }
            }
            else if (!f.isPlain())
            {
                comp.setFont(f.deriveFont(Font.PLAIN));
            }
        }
    }

}
