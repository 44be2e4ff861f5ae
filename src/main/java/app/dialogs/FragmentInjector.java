/*
 * Contract that the generated component is cast to, so HiltInjectedFragment can inject a
 * FileSaveDialog.
 */
package app.dialogs;

public interface FragmentInjector {
    void inject(FileSaveDialog dialog);

}
