// Stand-in backend (see Backend.java): notices, refund appeals and evaluations.
package backend;

final class NoticeApi {

    void register(Backend backend) {
    }
}
