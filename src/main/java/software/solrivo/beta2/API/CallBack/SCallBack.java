package software.solrivo.beta2.API.CallBack;

/**
 * The long passed as statues is its result; onFailure carries only a message string, as in CallBack.
 */
public interface SCallBack {
    void onSuccess(long statues);
    void onFailure(String errorMsg);
}
