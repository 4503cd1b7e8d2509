// Stand-in backend (see Backend.java): the home screen, status, the online heartbeat, orders and calls.
package backend;

final class HomeApi {

    void register(Backend backend) {
    }
}
