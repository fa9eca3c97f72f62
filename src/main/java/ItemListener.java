/**
 * Callback receiving the index and Animation of a selected item.
 */
public interface ItemListener
{
    void onItemSelected(int index, Animation item);
}
