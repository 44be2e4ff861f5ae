/*
 * Builds TeamSummary objects from TeamInfo whose name, e-mail and city were encrypted with a newly
 * generated AES key. It then checks the decrypted view, the still-encrypted stored copy and the
 * sort order. stored leaves a null name null and keeps the payroll timesheet key unencrypted.
 * Sorting puts the summary with no name first, then t1 before t2 by decrypted name.
 */
package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.allator.probuild.app.data.team.TeamInfo;
import com.allator.probuild.app.util.SecretCrypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.crypto2.StringEncryptor;

/**
 * A team's stored info is encrypted; the team list shows it decrypted and ordered by name.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamSummaryTest {

    private static TeamInfo stored(StringEncryptor encryptor, String name, String city) throws Exception {
        TeamInfo info = new TeamInfo();
        info.setName(name != null ? encryptor.encrypt(name) : null);
        info.setEmail(encryptor.encrypt("office@example.com"));
        info.getAddress().setCity(encryptor.encrypt(city));
        info.getPayroll().setTimesheetDocumentDefinitionKey("timesheet");
        return info;
    }

    @Test
    public void storedTeamInfoIsShownDecryptedAndSortedByName() throws Exception {
        // A fresh key is generated each run, so the expected values never depend on a particular
        // ciphertext.
        StringEncryptor encryptor = new StringEncryptor(SecretCrypto.generateAesKey());
        TeamSummary beta = new TeamSummary(encryptor, "t2", stored(encryptor, "beta builders", "Toronto"));
        TeamSummary alpha = new TeamSummary(encryptor, "t1", stored(encryptor, "Alpha Roofing", "Ottawa"));
        TeamSummary nameless = new TeamSummary(encryptor, "t3", stored(encryptor, null, "Halifax"));

        assertEquals("beta builders", beta.getName());
        assertEquals("Toronto", beta.getDecryptedInfo().getAddress().getCity());
        // hasEmail is true because an encrypted e-mail was set.
        assertTrue(beta.hasEmail());
        // the payroll, stored in the clear, is read from the decrypted info (a new entry's timesheet definition)
        assertEquals("timesheet", beta.getDecryptedInfo().getPayroll().getTimesheetDocumentDefinitionKey());
        // the stored copy stays encrypted
        assertTrue(!"beta builders".equals(beta.getEncryptedInfo().getName()));

        List<TeamSummary> teams = new ArrayList<>();
        teams.add(beta);
        teams.add(alpha);
        teams.add(nameless);
        Collections.sort(teams);
        // The nameless summary, added last, comes first in the sorted list.
        assertNull(teams.get(0).getName());
        assertEquals("t1", teams.get(1).getKey());
        assertEquals("t2", teams.get(2).getKey());
    }
}
