/*
 * Writes team-level values to locations resolved through DatabasePaths. It can delete a team's
 * resource node, set the payroll close time, merge change maps into the team-access and per-user
 * access nodes, and store the team email in encrypted form. None of the writes waits for or checks
 * the database result.
 */
package app.events;

import android.text.TextUtils;

import com.google.firebase.database.DatabaseReference;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.crypto2.CryptoException;
import app.database2.DatabasePaths;

public class TeamDataWriter {
    private static final Logger LOG = LoggerFactory.getLogger(TeamDataWriter.class);
    private final DatabasePaths database;

    public TeamDataWriter(DatabasePaths database) {
        this.database = database;
    }

    /**
     * A null or empty value deletes the node instead of storing an encrypted empty string. If
     * encryption throws CryptoException, nothing is written, the node keeps its old value and only
     * a warning is logged.
     */
    private void writeEncrypted(DatabaseReference ref, String rawValue) {
        try {
            if (TextUtils.isEmpty(rawValue)) {
                ref.removeValue();
            } else {
                ref.setValue(database.teamDataEncryptor().encrypt(rawValue));
            }
        } catch (CryptoException e) {
            LOG.warn("Failed to encrypt value at " + ref, e);
        }
    }

    public void removeTeam(String teamKey) {
        database.teamResource(teamKey).ref().removeValue();
        LOG.info("Updated team resource to remove from firebase for "+ teamKey);
    }

    public void setPayrollLastPeriodClosedAt(String timestamp) {
        database.payrollLastPeriodClosedAt().ref().setValue(timestamp);
    }

    /**
     * A null or empty map is skipped. Otherwise the entries are copied into a new map and passed
     * to updateChildren, which sets only the listed children and leaves the node's other children
     * as they are.
     */
    public void updateTeamInfo(String teamKey, HashMap<String, Object> changes) {
        if (changes != null && !changes.isEmpty()) {
            Map<String, Object> params = new HashMap<>(changes);
            database.teamAccess(teamKey).ref().updateChildren(params);
        }
    }

    /**
     * Same rules as updateTeamInfo, but the changes are merged under teamAccessByUser(teamKey).
     */
    public void updateUserInfo(String teamKey, HashMap<String, Object> changes) {
        if (changes != null && !changes.isEmpty()) {
            Map<String, Object> params = new HashMap<>(changes);
            database.teamAccessByUser(teamKey).ref().updateChildren(params);
        }
    }

    public void setTeamEmail(String value) {
        writeEncrypted(database.teamEmail().ref(), value);
    }
}
