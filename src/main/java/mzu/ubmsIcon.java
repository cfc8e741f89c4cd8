/*
 * Lazily builds one shared list of five labelled image icons and hands out that same list on every
 * call.
 */
package mzu;

import java.util.ArrayList;

import javax.swing.ImageIcon;

final class ubmsIcon
{
    private static final ArrayList<ImageIcon> icons = new ArrayList<ImageIcon>(
            0);

    public static ArrayList<ImageIcon> createIcons()
    {
        // The list is filled only while empty, so later calls skip the loads and return the same
        // list.
        if (icons.size() == 0)
        {
            icons.add(new ImageIcon(configure.icon, "configure"));
            icons.add(new ImageIcon(decrypted.icon, "decrypted"));
            icons.add(new ImageIcon(key.icon, "key"));
            icons.add(new ImageIcon(Logo.icon, "Logo"));
            icons.add(new ImageIcon(tool.icon, "tool"));
        }
        return icons;
    }
}
