package mzu;

final class configure {
  /**
   * Blank placeholder for the icon named "configure": a fully transparent 24x18 PNG, since the
   * art is missing. ubmsIcon hands the whole array to ImageIcon, which decodes it.
   */
  public static final byte[] icon =  { -119,80,78,71,13,10,26,10,0,
  0,0,13,73,72,68,82,0,0,0,24,0,0,0,18,8,6,0,0,0,65,-20,30,-98,
  0,0,0,22,73,68,65,84,120,94,99,96,24,5,-93,96,20,-116,-126,81,48,
  10,-122,3,0,0,6,-46,0,1,-9,107,62,52,0,0,0,0,73,69,78,68,-82,66,
  96,-126 };

}
