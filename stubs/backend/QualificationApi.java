// Stand-in backend (see Backend.java): uploads and the qualification review.
package backend;

final class QualificationApi {

    void register(Backend backend) {
    }
}
