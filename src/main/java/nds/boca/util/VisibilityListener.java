package nds.boca.util;

/**
 * Callers pass true when the system UI is shown and false when it is hidden.
 */
public interface VisibilityListener
{
	/**
	 * Implement this method to specify the user's desired behavior when the
	 * visibility is changed
	 */
	public void onVisibilityChanged(boolean visible);
}
