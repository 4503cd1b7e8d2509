// Stand-in backend (see Backend.java): chat with clients.
package backend;

final class ChatApi {

    void register(Backend backend) {
    }
}
