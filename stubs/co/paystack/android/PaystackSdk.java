// Stand-in for the Paystack SDK: declines every charge unless a test called approveNextCharge() first.
// Approved references are kept so the server stand-in can verify them with isApproved.
package co.paystack.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import co.paystack.android.model.Charge;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Charges are decided locally and never sent over the network: each chargeCard uses up the
 * approveNextCharge flag, and beforeValidate is never called, unlike the Paystack SDK.
 */
public class PaystackSdk {
    private static final Set<String> approved = Collections.synchronizedSet(new HashSet<String>());
    private static boolean approveNext;
    private static int count;

    public static void initialize(Context context) {
    }

    public static void approveNextCharge() {
        approveNext = true;
    }

    public static boolean isApproved(String reference) {
        return approved.contains(reference);
    }

    public static void chargeCard(Activity activity, Charge charge, final Paystack.TransactionCallback callback) {
        final Transaction transaction = new Transaction("ref-" + ++count);
        final boolean ok = approveNext;
        approveNext = false;
        if (ok) {
            approved.add(transaction.getReference());
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) {
                callback.onSuccess(transaction);
            } else {
                callback.onError(new Exception("Card declined"), transaction);
            }
        });
    }
}
