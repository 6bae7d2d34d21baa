/*
 * Listener with two callbacks, one for when fast scrolling starts and one for when it stops, each
 * given the Pix scroller involved.
 */
package software.solrivo.beta2.Cpanel.fxn.utility.ui;

import software.solrivo.beta2.Cpanel.fxn.pix.Pix;

public interface FastScrollStateChangeListener {
    void onFastScrollStart(Pix pixFastScroller);

    void onFastScrollStop(Pix pixFastScroller);
}
