/*
 * Wraps one team's stored TeamInfo, whose text fields are encrypted. On first read it decrypts
 * them into a second TeamInfo, which is cached until setEncryptedInfo replaces the source.
 * Instances order by decrypted name, ignoring case, with nameless teams first and ordered by key
 * among themselves. Decryption failures are logged and leave the affected fields null.
 */
package app.events;

import android.text.TextUtils;

import com.allator.probuild.app.data.team.Payroll;
import com.allator.probuild.app.data.team.TeamInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.crypto2.CryptoException;
import app.crypto2.StringEncryptor;

public class TeamSummary implements Comparable {
    private static final Logger LOG = LoggerFactory.getLogger(TeamSummary.class);
    private final StringEncryptor decryptor;
    private final String key;
    private TeamInfo encryptedInfo;
    private TeamInfo decryptedInfo;

    public TeamSummary(StringEncryptor decryptor, String key, TeamInfo info) {
        this.decryptor = decryptor;
        this.key = key;
        this.encryptedInfo = info;
    }

    /**
     * Null input returns null without calling the decryptor. A CryptoException also yields null,
     * so a field that fails to decrypt looks the same as a missing one.
     */
    private String decrypt(String value) {
        try {
            return value != null ? decryptor.decrypt(value) : null;
        } catch (CryptoException e) {
            LOG.error("Failed to decrypt data for " + key, e);
            return null;
        }
    }

    /**
     * The cached copy is rebuilt only after setEncryptedInfo clears it. Only the fields below are
     * copied; passwordRequired and the payroll are copied without decryption.
     */
    private void decryptIfNeeded() {
        if (encryptedInfo != null && decryptedInfo == null) {
            TeamInfo info = new TeamInfo();

            info.setIndustryKey(decrypt(encryptedInfo.getIndustryKey()));
            info.setName(decrypt(encryptedInfo.getName()));
            info.setEmail(decrypt(encryptedInfo.getEmail()));
            info.setPasswordRequired(encryptedInfo.isPasswordRequired());
            info.getAddress().setAddress(decrypt(encryptedInfo.getAddress().getAddress()));
            info.getAddress().setCity(decrypt(encryptedInfo.getAddress().getCity()));
            info.getAddress().setProvince(decrypt(encryptedInfo.getAddress().getProvince()));
            info.getAddress().setPostalCode(decrypt(encryptedInfo.getAddress().getPostalCode()));
            // The payroll is stored in the clear and carried over as it is.
            Payroll payroll = encryptedInfo.getPayroll();
            info.getPayroll().setPeriodType(payroll.getPeriodType());
            info.getPayroll().setPeriodFrequency(payroll.getPeriodFrequency());
            info.getPayroll().setMonthlyEndDay(payroll.getMonthlyEndDay());
            info.getPayroll().setTwiceAMonthEndDay1(payroll.getTwiceAMonthEndDay1());
            info.getPayroll().setTwiceAMonthEndDay2(payroll.getTwiceAMonthEndDay2());
            info.getPayroll().setLastPeriodClosedAt(payroll.getLastPeriodClosedAt());
            info.getPayroll().setTimesheetDocumentDefinitionKey(payroll.getTimesheetDocumentDefinitionKey());
            decryptedInfo = info;
        }
    }

    /**
     * Each side's name is decrypted on demand. For example, null against "Alpha" gives -1; "alpha"
     * against "Beta" is negative; and two null names fall back to key order, so "k1" comes before
     * "k2".
     */
    public int compareByName(TeamSummary other) {
        if (getName() == null && other.getName() == null) {
            return key.compareTo(other.getKey());
        } else if (getName() == null) {
            return -1;
        } else if (other.getName() == null) {
            return 1;
        }
        return getName().compareToIgnoreCase(other.getName());
    }

    @Override
    public int compareTo(Object o) {
        // Any argument that is not a TeamSummary throws ClassCastException.
        return compareByName((TeamSummary)o);
    }

    public TeamInfo getDecryptedInfo() {
        decryptIfNeeded();
        return decryptedInfo;
    }

    public TeamInfo getEncryptedInfo() {
        return encryptedInfo;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        decryptIfNeeded();
        // encryptedInfo must be non-null here, since decryptedInfo is only built from it.
        return decryptedInfo.getName();
    }

    public boolean hasEmail() {
        // Null, empty and undecryptable emails all give false.
        return !TextUtils.isEmpty(getDecryptedInfo().getEmail());
    }

    public void setEncryptedInfo(TeamInfo encryptedInfo) {
        this.encryptedInfo = encryptedInfo;
        // Clearing the cache makes the next read decrypt the new data instead of returning the
        // previous team's fields.
        this.decryptedInfo = null;
    }
}
