/*
 * Declares a receiver contract of two epoch-end callbacks and an active flag with setter and
 * getter, plus a plain public-field holder for one epoch's position data.
 */
package lannebex.mercurio.basesupport;

public interface IJClientReceiver {
    public class EpochData {
        public int satelliteCount;
        public int status;
        public int flags;
        public double latitude;
        public double longitude;
        public double altitude;
        public double speed;
        public double heading;
        public long timestamp;
    }
    void epochEnd();
    void epochEndOnlyPos();
    void setActive(boolean bActive);
    boolean isActive();
}
