import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * One profile as SaveSlots keeps it: key {id, name}, its data stored under its own record store.
 */
public abstract class SaveSlot {
    protected String[] key;

    public void setRecord(String[] key) {
        this.key = key;
    }

    public boolean restore(String[] key) {
        this.key = key;
        try {
            DataReader in = Links.openReader(path());
            load(in);
            Links.closeReader(in);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void commit() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataWriter out = new DataWriter(bytes);
            save(out);
            Links.writeTrailer(out);
            Links.writeBytes(path(), bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return Links.parseInt(key[0], -1);
    }

    public String getName() {
        return key[1];
    }

    public void delete() {
        Links.deleteBytes(path());
    }

    /** A profile never resumes by itself at start-up: the game opens on its menu. */
    public boolean isReady() {
        return false;
    }

    public void launch() {
    }

    private String path() {
        return Platform.storageRoot() + key[0];
    }

    public abstract void activate();

    public abstract void deactivate();

    protected abstract void save(DataWriter out) throws IOException;

    protected abstract void load(DataReader in) throws IOException;
}
