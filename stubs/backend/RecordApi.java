// Stand-in backend (see Backend.java): consultation records, reports and warnings.
package backend;

final class RecordApi {

    void register(Backend backend) {
    }
}
