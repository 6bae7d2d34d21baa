package software.solrivo.beta2.API.CallBack;

/**
 * Success-only callback; the long passed as statues is its result.
 */
public interface SCallBack {
    void onSuccess(long statues);
}
