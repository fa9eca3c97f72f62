/**
 * Declares a modal screen with an update step, a finished check, key and event handling, and a
 * title and description.
 */
interface ModalScreen {
    String resourceKey = new String(new byte[]{108, 105, 98, 46, 109, 111, 110, 101, 116, 95, 119, 97, 105, 116, 95, 100, 108, 103});

    void update();

    boolean isFinished();

    boolean canHandleKey(int i);

    boolean handleEvent(int i, Device device);

    String getTitle();

    String getDescription();
}
