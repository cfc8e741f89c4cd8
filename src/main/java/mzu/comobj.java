/*
 * Binds widgets to numbered entries (uniobj) that belong to tables, tracks which entries the user
 * has edited, and reads or writes them over a Nep link one entry at a time. readfor or save sets
 * status and starts at the list head, readnext builds and sends each following request and
 * advances next, and readEnd reports the outcome and returns to idle. recvData writes incoming
 * values into the matching entry while currchange is set, so widget events fired during that
 * update are not counted as edits. A daemon prijimac thread is created with this object and the
 * current Nep.
 */
package mzu;

import cz.ngsnet.Nep;
import cz.ngsnet.Otlv;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class comobj {
    private Okno okno;
    private Nep nep;
    private ArrayList<uniobj> list;
    private prijimac vlakno;
    /**
     * Index of the next entry readnext handles; -1 means no transfer is in progress.
     */
    private int next;
    /**
     * Table whose entries the current read requests.
     */
    private int rtab;
    /**
     * Entry being filled by recvData; events from its widgets are ignored.
     */
    private uniobj currchange;
    public ChangeListener spinner;
    public KeyAdapter text;
    public ItemListener combo;
    private int status; // 0-nic; 1-cteni; 2-zapis

    /**
     * Constructor for objects of class comobj
     */
    public comobj(Nep nep, Okno okno) {
        this.nep = nep;
        this.okno = okno;
        next = -1;
        currchange = null;
        status = 0;
        list = new ArrayList<uniobj>(0);
        spinner = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                StateChanged((JComponent)e.getSource());
            }
        };
        text = new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                StateChanged((JComponent)e.getSource());
            }
        };
        combo = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                StateChanged((JComponent)e.getSource());
            }
        };
        // The receiver thread exists only when a Nep is given; as a daemon it does not keep the
        // JVM running.
        if (this.nep != null) {
            vlakno=new prijimac(this,this.nep);
            vlakno.setDaemon(true);
            vlakno.start();
        } else
            vlakno = null;
    }

    /**
     * On the first edit of an entry, marks it changed, bolds its widget font and enables saving. A
     * null source, a widget belonging to currchange, or an entry that is already changed causes
     * nothing.
     */
    private void StateChanged(JComponent c) {
        uniobj item;
        Font font;
        boolean b;

        b = true;     
        if (c == null)
            b = false;
        else if (currchange != null) {
            if (currchange.comp == c)
                b = false;
            else if (currchange.comp2 == c)
                b = false;
        }
        if (b) {
            item = getObj(c);
            if (item != null && !item.changed) {
                item.changed = true;
                font = c.getFont();
                if (!font.isBold()) {
                    c.setFont(font.deriveFont(Font.BOLD));
                    c.repaint();
                }
                okno.enaSave(true);
            }
        }
    }
    
    public int getNumOfChange() {
        uniobj item;
        int num = 0;
            
        for (int i=0; i < list.size(); i++) {
            item = list.get(i);
            if (item.changed)
                num++;
        }
        return num;    
    }

    public uniobj getObj(JComponent comp) {
        uniobj io, io2;
        
        io2 = null;
        for (int i = 0; i < list.size(); i++) {
            io = list.get(i);
            if (io.comp == comp || io.comp2 == comp) {
                io2 = io;
                break;
            }
        }
        return io2;
    }
    
    /**
     * Clears the old receiver's go flag and drops it, then starts a receiver for the new Nep; null
     * leaves no receiver.
     */
    public void setNep(Nep nep) {
        if (this.vlakno != null) {
            this.vlakno.go = false;
            this.vlakno = null;
        }
        this.nep = nep;
        if (this.nep != null) {
            this.vlakno = new prijimac(this,this.nep);
            this.vlakno.setDaemon(true);
            this.vlakno.start();
        }
    }
    
    /**
     * An error is reported only when stat is false and the list was not yet finished (next not
     * -1). next is reset even when idle.
     */
    public void readEnd(boolean stat) {
        if (status != 0) {
            if (!stat && next != -1) {
                if (status == 1)
                    okno.setStatus("Chyba při čtení dat",false);
                else
                    okno.setStatus("Chyba při zápisu dat",false);
            } else {
                if (status == 1)
                    okno.setStatus("Čtení dat OK",false);
                else
                    okno.setStatus("Zápis dat OK",false);
            }
            status = 0;
        }
        next = -1;
	}

    /**
     * Works on copies of next and rtab; the position is stored back only for non-forced calls.
     * Example: tabs [0,1,1], rtab 1, next 0: the first call skips entry 0, sends entry 1 and
     * leaves next at 2. The second call sends entry 2. The third runs past the end, sets next to
     * -1 and returns 0.
     */
    public int readnext(boolean force) {
        uniobj item;
        byte [] b;
        int c = 0;
        int n_next = next;
        int n_rtab = rtab;

        if (force) { // cte vse
            n_next = 0;
            n_rtab = 0;
            // A forced call returns 0 while a transfer is active.
            if (next != -1)
                return 0;
        }
        if (n_next != -1 && nep != null) {
            // Each call sends at most one entry: a read raises c to 1, and a write sets it to 6.
            while (c < 1) {
                if (n_next >= list.size()) {
                    n_next = -1;
                    break;
                }
                item = list.get(n_next++);
                if (status == 1 || force) {
                    if (item.tab == n_rtab) {
                        // The header goes only before the first id of a message.
                        if (c==0) {
                            nep.clear();
                            nep.putUnsigned(63,1);
                        }
                        if (item.index == 0)
                            nep.putNull(item.Oid);
                        else
                            nep.putNull(item.Oid,item.index);
                        c++;
                    }
                } else if (status == 2) {
                    if (item.changed) {
                        item.save(nep);
                        c = 6;
                    }
                }
            }
        }
        if (c > 0 && (status == 1 || force))
            nep.send();
        // When a write finds no more changed entries, it sends a closing request carrying a
        // one-byte value.
        if (status == 2 && c == 0) { // je konec, zapis
            b = new byte[1];
            b[0] = 1;
            nep.clear();
            nep.putUnsigned(63,3);
            nep.putOctets(66,b);
            nep.send();
        }
        if (!force)
            next = n_next;
        return c;
    }
    
    /**
     * Does nothing while a transfer runs or without a Nep. If no entry of table tab exists, the
     * first readnext returns 0 and the state drops straight back to idle.
     */
    public void readfor(int tab) {
        if (status != 0 || nep == null)
            return;
        status = 1;
        rtab = tab;
        next = 0;
        if (readnext(false) > 0)
            okno.setStatus("Probíhá čtení dat z MZU",true);
        else {
            status = 0;
            okno.setStatus("Není co číst",false);
        }
    }
    
    /**
     * Requires at least one changed entry; otherwise it returns without touching the status line.
     */
    public void save() {
        if (status != 0 || nep == null || getNumOfChange() <= 0)
            return;
        status = 2;
        next = 0;
        if (readnext(false) > 0)
            okno.setStatus("Probíhá zápis dat do MZU",true);
        else {
            status = 0;
            okno.setStatus("Není co zapisovat",false);
        }
    }
    
    public void recvData(Otlv data) {
        uniobj item;
        boolean force;
        
        force = false;
        // While okno.dt is positive, a reply with id 1054 is redirected to id 1443 at index dt. dt
        // is then consumed and the value applied with force, which enables saving.
        if (okno.dt > 0 && data.oid == 1054) {
            data.oid = 1443;
            data.index = okno.dt;
            okno.dt = 0;
            force = true;
        }
        for (int i = 0; i < list.size(); i++) {
            item = list.get(i);
            // Entries with index 0 match on id alone, others on id and index; only the first match
            // receives the value.
            if (item.index==0) {
                if (item.Oid == data.oid) {
                    currchange = item;
                    item.putValue(data,force);
                    // Id 1014 also sets the window mode from the decoded integer.
                    if (item.Oid == 1014 ) {
                        okno.setMode(data.decodeInteger());
                    }
                    break;
                }    
            } else {
                if (item.Oid == data.oid && item.index == data.index) {
                    currchange = item;
                    item.putValue(data,force);
                    break;
                }
            }    
        }
        if (force)
            okno.enaSave(true);
        // Clearing currchange lets later widget events count as user edits again.
        currchange = null;
    }
    
    /**
     * With force true no listener is attached, so user edits of that widget never mark the entry
     * changed.
     */
    public uniobj addObject(int oid, JComponent comp, int tab, boolean force,int type) {
        uniobj item;
        item = new uniobj(oid,comp,force,type);
        item.tab = tab;
        list.add(item);
        if (!force)
            addListener(comp);
        return item;
    }

    /**
     * Stores index too, so requests and incoming values use id plus index.
     */
    public uniobj addObject(int oid, JComponent comp, int tab, boolean force,int type, int index) {
        uniobj item;
        item = new uniobj(oid,comp,force,type);
        item.tab = tab;
        item.index = index;
        list.add(item);
        if (!force)
            addListener(comp);
        return item;
    }
    
    public void addListener(JComponent comp) {
        // Only spinners, text fields, combo boxes and check boxes get a listener; text fields
        // react to typed keys. comp2 is not registered here.
        if (comp instanceof JSpinner)
            ((JSpinner)comp).addChangeListener(spinner);
        else if (comp instanceof JTextField)
            ((JTextField)comp).addKeyListener(text);
        else if (comp instanceof JComboBox)
            ((JComboBox)comp).addItemListener(combo);
        else if (comp instanceof JCheckBox)
            ((JCheckBox)comp).addItemListener(combo);
    }
}
