/*
 * Turns a raw integer reading into a voltage by linear interpolation over one of two fixed
 * calibration tables, whose points ascend.
 */
package mzu;

final class intToVolt
{
    private static int[] iac;
    private static double[] vac;
    private static int[] ibat;
    private static double[] vbat;

    static {
        iac = new int[] { 12, 17, 33, 39, 48, 59, 65, 82, 99, 116, 131, 149, 165, 180 };
        vac = new double[] { 0.0, 10.0, 11.0, 11.5, 12.0, 12.5, 13.0, 14.0, 15.0, 16.0, 17.0, 18.0, 19.0, 20.0 };
        ibat = new int[] { 40, 52, 60, 61, 70, 84, 97, 110, 128, 140, 160, 163, 168, 173, 175, 180 };
        vbat = new double[] { 0.0, 10.5, 10.7, 10.8, 10.9, 11.3, 11.5, 11.8, 12.2, 12.5, 12.9, 13.0, 13.1, 13.2, 13.3, 13.4 };
    }

    
    /**
     * An i of 0 picks the battery tables and anything else the AC ones; the search stops at the
     * first point not below value. For example, AC value 50 lands on the segment 48..59, so
     * k=0.5/11 and the result is about 12.09.
     */
    static double comp(int value, int i) {
        int[] ik;
        double[] vk;
        if (i==0)
        {
            ik=ibat;
            vk=vbat;            
        } else
        {
            ik=iac;
            vk=vac;
        }
        
        
        i=0;
        while((i<ik.length)&&(ik[i]<value))
            i++;
        
        // Past the last point, the result is extrapolated along the final segment.
        if (i==ik.length)
            i--;
        
        double rez=0;
        // At or below the first point, the result stays 0.
        if (i>0)
        {
            double k;
            double d=ik[i]-ik[i-1];
            if (d>0)
                k=(vk[i]-vk[i-1])/d;
            else
                k=99999999;
            double q=vk[i]-k*ik[i];            
            rez=k*value+q;
        }
        return rez;
    } 	
}
