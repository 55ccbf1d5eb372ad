/*
 * Tracks at most one pending session in a static slot, identified by a UUID and a request code,
 * with an optional Intent. activate stores a session in that slot. takeIfMatches later returns it
 * and clears the slot only when both the id and the code match.
 */
package unnamed;

import android.content.Intent;

import java.util.UUID;

public class PendingSession {
   public static PendingSession current;
   public UUID uuid;
   public int requestCode;
   public Intent intent;

   public PendingSession(int requestCode) {
      this(requestCode, UUID.randomUUID());
   }

   public PendingSession(int requestCode, UUID uuid) {
      this.uuid = uuid;
      this.requestCode = requestCode;
   }

   // Returns the current session and clears it if it matches the given id and request code.
   public static synchronized PendingSession takeIfMatches(UUID uuid, int requestCode) {
      PendingSession session = getCurrent();
      if(session != null) {
         UUID sessionUuid = session.getUuid();
         int sessionCode = session.getRequestCode();
         // A mismatch in either the id or the code returns null and leaves the current session in
         // place.
         if(!sessionUuid.equals(uuid) || sessionCode != requestCode) {
            session = null;
         }

         if(session != null) {
            setCurrent((PendingSession)null);
         }
      } else {
         session = null;
      }

      return session;
   }

   public static PendingSession getCurrent() {
      return current;
   }

   /**
    * Returns whether a session was already present; the new one replaces it either way.
    */
   public static synchronized boolean setCurrent(PendingSession session) {
      PendingSession previous = getCurrent();
      current = session;
      return previous != null;
   }

   public UUID getUuid() {
      return this.uuid;
   }

   public int getRequestCode() {
      return this.requestCode;
   }

   public Intent getIntent() {
      return this.intent;
   }

   public boolean activate() {
      return setCurrent(this);
   }

   public void setIntent(Intent intent) {
      this.intent = intent;
   }
}
