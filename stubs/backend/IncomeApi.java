// Stand-in backend (see Backend.java): income, trading records and withdrawals.
package backend;

final class IncomeApi {

    void register(Backend backend) {
    }
}
