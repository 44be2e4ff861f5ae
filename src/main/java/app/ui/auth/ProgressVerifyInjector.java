package app.ui.auth;

public interface ProgressVerifyInjector {

    void inject(ProgressVerifyFragment fragment);
}
