/*
 * Listener that ignores every visibility change; SystemUiHelper's default.
 */
package nds.boca.util;

class NoOpVisibilityListener implements VisibilityListener {
    @Override
    public void onVisibilityChanged(boolean visible) {}
}
