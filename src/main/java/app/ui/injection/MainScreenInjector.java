package app.ui.injection;

/**
 * Adds one no-argument show call per main section to BundleInjector.
 */
public interface MainScreenInjector extends BundleInjector {
    void showHome();
    void showProjects();
    void showClients();
    void showSettings();
    void showSearch();
    void showReports();
    void showProfile();
    void showLogs();
}
