/*
 * Stand-in for IabResult of the Google Play In-app Billing v3 helper (the sample "util" classes
 * the app shipped as net.galnoren.android.billing.helper), which is not in the repository. The
 * outcome of a billing operation: a response code (0 = success) and a message.
 */
package net.galnoren.android.billing.helper;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message + " (response: " + response + ")";
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
