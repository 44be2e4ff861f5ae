package clientinjectors;

import com.allator.probuild.app.clients.ui.ClientEditFragment;

/**
 * What the component does for BaseClientEditFragment of ClientEditFragment: fills its injected fields once, on attach.
 */
public interface ClientEditFragmentComponent {
    void inject(ClientEditFragment instance);
}
