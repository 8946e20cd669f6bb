// Backend stand-in, Shop: endpoints to come.
package backend;

public final class Shop implements Backend.Area {

    @Override
    public void register(Backend b) {
    }
}
