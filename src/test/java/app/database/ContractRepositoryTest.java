/*
 * Creates a contract through ContractRepository and sets it as the estimate default, with another
 * key as the invoice default. It then deletes the contract with those defaults and reads each node
 * back. read attaches a single-value listener, idles the main looper so the callback runs, and
 * returns the stored value, which is null for an absent node. The test idles the looper after each
 * group of repository calls so they apply before reading.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.database2.DatabasePaths;
import app.listeners.KeyedValue;
import com.allator.probuild.app.data.contracts.ContractDefaults;
import com.allator.probuild.app.model.users.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A contract created and then deleted through ContractRepository over the Realtime Database
 * stand-in: the delete removes only the active marker and the estimate default that named it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractRepositoryTest {

    /**
     * The one-element array is a holder the anonymous listener can write into, since a captured
     * local cannot be reassigned.
     */
    private static Object read(String path) {
        final Object[] stored = new Object[1];
        FirebaseDatabase.getInstance().getReference(path)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        stored[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        return stored[0];
    }

    @Test
    public void deleteKeepsTheBodyAndClearsTheDefaultThatNamedIt() {
        User user = new User();
        user.setTeamKey("teamC");
        user.setUserKey("userC");
        ContractRepository repository = new ContractRepository(DatabasePaths.forDocuments(user));

        KeyedValue created = repository.createContract("Terms", "Pay within 30 days.");
        String key = created.getKey();
        // Only the estimate default names the new contract. The invoice default names another key,
        // and the asserts expect the delete to leave that one alone.
        repository.setEstimateDefault(key);
        repository.setInvoiceDefault("otherContract");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, read("teams/teamC/activeContracts/" + key));

        // deleteContract is handed the current defaults rather than reading them, so this object
        // mirrors what was stored above.
        ContractDefaults defaults = new ContractDefaults();
        defaults.setEstimate(key);
        defaults.setInvoice("otherContract");
        repository.deleteContract(key, defaults);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(read("teams/teamC/activeContracts/" + key));
        // The body under contracts stays, so only activeContracts loses the key.
        Map<?, ?> body = (Map<?, ?>) read("teams/teamC/contracts/" + key);
        assertEquals("Terms", body.get("name"));
        assertEquals("Pay within 30 days.", body.get("text"));
        assertNull(read("teams/teamC/defaultContracts/estimate"));
        assertEquals("otherContract", read("teams/teamC/defaultContracts/invoice"));
    }
}
