package com.renvovel.graceconsultant.player.http;

/**
 * Represents a handle which can be used to cancel an operation.
 */
public interface Cancellable {

    /**
     * Cancels the related operation.
     */
    void cancel();

    /**
     * A dummy cancellable object that does nothing on cancel.
     */
    Cancellable Empty = new Cancellable() {
        // This does nothing, so callers can always call cancel without a null check.
        @Override
        public void cancel() {}
    };

}
