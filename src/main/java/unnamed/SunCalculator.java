/*
 * Computes sunrise and sunset for a timestamp and location with a compact solar-position model,
 * keeping results in fields of a lazily created shared instance. calculateSunTimes counts
 * fractional days from the reference epoch, derives mean anomaly, ecliptic longitude and
 * declination, then solar transit and the hour angle at which the sun reaches altitude i. riseTime
 * and setTime end as epoch milliseconds, or -1 when there is no crossing.
 */
package unnamed;

public class SunCalculator {
    
    public static SunCalculator instance;
    
    public long riseTime;
    public long setTime;
    /**
     * 0 when the timestamp lies between rise and set or the sun never sets, 1 otherwise.
     */
    public int state;
    
    public static SunCalculator getInstance() {
        if (instance == null) {
            instance = new SunCalculator();
        }
 
        return instance;
    }
    
    public void calculateSunTimes(long timestamp, double latitude, double longitude) {
        final float ms = 86400000; //ms in day
        
        // 2000-01-01 12:00 UTC
        final long milS = 946728000000L;
    
        // Fractional days from the epoch: a timestamp one day after milS gives d = 1.0.
        float d = (timestamp - milS)/ms;
 
        //Calculation of the sun's position
        
        //Mean anomaly
        float M = 0.01720197F * d + 6.24006F;
 
        //Equation of the center
        double v = Math.sin(M) * 0.03341960161924362;
        // ecliptic longitude
        double Lon = v + M + Math.sin(2.0F * M) * 0.00034906598739326 + Math.sin(M * 3.0F) * 5.236000106378924e-06
                + 1.796593063 + Math.PI;
        
        double lw = -longitude / 360.0;
        double Jn = Math.round(d - 0.0009F - lw) + 0.0009F;
 
        //solar transit
        double Jtr = Jn + lw + Math.sin(M) * 0.0053 + Math.sin(2.0 * Lon) * -0.0069;
        double i = -0.10471975803375244; // sun altitude of -6 degrees
        double latitudeRad = 0.01745329238474369 * latitude;
        double delta = Math.asin(Math.sin(Lon) * Math.sin(0.4092797040939331)); //solar declination
 
        double Jsr = Math.sin(i) - Math.sin(latitudeRad) * Math.sin(delta);
        
        double Rj = Math.cos(latitudeRad) * Math.cos(delta);
        // Cosine of the hour angle; outside (-1, 1) there is no crossing that day.
        double RjAll = Jsr / Rj;

        //arccos may be beyond [-1;1] interval
        if (RjAll >= 1.0) {
             //polar night
                state = 1;
                riseTime = -1;
                setTime = -1;
                return;
            } else if (RjAll <= -1.0) {
             //sun doesn't set
                state = 0;
                riseTime = -1;
                setTime = -1;
                return;
        } else {
             //timestamp of a sunset day
             double h = (float)( Math.acos(RjAll)/ (2*Math.PI));
             long Jset = Math.round((Jtr + h) * ms) + milS;
             
             long Jrise = Math.round((Jtr - h) * ms) + milS;
             this.riseTime = Jrise;
             this.setTime = Jset;
             // state is 0 only while the timestamp lies strictly between the computed rise and
             // set.
             if (Jrise < timestamp && Jset > timestamp) {
                 state = 0;
             } else {
                 state = 1;
             }
        } 
        
    }
    
}
