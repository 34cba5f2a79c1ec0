/*
 * Callback that receives a success flag and an untyped result object.
 */
package unnamed;

public interface  OnResultListener {

    public void onResult(boolean isSuccess, Object result);
}
