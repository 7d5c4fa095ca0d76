/*
 * Adapts a ResponseCallback to a SuccessCallback and discards the response body: any response
 * calls onSuccess, and any failure is forwarded unchanged.
 */
package app.survey2;

public final class VoidCallbackAdapter implements ResponseCallback {

    public final SuccessCallback delegate;

    public VoidCallbackAdapter(SuccessCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onResponse(String response) {
        delegate.onSuccess();
    }

    @Override
    public void onFailure(Exception e) {
        delegate.onFailure(e);
    }
}
