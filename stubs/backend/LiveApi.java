// Stand-in backend (see Backend.java): live shows.
package backend;

final class LiveApi {

    void register(Backend backend) {
    }
}
