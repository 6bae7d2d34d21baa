/*
 * Callback that receives upload progress as an integer percentage.
 */
package software.solrivo.beta2.API.CallBack;

public interface UploadProgress {
    void onProgress(int percent);
}
