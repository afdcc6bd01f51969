package listener;

/**
 * The admin's decision on the provider, pushed as eber.provider.PROVIDER_APPROVED (the provider
 * goes online) and eber.provider.PROVIDER_DECLINE (the provider goes offline).
 */
public interface ProviderEventListener {

    void onOnline();

    void onOffline();
}
