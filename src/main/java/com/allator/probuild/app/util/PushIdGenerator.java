package com.allator.probuild.app.util;

import android.text.TextUtils;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;

/**
 * Ids are 20 characters: 8 for the timestamp, then 12 random, each drawn from a 64-character
 * alphabet.
 */
public abstract class PushIdGenerator {

  /**
   * Timestamp of last push, used to prevent local collisions if you push twice in one ms.*
   */
  private static long lastTimestamp = 0L;
  /**
   * We generate 72-bits of randomness which get turned into 12 characters and appended to the
   * timestamp to prevent collisions with other clients. We store the last characters we generated
   * because in the event of a collision, we'll use those same characters except "incremented" by
   * one.
   */
  private static int[] lastRandomChars = new int[72];

  /**
   * document() only builds a local reference with an auto id; nothing is written.
   */
  public synchronized static String generateId() {
    CollectionReference emptyRef = FirebaseFirestore.getInstance().collection("empty");
    String firestoreId = emptyRef.document().getId();
    return !TextUtils.isEmpty(firestoreId) ? firestoreId : generatePushId();
  }

  /**
   * Generate a push identifier, built locally when the database does not provide one.
   */
  public static synchronized String generatePushId() {
    // push() only makes a key locally. The local build below runs only when that key is empty.
    String realtimeId = FirebaseDatabase.getInstance().getReference().push().getKey();
    if (!TextUtils.isEmpty(realtimeId)) {
      return realtimeId;
    }

    String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    long now = System.currentTimeMillis();
    // In the same millisecond, the previous random part is incremented rather than redrawn, so
    // those ids stay in order.
    boolean duplicateTime = (now == lastTimestamp);
    lastTimestamp = now;

    char[] timeStampChars = new char[8];
    // Writes 8 base-64 digits with the most significant first, so ids sort by time. This covers
    // times below 2^48 ms.
    for (int i = 7; i >= 0; i--) {
      timeStampChars[i] = PUSH_CHARS.charAt((int) (now % 64L));
      now = (long) Math.floor(now / 64.0);
    }
    // A nonzero rest means the time did not fit in 8 digits.
    if (now != 0) {
      throw new AssertionError("We should have converted the entire timestamp.");
    }

    StringBuilder cb = new StringBuilder(20);
    for (int i = 0; i < 8; i++) {
      cb.append(timeStampChars[i]);
    }

    // Create the rest of the ID. We get 72 bits of randomness and append 12
    // characters
    // to the timestamp
    // to prevent collisions with other clients. We store the last characters we
    // generate because in the event of a collision, we'll use those same
    // characters except "incremented" by one.
    if (duplicateTime) {
      int i;
      // Counts up in base 64 from the right: digits at 63 roll to 0 and carry left.
      for (i = 11; i >= 0 && lastRandomChars[i] == 63; i--) {
        lastRandomChars[i] = 0;
      }
      lastRandomChars[i]++;
    } else {
      for (int i = 0; i < 12; i++) {
        lastRandomChars[i] = Double.valueOf(Math.random() * 64).intValue();
      }
    }

    for (int i = 0; i < 12; i++) {
      cb.append(PUSH_CHARS.charAt(lastRandomChars[i]));
    }

    if (cb.length() != 20) {
      throw new AssertionError("Length should be 20.");
    }
    return cb.toString();
  }

}
