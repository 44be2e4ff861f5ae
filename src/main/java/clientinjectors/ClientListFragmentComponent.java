package clientinjectors;

import com.allator.probuild.app.clients.ui.ClientListFragment;

/**
 * What the component does for BaseClientListFragment of ClientListFragment: fills its injected fields once, on attach.
 */
public interface ClientListFragmentComponent {
    void inject(ClientListFragment instance);
}
