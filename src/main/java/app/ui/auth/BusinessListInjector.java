package app.ui.auth;

public interface BusinessListInjector {

    void inject(BusinessListFragment fragment);
}
