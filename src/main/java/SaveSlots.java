/*
 * Keeps the list of save slots, each a two-string key of numeric id and name, together with the
 * one active SaveSlot handler. It stores the list and the active index in one storage file. Slot
 * handlers are created reflectively from the class given to initialize, so that call must come
 * before anything that builds a handler. Adding, selecting or switching a slot commits and
 * deactivates the previous slot, activates the new one and rewrites the file. Every access to the
 * list holds the slots vector's monitor.
 */
import java.io.ByteArrayOutputStream;
import java.util.Vector;

public final class SaveSlots {
   /**
    * Each element is a String[2] of id text and name. The position in this vector is the slot
    * index that the public methods take and return.
    */
   static final Vector slots = new Vector();
   /**
    * Handler of the active slot. Its id is matched against key[0] to find its index.
    */
   private static SaveSlot current = null;
   private static Class recordClass = null;

   /**
    * Returns -1 when no slot is active or when the active id is not in the list.
    */
   private static int currentIndex() {
      synchronized (slots) {
         SaveSlot current;
         return (current = getCurrent()) != null ? indexOfKey(current.getId() + "", true) : -1;
      }
   }

   public static final int addSlot(String name) {
      synchronized (slots) {
         // Allows at most 20 slots, and the name must be non-null and unique.
         if (slots.size() < 20 && name != null && !hasSlotNamed(name)) {
            // The new id is one more than the largest numeric id, so ids "0" and "3" give 4 and an
            // empty list gives 0.
            int id = nextSlotId();
            String[] key;
            (key = new String[2])[0] = id + "";
            key[1] = name;
            SaveSlot slot;
            (slot = newHandler()).setRecord(key);
            slot.commit();
            slots.addElement(key);
            setCurrent(slot);
            saveSlots();
            // The key was appended, so its index is the last position.
            return slots.size() - 1;
         } else {
            return -1;
         }
      }
   }

   public static final int nextSlot() {
      synchronized (slots) {
         return switchSlot(true);
      }
   }

   public static final int previousSlot() {
      synchronized (slots) {
         return switchSlot(false);
      }
   }

   public static final boolean selectSlot(int idx) {
      synchronized (slots) {
         if (idx >= 0 && idx < slots.size()) {
            SaveSlot slot = newHandler();
            // If the key fails to restore, the current slot stays as it is.
            if (!slot.restore((String[])slots.elementAt(idx))) {
               return false;
            } else if (!setCurrent(slot)) {
               return false;
            } else {
               // Saving here writes the newly selected index to the file.
               saveSlots();
               return true;
            }
         } else {
            return false;
         }
      }
   }

   public static final int slotCount() {
      synchronized (slots) {
         return slots.size();
      }
   }

   public static final boolean hasSlotNamed(String name) {
      synchronized (slots) {
         for(int i = 0; i < slots.size(); ++i) {
            try {
               String[] key = (String[])slots.elementAt(i);
               // Malformed entries are skipped by the empty catch instead of ending the search.
               if (key[1].equals(name)) {
                  return true;
               }
            } catch (Exception e) {
            }
         }

         return false;
      }
   }

   public static final int removeCurrentSlot() {
      synchronized (slots) {
         return removeSlot(currentIndex());
      }
   }

   private static int removeSlot(int idx) {
      synchronized (slots) {
         SaveSlot slot;
         boolean select;
         // Removal is refused when one slot or fewer is left, or when the slot cannot be opened.
         if (slots.size() > 1 && idx >= 0 && idx < slots.size() && (slot = openSlot(idx)) != null) {
            select = idx == currentIndex();
            slots.removeElementAt(idx);
            if (select) {
               // If the removed slot was active, the slot that moves into its index takes over, or
               // the one before it if it was last: removing index 2 of 3 selects index 1.
               selectSlot(idx < slots.size() ? idx : idx - 1);
            }

            // Deletion runs after any reselection, so setCurrent has already committed and
            // deactivated this handler.
            slot.delete();
         }

         // Returns the active index after removal, or -1 when nothing is active.
         return currentIndex();
      }
   }

   private SaveSlots() {
   }

   static final SaveSlot getCurrent() {
      synchronized (slots) {
         return current;
      }
   }

   static final void initialize(Class ifType) {
      recordClass = ifType;
      String store = (new String(new byte[0]));
      Storage.write(store + 0, new byte[0]);
      Storage.write(store + 1, new byte[0]);
      Storage.write(store + 2, new byte[0]);
      Storage.write(store + 3, new byte[0]);
      Storage.write(store + 4, new byte[0]);
      Storage.write(store + 5, new byte[0]);
      Storage.write(store + 6, new byte[0]);
      Storage.write(Links.encodeName((byte[])Storage.read(store + 6), true), new ObfuscatedInt(5));
      // With a null class no slots are loaded or selected. A stored index of -1, or a failed load,
      // makes selectSlot return false.
      if (recordClass != null) {
         selectSlot(loadSlots());
         SaveSlot slot;
         if ((slot = getCurrent()) != null && slot.isReady()) {
            slot.launch();
         }
      }

   }

