package mzu;

import cz.ngsnet.Nep;
import cz.ngsnet.NepSerial;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;

/**
 * Main window: a tool bar to connect, read and write, a tab for each panel of objects bound
 * through com, and a status bar.
 */
public class Okno extends javax.swing.JFrame {
    /**
     * Place (1 to 4) of the key that the next reply for 1054 goes to; 0 when none is pending.
     */
    public int dt;
    comobj com;
    private int typ; // 1-LAN; 2-COM
    private String arg;
    JButton komunikace, cti, zapis, nactiKlic;
    JSpinner misto;
    JTabbedPane panely;
    JLabel stav;
    private JProgressBar prubeh;

    public Okno(Main main) {
        super("MZU");
        typ = 1;
        arg = null;
        dt = 0;
        // Nothing is connected until Komunikace is set.
        com = new comobj(null, this);
        setDefaultCloseOperation(EXIT_ON_CLOSE);

        JToolBar lista = new JToolBar();
        lista.setFloatable(false);
        komunikace = new JButton("Komunikace", main.findIcon("configure"));
        cti = new JButton("\u010cti", main.findIcon("decrypted"));
        zapis = new JButton("Zapi\u0161", main.findIcon("tool"));
        zapis.setEnabled(false);
        lista.add(komunikace);
        lista.add(cti);
        lista.add(zapis);
        lista.add(Box.createHorizontalGlue());
        lista.add(new JLabel(main.findIcon("Logo")));
        komunikace.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setup s = new setup(Okno.this, typ, arg);
                if (s.arg != null)
                    pripoj(s.typ, s.arg);
            }
        });
        cti.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                com.readfor(panely.getSelectedIndex());
            }
        });
        zapis.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                com.save();
            }
        });

        // The tab index is the panel number of the objects bound on it. Mode (1014) is bound
        // first: the forced read after connecting reads it.
        panely = new JTabbedPane();
        JPanel p = panel("Stav");
        bind(p, "Re\u017eim", 1014, 0, 0, true, new JLabel(), null);
        JLabel displej = new JLabel();
        displej.setOpaque(true);
        bind(p, "Displej", 1021, 0, 21, true, displej, null);
        bind(p, "Doba b\u011bhu", 1010, 0, 1, true, new JLabel(), null);
        bind(p, "Baterie", 1030, 0, 10, true, new JLabel(), new JProgressBar());
        bind(p, "S\u00ed\u0165", 1031, 0, 11, true, new JLabel(), null);
        bind(p, "V\u00fdstup", 1040, 0, 12, true, new JLabel(), null);
        bind(p, "Smy\u010dka 1", 1050, 1, 13, true, new JLabel(), null);
        bind(p, "Smy\u010dka 2", 1050, 2, 13, true, new JLabel(), null);
        bind(p, "Kryt", 1060, 0, 14, true, new JLabel(), null);
        bind(p, "Vstup", 1070, 0, 15, true, new JLabel(), null);

        p = panel("Nastaven\u00ed");
        bind(p, "N\u00e1zev", 1100, 0, 0, false, new JTextField(16), null);
        bind(p, "IP adresa", 1110, 0, 4, false, new JTextField(16), null);
        bind(p, "Z\u00f3na", 1120, 0, 16, false, new JComboBox(new String[] {"1", "2", "3", "4", "5", "6", "7"}), new JCheckBox());
        bind(p, "Typ vstupu", 1130, 0, 17, false, new JComboBox(new String[] {"1", "2", "3", "4"}), spinner(0, 15, 1));
        bind(p, "Typ v\u00fdstupu", 1140, 0, 18, false, new JComboBox(new String[] {"1", "2", "3", "4", "5", "6"}), null);
        bind(p, "Citlivost", 1150, 0, 19, false, spinner(0, 15, 1), spinner(0, 15, 1));
        bind(p, "Signalizace", 1160, 0, 20, false, new JCheckBox(), new JCheckBox());
        bind(p, "Zpo\u017ed\u011bn\u00ed", 1170, 0, 22, false, spinner(0, 510, 2), null);
        // A mask under 0x100 sends the value as one octet, except for 1503 and 1562.
        bind(p, "Hlasitost", 1180, 0, 0, false, spinner(0, 255, 1), null).mask = 0xff;
        bind(p, "Parametr 1503", 1503, 0, 0, false, spinner(0, 255, 1), null).mask = 0xff;
        bind(p, "Parametr 1562", 1562, 0, 0, false, spinner(0, 255, 1), null).mask = 0xff;

        p = panel("Kl\u00ed\u010de");
        for (int i = 1; i <= 4; i++)
            bind(p, "Kl\u00ed\u010d " + i, 1443, i, 2, false, new JTextField(16), null);
        bind(p, "Posledn\u00ed kl\u00ed\u010d", 1054, 0, 2, true, new JTextField(16), null);
        misto = spinner(1, 4, 1);
        nactiKlic = new JButton("Na\u010dti kl\u00ed\u010d", main.findIcon("key"));
        p.add(new JLabel("M\u00edsto kl\u00ed\u010de"));
        p.add(misto);
        p.add(nactiKlic);
        // The reply for 1054 goes into the key at the chosen place.
        nactiKlic.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dt = ((Integer)misto.getValue()).intValue();
                com.readfor(2);
            }
        });

        JPanel radek = new JPanel(new BorderLayout(4, 4));
        stav = new JLabel(" ");
        prubeh = new JProgressBar();
        radek.add(stav, BorderLayout.CENTER);
        radek.add(prubeh, BorderLayout.EAST);

        getContentPane().add(lista, BorderLayout.NORTH);
        getContentPane().add(panely, BorderLayout.CENTER);
        getContentPane().add(radek, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /**
     * Adds a tab holding a grid of rows: a label, then one or two components.
     */
    private JPanel panel(String title) {
        JPanel p = new JPanel(new GridLayout(0, 3, 6, 4));
        JPanel w = new JPanel(new BorderLayout());
        w.add(p, BorderLayout.NORTH);
        panely.addTab(title, w);
        return p;
    }

    /**
     * Adds a row for the object oid (index 0 = none) and binds it to the panel of the last tab.
     * A second component counts as part of the object, its edits too.
     */
    private uniobj bind(JPanel p, String label, int oid, int index, int format, boolean readonly,
            JComponent comp, JComponent comp2) {
        int tab = panely.getTabCount() - 1;

        p.add(new JLabel(label));
        p.add(comp);
        p.add(comp2 != null ? comp2 : new JLabel());
        uniobj item = com.addObject(oid, comp, tab, readonly, format, index);
        if (comp2 != null) {
            item.comp2 = comp2;
            com.addListener(comp2);
        }
        return item;
    }

    private JSpinner spinner(int min, int max, int step) {
        return new JSpinner(new SpinnerNumberModel(min, min, max, step));
    }

    /**
     * Connects as setup chose: typ 1 over LAN to the address arg, typ 2 over the COM port arg, and
     * reads the mode.
     */
    void pripoj(int typ, String arg) {
        this.typ = typ;
        this.arg = arg;
        if (typ == 1)
            com.setNep(new Nep(arg));
        else
            com.setNep(new NepSerial(arg));
        com.readnext(true);
    }

    public void enaSave(boolean b) {
        zapis.setEnabled(b);
    }

    public void setStatus(String text, boolean busy) {
        stav.setText(text);
        prubeh.setIndeterminate(busy);
    }

    public void setMode(int mode) {
        setTitle("MZU - re\u017eim " + mode);
    }
}
