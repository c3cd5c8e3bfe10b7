/*
 * Declares one no-argument callback, fdismiss, for implementers to run.
 */
package com.zennevan.courier.inter;

public interface IDialogDismiss {
    public void fdismiss();
}
