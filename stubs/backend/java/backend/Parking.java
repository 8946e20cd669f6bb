// Backend stand-in, Parking: endpoints to come.
package backend;

public final class Parking implements Backend.Area {

    @Override
    public void register(Backend b) {
    }
}
