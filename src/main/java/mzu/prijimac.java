/*
 * Polling thread that, while the volatile go flag stays true, receives from a Nep link, passes
 * each decoded variable to comobj and then tells comobj how the read cycle ended.
 */
package mzu;

import cz.ngsnet.Nep;
import cz.ngsnet.Otlv;

final class prijimac extends Thread
{
    private comobj com;
    private Nep nep;
    private Otlv prom;    
    public volatile boolean go;
    
    public prijimac(comobj c, Nep n)
    {
        com=c;
        nep=n;
        go=true;
    }

    @Override
    public void run()
    {
        while (go)
        {
            if (nep.receive()>0) {
                prom=nep.getVariable();
                while (prom!=null)
                {
                    com.recvData(prom);                    
                    prom=nep.getVariable();
                }

                // Success is reported only when readnext returns 0, and any failed receive reports
                // failure.
                if (com.readnext(false)==0)
                   {com.readEnd(true);}
            } else
            {      
                com.readEnd(false);
            }
        }
    }    
}
