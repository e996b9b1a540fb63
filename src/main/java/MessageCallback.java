/**
 * Implemented by anything that takes delivery of a message as a FormItem.
 */
public interface MessageCallback {
	public void onMessage(FormItem msg);
}
