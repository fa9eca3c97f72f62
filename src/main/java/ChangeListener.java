/**
 * Callback interface. Implementers receive the source GraphicsStack on each change.
 */
public interface ChangeListener {public void onChange(GraphicsStack source);}
