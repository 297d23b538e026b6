/*
 * Record of a named point with an integer id, latitude, longitude and altitude, all filled by its
 * constructor.
 */
package lannebex.mercurio.profilistrum;

public class Waypoint {
    int id;
    String name;
    double latitude;
    double longitude;
    double altitude;

    public Waypoint(int _id, String _name, double _latitude, double _longitude, double _altitude) {
        this.id = _id;
        this.name = _name;
        this.latitude = _latitude;
        this.longitude = _longitude;
        this.altitude = _altitude;
    }
}
