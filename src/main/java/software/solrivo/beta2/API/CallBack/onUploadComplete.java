/*
 * Single-method callback signalling that an upload has finished, carrying no data.
 */
package software.solrivo.beta2.API.CallBack;

public interface onUploadComplete {
    void onComplete();
}
