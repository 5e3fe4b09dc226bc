// Stand-in for DSBridge's CompletionHandler (wendu.dsbridge, not served by Maven Central): how an
// asynchronous method added with DWebView.addJavascriptObject answers the page.
package wendu.dsbridge;

/**
 * Offers only complete(T); DSBridge also declares complete() and setProgressData.
 */
public interface CompletionHandler<T> {
    void complete(T retValue);
}
