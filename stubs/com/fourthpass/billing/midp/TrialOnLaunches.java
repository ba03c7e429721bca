/*
 * Stand-in for the fourthpass billing service's trial limited by launches, which no registry
 * serves. It answers unpaid: the game is never bought here, so every launch is counted in the
 * MIDlet suite's record store and the trial is over once the count passes the allowance.
 */
package com.fourthpass.billing.midp;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class TrialOnLaunches {

    private static final int ALLOWED_LAUNCHES = 5;
    private static boolean isCheckedExpiration = false;

    // Counts this launch and returns true once the trial is over, or when the count can't be kept.
    public static boolean expirationOnLaunches(MIDlet midlet) {
        try {
            RecordStore store = RecordStore.openRecordStore("TrialOnLaunches", true);
            byte[] launches = {0};
            if (store.getNumRecords() == 0) {
                store.addRecord(launches, 0, 1);
            }
            else {
                launches = store.getRecord(1);
            }
            // The count stops past the allowance, so it never wraps back into the trial.
            if (launches[0] <= ALLOWED_LAUNCHES) {
                launches[0]++;
                store.setRecord(1, launches, 0, 1);
            }
            store.closeRecordStore();
            return launches[0] > ALLOWED_LAUNCHES;
        }
        catch (Exception e) {
            return true;
        }
    }

    public static void setIsCheckedExpiration() {
        isCheckedExpiration = true;
    }
}