   static final void releaseCurrent() {
      // Commits and deactivates the active slot but leaves it set as current. Any failure is
      // ignored.
      try {
         SaveSlot slot;
         if ((slot = getCurrent()) != null) {
            slot.commit();
            slot.deactivate();
         }
      } catch (Exception e) {
      }

   }

   private static final boolean setCurrent(SaveSlot current) {
      synchronized (slots) {
         if (current == null) {
            return false;
         } else {
            // The outgoing slot is committed and deactivated before the new one is activated.
            if (SaveSlots.current != null) {
               SaveSlots.current.commit();
               SaveSlots.current.deactivate();
            }

            SaveSlots.current = current;
            current.activate();

            Links.sync();
            return true;
         }
      }
   }

   private static SaveSlot openSlot(int idx) {
      synchronized (slots) {
         if (idx >= 0 && idx < slots.size()) {
            // The active slot is returned as it is instead of being restored again, so removing it
            // deletes the live handler.
            if (idx == currentIndex()) {
               return getCurrent();
            } else {
               String[] key = (String[])slots.elementAt(idx);
               SaveSlot slot;
               return (slot = newHandler()).restore(key) ? slot : null;
            }
         } else {
            return null;
         }
      }
   }

   static final SaveSlot newHandler() {
      synchronized (slots) {
         // Before initialize sets the class, recordClass is null. The resulting exception is
         // rethrown as a RuntimeException, as is any other failure to instantiate.
         try {
            return (SaveSlot)recordClass.newInstance();
         } catch (Exception e) {
            throw new RuntimeException(e + "");//发送运行时异常
         }
      }
   }

   private static final void saveSlots() {
      synchronized (slots) {
         // Any failure is swallowed, so callers are not told when the list was not saved.
         try {
            ByteArrayOutputStream baos;
            DataWriter out;
            int l = slots.size();
            out = new DataWriter(baos = new ByteArrayOutputStream());
            // File layout: the slot count, then id and name for each slot, then the active index
            // or -1, then the trailer.
            out.writeInt(l);

            int current;
            String[] k;
            for(current = 0; current < l; ++current) {
               k = (String[])slots.elementAt(current);
               out.writeText(k[0]);
               out.writeText(k[1]);
            }

            current = -1;
            if (SaveSlots.current != null) {
               current = indexOfKey(SaveSlots.current.getId() + "", true);
            }

            out.writeInt(current);
            Links.writeTrailer(out);
            Links.writeBytes(storagePath(), baos.toByteArray());
         } catch (Exception e) {
         }

      }
   }

   private static final int loadSlots() {
      synchronized (slots) {
         int selected = -1;
         try {
            DataReader in = Links.openReader(storagePath());
            // The list is cleared only after the file opens, so a failed open keeps the current
            // list. A read error after that leaves the list partly filled.
            slots.removeAllElements();

            String[] k;//声明key数组
            int l = in.readInt();//读取整数
            for(int i = 0; i < l; ++i) {
               // Reads the texts in the same id-then-name order that saveSlots writes them.
               k = new String[]{in.readString(), in.readString()};
               slots.addElement(k);
            }

            selected = in.readInt();
            Links.closeReader(in);
         } catch (Exception e) {
         }

         // Returns the stored active index, or -1 if reading failed before that point.
         return selected;
      }
   }

   static final String storagePath() {
      return Platform.storageRoot() + Links.encodeName(new byte[0], true);
   }

   private static final int indexOfKey(String id, boolean trim) {
      synchronized (slots) {
         for(int i = 0; i < slots.size(); ++i) {
            try {
               String[] k = (String[])slots.elementAt(i);
               if (k[0].equals(id)) {
                  return i;
               }
            } catch (Exception e) {
            }
         }

         return -1;
      }
   }

   private static final int nextSlotId() {
      synchronized (slots) {
         int max = -1;

         for(int i = 0; i < slots.size(); ++i) {
            String[] k = (String[])slots.elementAt(i);
            int j;
            // Ids are compared as numbers, so "10" ranks above "9".
            if ((j = Links.parseInt(k[0], -1)) > max) {
               max = j;
            }
         }

         return max + 1;
      }
   }

   private static final int switchSlot(boolean forward) {
      synchronized (slots) {
         // Needs an active slot and at least two slots; otherwise returns -1 and changes nothing.
         if (current != null && slots.size() > 1) {
            int current = indexOfKey(SaveSlots.current.getId() + "", true);
            current += forward ? 1 : -1;

            // Wraps at both ends: with 3 slots, stepping forward from 2 gives 3 % 3 = 0, and
            // stepping back from 0 gives 3 - 1 = 2.
            if (current >= slots.size()) {
               current %= slots.size();
            } else if (current < 0) {
               current = slots.size() - Math.abs(current);
            }

            // Returns the new index, or -1 if the target slot could not be selected.
            return selectSlot(current) ? current : -1;
         } else {
            return -1;
         }
      }
   }
}
