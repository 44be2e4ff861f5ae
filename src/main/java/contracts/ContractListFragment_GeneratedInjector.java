package contracts;

import com.allator.probuild.app.contracts.ui.ContractListFragment;

/**
 * What the component does for BaseInjectedContractsFragment: fills the fragment's injected fields once, on attach.
 */
public interface ContractListFragment_GeneratedInjector {
    void injectContractListFragment(ContractListFragment instance);
}
