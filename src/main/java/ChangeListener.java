/**
 * Callback interface. Implementers receive the source Stripe on each change.
 */
public interface ChangeListener {public void onChange(Stripe source);}
