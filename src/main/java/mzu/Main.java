/*
 * Starts the Swing application on the event thread, switches to the installed look and feel named
 * "Windows" when one exists, loads the icon list and opens the main window, passing itself so the
 * window can look icons up by name.
 */
package mzu;

import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class Main {
    private ArrayList<ImageIcon> icons;

    public Main() {
        UIManager.LookAndFeelInfo[] looks = UIManager.getInstalledLookAndFeels();
        for (int i = 0; i < looks.length; i++) {  // prochazim LookAndFeel
            try {
               if (looks[i].getName().equals("Windows"))
                  UIManager.setLookAndFeel(looks[i].getClassName());
            } catch (Exception e) { }
        }
        icons = ubmsIcon.createIcons();
        new Okno(this);
    }

    /**
     * Searches the list in order and compares name with each icon's toString(); the first match
     * wins. An unknown name is logged and gives null.
     */
    public ImageIcon findIcon(String name) {
        ImageIcon im, im1;
  
        im1 = null;
        for (int i = 0; i < icons.size(); i++) {
            im = icons.get(i);
            if (im != null && name.equals(im.toString())) {
                im1 = im;
                break;
            }
        }
        if (im1 == null)
            System.out.println("No icon "+name);    
        return im1;    
    }

    public static void main (String [] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new Main();
            }
        });
    }
}
