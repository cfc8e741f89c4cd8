/*
 * Modal dialog that lets the user choose between a LAN connection given by an IP address and a COM
 * connection given by a serial port name. The constructor fills the port list, preselects the
 * caller's current choice and shows the dialog, which blocks until it is disposed. The caller then
 * reads the public typ and arg fields: the Nastav button overwrites them, while the Zavři button
 * or closing the window leaves them as passed in.
 */
package mzu;

import cz.ngsnet.NepSerial;

public class setup extends javax.swing.JDialog {
    /**
     * Connection kind, 1 for LAN and 2 for COM; it comes from the constructor argument and is
     * replaced only when Nastav is pressed.
     */
    public int typ;
    /**
     * Holds the IP text for typ 1 or the port name for typ 2; it becomes the empty string when COM
     * is chosen with no port listed.
     */
    public String arg;

    /** Creates new form setup */
    public setup(Okno parent, int typ, String arg)
    {
        // The true flag makes the dialog modal, so the setVisible call at the end of this
        // constructor does not return until the dialog is disposed.
        super(parent,null,true);
        initComponents();
        this.typ=typ;
        this.arg=arg;
        setLocationRelativeTo(parent);
        // The combo box must be filled before setSelectedItem below, otherwise there is nothing to
        // select.
        readPorts();
        // A null arg leaves the default LAN choice with an empty field. For typ 2, selecting the
        // second radio button deselects the first through the button group, and the first button's
        // item listener then enables the port box and disables the IP field.
        if ((typ==1)&&(arg!=null))
            ip.setText(arg);
        else if ((typ==2)&&(arg!=null)) {
            // A name that is not in the list leaves the selection as it was, since the combo box
            // is not editable.
            port.setSelectedItem(arg);        
            jRadioButton2.setSelected(true);
        }
            
        
        
        // Blocks here while the modal dialog is open; typ and arg hold the result once it returns.
        setVisible(true);
    }
    
    /**
     * Replaces the combo box contents with the names in NepSerial.portList, clearing first so a
     * repeated call does not duplicate entries.
     */
    private void readPorts()
    {
        NepSerial ns=new NepSerial();
        port.removeAllItems();
        for (int i=0;i<ns.portList.length;i++)
            port.addItem(ns.portList[i]);
    }
    
// <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        buttonGroup1 = new javax.swing.ButtonGroup();
        jPanel1 = new javax.swing.JPanel();
        jRadioButton1 = new javax.swing.JRadioButton();
        jRadioButton2 = new javax.swing.JRadioButton();
        ip = new javax.swing.JFormattedTextField();
        port = new javax.swing.JComboBox();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JSeparator();
        jPanel2 = new javax.swing.JPanel();
        jButton1 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();

        // Closing the window disposes the dialog without touching typ or arg, the same as Zavři.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Komunikace");
        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        buttonGroup1.add(jRadioButton1);
        // LAN is the default, which is why port starts disabled below while ip stays enabled.
        jRadioButton1.setSelected(true);
        jRadioButton1.setText("LAN");
        jRadioButton1.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButton1.setMargin(new java.awt.Insets(0, 0, 0, 0));
        // Only this button has a listener: in a button group, picking either button changes this
        // one's state, so one handler covers both switches.
        jRadioButton1.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jRadioButton1ItemStateChanged(evt);
            }
        });

        buttonGroup1.add(jRadioButton2);
        jRadioButton2.setText("COM");
        jRadioButton2.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButton2.setMargin(new java.awt.Insets(0, 0, 0, 0));
        port.setEnabled(false);

        jLabel1.setText("IP adresa :");

        jLabel2.setText("Port :");

        // The radio buttons and the separator sit at the left edge, while the labels and the two
        // inputs are indented by a fixed 57-pixel gap and share columns so they line up.
        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jRadioButton1))
                    .add(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jRadioButton2))
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(57, 57, 57)
                        .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(jLabel1)
                            .add(jLabel2))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(port, 0, 128, Short.MAX_VALUE)
                            .add(ip, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 128, Short.MAX_VALUE)))
                    .add(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jSeparator1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 248, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Vertically, the LAN row sits above the separator and the COM row below it, with each
        // input on the baseline of its label.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jRadioButton1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(ip, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(8, 8, 8)
                .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jRadioButton2)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(port, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        // One row with any number of columns, so the two buttons get equal widths with a 2-pixel
        // gap.
        jPanel2.setLayout(new java.awt.GridLayout(1, 0, 2, 2));

        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        // Alt+N triggers Nastav from the keyboard.
        jButton1.setMnemonic('N');
        jButton1.setText("Nastav");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jPanel2.add(jButton1);

        jButton2.setMnemonic('Z');
        jButton2.setText("Zav\u0159i");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jPanel2.add(jButton2);

        // The content pane stacks the options panel, which takes any extra height, over the button
        // panel, which is aligned to the right at its preferred size.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // Sizes the dialog to its preferred layout; this runs before setLocationRelativeTo in the
        // constructor, so centring uses the final size.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButton1ActionPerformed
    {//GEN-HEADEREND:event_jButton1ActionPerformed
        // Reads whichever connection kind is selected at the moment of pressing, regardless of
        // what typ held before.
        if (jRadioButton1.isSelected())
        {
            typ=1;
            arg=ip.getText();
        } else
        {
            typ=2;
            // getSelectedItem is null when no serial ports were listed, and that case is stored as
            // an empty string.
            Object sel=port.getSelectedItem();
            if (sel!=null)
                arg=sel.toString();
            else
                arg="";
        }
        // Disposing ends the modal loop, so the constructor's setVisible call returns and the
        // caller sees the new values.
        dispose();
    }//GEN-LAST:event_jButton1ActionPerformed

    private void jRadioButton1ItemStateChanged(java.awt.event.ItemEvent evt)//GEN-FIRST:event_jRadioButton1ItemStateChanged
    {//GEN-HEADEREND:event_jRadioButton1ItemStateChanged
        // Called on both select and deselect events, so it reads the current button state rather
        // than the event.
        if (jRadioButton1.isSelected())
        {
            ip.setEnabled(true);
            port.setEnabled(false);
        } else
        {
            ip.setEnabled(false);
            port.setEnabled(true);
        }
    }//GEN-LAST:event_jRadioButton1ItemStateChanged

    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButton2ActionPerformed
    {//GEN-HEADEREND:event_jButton2ActionPerformed
        // Leaves typ and arg unchanged, so the caller gets back the values it passed in.
        dispose();
    }//GEN-LAST:event_jButton2ActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JRadioButton jRadioButton1;
    private javax.swing.JRadioButton jRadioButton2;
    private javax.swing.JSeparator jSeparator1;
    /**
     * Holds the IP text read by Nastav; it is enabled only while LAN is selected.
     */
    private javax.swing.JFormattedTextField ip;
    /**
     * Raw JComboBox filled with port names by readPorts; the chosen item is read back through
     * toString.
     */
    private javax.swing.JComboBox port;
    // End of variables declaration//GEN-END:variables

}
