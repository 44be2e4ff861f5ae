package app.ui.injection;

/**
 * The paywall host's contract with its subscription screen: the screen reports that it is done
 * (its trial acknowledged) or closed (its subscription confirmed).
 */
public interface NavigationInjector {
    public void onPaywallFinished();

    public void onPaywallClosed();
}
