/*
 * Drives Okno windows end to end against MzuUnit, which answers from the table loaded from
 * stubs/mzu.txt over UDP on loopback and over one end of a pseudo-terminal pair. start() builds
 * that pair, MzuUnit and the shared Main once; each test makes its own window, connects it with
 * pripoj, clicks buttons, then polls the status text or title until the expected value appears.
 * Swing is touched only through invokeAndWait or invokeLater, while the waiting loops sleep on the
 * test thread. MzuUnit keeps one table for all tests, so a write changes what later tests read.
 */
package mzu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cz.ngsnet.MzuUnit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs of the window as Main joins them, against the MZU stand-in (stubs/mzu.txt) over LAN
 * and, through a socat pty pair, over COM. Needs a display (xvfb-run) and socat. The tests run in
 * name order, so that the read test sees the file's values before the write test changes them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OknoTest {
    /**
     * Shared by every window made here; Okno takes its icons from it.
     */
    private static Main main;
    private static Process socat;
    private static File dir;

    @BeforeClass
    public static void start() throws Exception {
        dir = Files.createTempDirectory("mzu").toFile();
        // socat links two pseudo-terminals: the window opens dir/com and MzuUnit opens dir/mzu, so
        // a frame written to one comes out of the other.
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + dir + "/com",
            "pty,raw,echo=0,link=" + dir + "/mzu").inheritIO().start();
        // Polls for both links for at most 100 × 50 ms, about five seconds, since they appear only
        // after socat has started.
        for (int i = 0; i < 100 && !(new File(dir, "com").exists() && new File(dir, "mzu").exists()); i++)
            Thread.sleep(50);
        // MzuUnit.main starts its UDP and COM threads and returns, so setup goes on while they
        // answer.
        MzuUnit.main(new String[] {"stubs/mzu.txt", dir + "/mzu"});
        SwingUtilities.invokeAndWait(() -> main = new Main());
    }

    @AfterClass
    public static void stop() {
        socat.destroy();
    }

    @Test
    public void chybaBezOdpovedi() throws Exception {
        Okno o = okno();
        // dir/nic does not exist, so NepSerial leaves a connection that sends nothing and each
        // read waits about a second, then returns no frame.
        SwingUtilities.invokeAndWait(() -> o.pripoj(2, dir + "/nic"));
        klik(o.cti);
        cekej(o, "Chyba p\u0159i \u010dten\u00ed dat");
    }

    @Test
    public void comCteniAZapis() throws Exception {
        Okno o = okno();
        SwingUtilities.invokeAndWait(() -> o.pripoj(2, dir + "/com"));
        // The title changes only when the reply for mode (1014) from the forced read after pripoj
        // arrives.
        cekejNa(() -> o.getTitle().equals("MZU - re\u017eim 2"));
        cti(o, 2);
        assertEquals("0102030405060708", text(pole(o, 2, "Kl\u00ed\u010d 1", 1)));
        // pis raises a key event, which setText alone would not, so the window counts the change
        // as an edit.
        pis((JTextField)pole(o, 2, "Kl\u00ed\u010d 4", 1), "0A0B0C0D0E0F1011");
        klik(o.zapis);
        cekej(o, "Z\u00e1pis dat OK");

        // Clearing the field first proves that the next value comes back from the unit and is not
        // left over from typing.
        SwingUtilities.invokeAndWait(() -> ((JTextField)pole(o, 2, "Kl\u00ed\u010d 4", 1)).setText(""));
        cti(o, 2);
        // MzuUnit stores each written variable under oid.index and answers reads from the same
        // table, so the read returns the written key.
        assertEquals("0A0B0C0D0E0F1011", text(pole(o, 2, "Kl\u00ed\u010d 4", 1)));
    }

    @Test
    public void cteniVsechPanelu() throws Exception {
        Okno o = lan();
        cti(o, 0);
        JLabel displej = (JLabel)pole(o, 0, "Displej", 1);
        assertEquals("Zam\u010deno", displej.getText());
        assertEquals(Color.GREEN, displej.getBackground());
        assertEquals("1-01:00:00", text(pole(o, 0, "Doba b\u011bhu", 1)));
        // The expected text is built with String.format, so it follows the default locale's
        // decimal separator.
        assertEquals(String.format("%1.1f", 11.5), text(pole(o, 0, "Baterie", 1)));
        assertEquals(64, ((JProgressBar)pole(o, 0, "Baterie", 2)).getValue());
        assertEquals(String.format("%1.1f", 15.0), text(pole(o, 0, "S\u00ed\u0165", 1)));
        assertEquals("Zapnuto", text(pole(o, 0, "V\u00fdstup", 1)));
        assertEquals("OK", text(pole(o, 0, "Smy\u010dka 1", 1)));
        assertEquals("Alarm smy\u010dka 1", text(pole(o, 0, "Smy\u010dka 2", 1)));
        assertEquals("Ok", text(pole(o, 0, "Kryt", 1)));
        assertEquals("Alarm", text(pole(o, 0, "Vstup", 1)));

        cti(o, 1);
        assertEquals("Sklad", text(pole(o, 1, "N\u00e1zev", 1)));
        // The window shows each part as three digits, while the table holds the address as four
        // plain octets.
        assertEquals("192.168.001.010", text(pole(o, 1, "IP adresa", 1)));
        assertEquals(2, ((JComboBox)pole(o, 1, "Z\u00f3na", 1)).getSelectedIndex());
        assertFalse(((JCheckBox)pole(o, 1, "Z\u00f3na", 2)).isSelected());
        assertEquals(1, ((JComboBox)pole(o, 1, "Typ vstupu", 1)).getSelectedIndex());
        assertEquals(5, ((JSpinner)pole(o, 1, "Typ vstupu", 2)).getValue());
        assertEquals(2, ((JComboBox)pole(o, 1, "Typ v\u00fdstupu", 1)).getSelectedIndex());
        assertEquals(3, ((JSpinner)pole(o, 1, "Citlivost", 1)).getValue());
        assertEquals(5, ((JSpinner)pole(o, 1, "Citlivost", 2)).getValue());
        assertFalse(((JCheckBox)pole(o, 1, "Signalizace", 1)).isSelected());
        assertTrue(((JCheckBox)pole(o, 1, "Signalizace", 2)).isSelected());
        assertEquals(30, ((JSpinner)pole(o, 1, "Zpo\u017ed\u011bn\u00ed", 1)).getValue());
        assertEquals(128, ((JSpinner)pole(o, 1, "Hlasitost", 1)).getValue());
        assertEquals(10, ((JSpinner)pole(o, 1, "Parametr 1503", 1)).getValue());

        cti(o, 2);
        assertEquals("0102030405060708", text(pole(o, 2, "Kl\u00ed\u010d 1", 1)));
        assertEquals("A1B2C3D4E5F60718", text(pole(o, 2, "Posledn\u00ed kl\u00ed\u010d", 1)));
        // Values shown from the unit are no edits.
        assertFalse(o.zapis.isEnabled());
        assertFalse(pole(o, 1, "N\u00e1zev", 1).getFont().isBold());
    }

    @Test
    public void klicNaZvoleneMisto() throws Exception {
        Okno o = lan();
        SwingUtilities.invokeAndWait(() -> o.misto.setValue(3));
        // nactiKlic sets dt to 3 and reads tab 2, so the reply for 1054 goes into key 3.
        klik(o.nactiKlic);
        cekej(o, "\u010cten\u00ed dat OK");
        JComponent klic3 = pole(o, 2, "Kl\u00ed\u010d 3", 1);
        assertEquals("A1B2C3D4E5F60718", text(klic3));
        // The key placed this way counts as an edit: bold, and Zapiš is enabled.
        assertTrue(klic3.getFont().isBold());
        assertTrue(o.zapis.isEnabled());
        assertEquals("0102030405060708", text(pole(o, 2, "Kl\u00ed\u010d 1", 1)));
        // Back at 0, dt shows the pending place was used once and cleared.
        assertEquals(0, o.dt);
    }

    @Test
    public void rezimPoNastaveniKomunikace() throws Exception {
        Okno o = okno();
        setup s = komunikace(o);
        SwingUtilities.invokeAndWait(() -> {
            // The window starts with typ 1, so setting an address and Nastav connects over LAN.
            najdi(s, JFormattedTextField.class, null).setText("127.0.0.1");
            najdi(s, AbstractButton.class, "Nastav").doClick();
        });
        cekejNa(() -> o.getTitle().equals("MZU - re\u017eim 2"));
        // Reopened after a COM choice, the dialog shows COM.
        SwingUtilities.invokeAndWait(() -> o.pripoj(2, dir + "/nic"));
        setup com = komunikace(o);
        assertTrue(najdi(com, AbstractButton.class, "COM").isSelected());
        klik(najdi(com, AbstractButton.class, "Zav\u0159i"));
    }

    @Test
    public void zapisAZnovuCteni() throws Exception {
        Okno o = lan();
        cti(o, 1);
        JTextField nazev = (JTextField)pole(o, 1, "N\u00e1zev", 1);
        pis(nazev, "Sklad 2");
        assertTrue(nazev.getFont().isBold());
        assertTrue(o.zapis.isEnabled());
        pis((JTextField)pole(o, 1, "IP adresa", 1), "192.168.1.20");
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox)pole(o, 1, "Z\u00f3na", 1)).setSelectedIndex(5);
            ((JCheckBox)pole(o, 1, "Z\u00f3na", 2)).setSelected(true);
            ((JComboBox)pole(o, 1, "Typ vstupu", 1)).setSelectedIndex(3);
            ((JSpinner)pole(o, 1, "Typ vstupu", 2)).setValue(9);
            ((JComboBox)pole(o, 1, "Typ v\u00fdstupu", 1)).setSelectedIndex(4);
            ((JSpinner)pole(o, 1, "Citlivost", 1)).setValue(7);
            ((JSpinner)pole(o, 1, "Citlivost", 2)).setValue(2);
            ((JCheckBox)pole(o, 1, "Signalizace", 1)).setSelected(true);
            ((JCheckBox)pole(o, 1, "Signalizace", 2)).setSelected(false);
            ((JSpinner)pole(o, 1, "Zpo\u017ed\u011bn\u00ed", 1)).setValue(44);
            ((JSpinner)pole(o, 1, "Hlasitost", 1)).setValue(200);
            ((JSpinner)pole(o, 1, "Parametr 1562", 1)).setValue(250);
        });
        // Zapiš sends the edited values; once the write is confirmed the bold marks are gone.
        klik(o.zapis);
        cekej(o, "Z\u00e1pis dat OK");
        assertFalse(nazev.getFont().isBold());

        // A fresh window reads what the first one wrote, from the table MzuUnit keeps.
        Okno o2 = lan();
        cti(o2, 1);
        assertEquals("Sklad 2", text(pole(o2, 1, "N\u00e1zev", 1)).trim());
        assertEquals("192.168.001.020", text(pole(o2, 1, "IP adresa", 1)));
        assertEquals(5, ((JComboBox)pole(o2, 1, "Z\u00f3na", 1)).getSelectedIndex());
        assertTrue(((JCheckBox)pole(o2, 1, "Z\u00f3na", 2)).isSelected());
        assertEquals(3, ((JComboBox)pole(o2, 1, "Typ vstupu", 1)).getSelectedIndex());
        assertEquals(9, ((JSpinner)pole(o2, 1, "Typ vstupu", 2)).getValue());
        assertEquals(4, ((JComboBox)pole(o2, 1, "Typ v\u00fdstupu", 1)).getSelectedIndex());
        assertEquals(7, ((JSpinner)pole(o2, 1, "Citlivost", 1)).getValue());
        assertEquals(2, ((JSpinner)pole(o2, 1, "Citlivost", 2)).getValue());
        assertTrue(((JCheckBox)pole(o2, 1, "Signalizace", 1)).isSelected());
        assertFalse(((JCheckBox)pole(o2, 1, "Signalizace", 2)).isSelected());
        assertEquals(44, ((JSpinner)pole(o2, 1, "Zpo\u017ed\u011bn\u00ed", 1)).getValue());
        assertEquals(200, ((JSpinner)pole(o2, 1, "Hlasitost", 1)).getValue());
        assertEquals(250, ((JSpinner)pole(o2, 1, "Parametr 1562", 1)).getValue());
    }

    /**
     * Opens Komunikace and returns its dialog once it shows.
     */
    private static setup komunikace(Okno o) throws Exception {
        // The Komunikace action reads s.arg as soon as the setup constructor returns, so the
        // dialog holds that click; invokeLater keeps the test thread free to find and fill it.
        SwingUtilities.invokeLater(() -> o.komunikace.doClick());
        // A one-element array lets the lambda hand the found dialog out.
        setup[] dialog = new setup[1];
        cekejNa(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof setup && w.isShowing())
                    dialog[0] = (setup)w;
            return dialog[0] != null;
        });
        return dialog[0];
    }

    private static Okno okno() throws Exception {
        Okno[] o = new Okno[1];
        // The window is built on the event thread, and the array carries it back to the test
        // thread.
        SwingUtilities.invokeAndWait(() -> o[0] = new Okno(main));
        return o[0];
    }

    /**
     * A window connected over LAN to the stand-in, once its mode has come.
     */
    private static Okno lan() throws Exception {
        Okno o = okno();
        SwingUtilities.invokeAndWait(() -> o.pripoj(1, "127.0.0.1"));
        // Waiting for the title means the forced mode read after pripoj has been answered before
        // the test reads or writes.
        cekejNa(() -> o.getTitle().equals("MZU - re\u017eim 2"));
        return o;
    }

    private static void cti(Okno o, int tab) throws Exception {
        // Čti reads the panel of the selected tab, so the tab is chosen first.
        SwingUtilities.invokeAndWait(() -> o.panely.setSelectedIndex(tab));
        klik(o.cti);
        cekej(o, "\u010cten\u00ed dat OK");
    }

    private static void klik(AbstractButton b) throws Exception {
        SwingUtilities.invokeAndWait(() -> b.doClick());
    }

    /**
     * Types s into the field as a user would: the text, and the key event that the window hears.
     */
    private static void pis(JTextField f, String s) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            f.setText(s);
            for (KeyListener l : f.getKeyListeners())
                l.keyTyped(new KeyEvent(f, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, s.charAt(0)));
        });
    }

    private static void cekej(Okno o, String status) throws Exception {
        cekejNa(() -> status.equals(o.stav.getText()));
        // Asserting once more makes a timeout report the expected and the actual status.
        assertEquals(status, o.stav.getText());
    }

    private static void cekejNa(java.util.concurrent.Callable<Boolean> c) throws Exception {
        // Waits at most 200 × 50 ms, about ten seconds, then checks a last time so that a timeout
        // fails the test.
        for (int i = 0; i < 200 && !c.call(); i++)
            Thread.sleep(50);
        assertTrue(c.call());
    }

    /**
     * The k-th component after the label in the grid of the tab.
     */
    private static JComponent pole(Okno o, int tab, String label, int k) {
        // Each tab holds a wrapper panel whose first child is the grid, as Okno.panel lays it out.
        JPanel grid = (JPanel)((JPanel)o.panely.getComponentAt(tab)).getComponent(0);
        for (int i = 0; i < grid.getComponentCount(); i++)
            if (grid.getComponent(i) instanceof JLabel && label.equals(((JLabel)grid.getComponent(i)).getText()))
                return (JComponent)grid.getComponent(i + k);
        throw new AssertionError("no " + label);
    }

    private static String text(JComponent c) {
        // Any component that is not a label is taken as a text field.
        return c instanceof JLabel ? ((JLabel)c).getText() : ((JTextField)c).getText();
    }

    private static <T extends Component> T najdi(Container c, Class<T> type, String text) {
        for (Component x : c.getComponents()) {
            // A text is given only when looking for buttons, so the cast to AbstractButton holds
            // in this file's calls.
            if (type.isInstance(x) && (text == null || text.equals(((AbstractButton)x).getText())))
                return type.cast(x);
            // Searches depth first into nested containers; the first match wins.
            T inner = x instanceof Container ? najdi((Container)x, type, text) : null;
            if (inner != null)
                return inner;
        }
        return null;
    }
}
