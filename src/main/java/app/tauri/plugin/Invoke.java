/*
 * Carries a page call's reply function and the callback id that rejections are sent to.
 */
package app.tauri.plugin;

import functions.BinaryFunction;

/**
 * One call from the page; its replies go through sendResponse with the page's callback id.
 */
public final class Invoke {
    public final long error;
    public final BinaryFunction sendResponse;

    public Invoke(long error, BinaryFunction sendResponse) {
        this.error = error;
        this.sendResponse = sendResponse;
    }

    public void reject(String message) {
        // The message goes to sendResponse as a plain string, paired with the id held in error.
        sendResponse.invoke(error, message);
    }
}
