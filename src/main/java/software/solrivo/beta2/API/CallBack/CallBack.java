/*
 * Callback contract reporting success with no data, or failure with an error message.
 */
package software.solrivo.beta2.API.CallBack;

public interface CallBack {
    void onSuccess();
    void onFailure(String errorMsg);
}
