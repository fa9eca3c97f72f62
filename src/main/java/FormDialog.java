/*
 * Shows message, selection and text-input dialogs as lcdui Forms, each driven by its own
 * FormDialog thread. A show method builds the form and its commands, creates a FormDialog with a
 * mode, and launch starts the thread and waits until run has put the form on screen. lcdui calls
 * commandAction, which stores a result and calls finish; run polls every 20 ms until finished,
 * then hands the result to the listener and restores the previous screen. The static lock and
 * currentDialog chain nested dialogs so screens come back in reverse order of opening. Wait
 * dialogs have no form and only change a static count that makes paint draw a rotating spinner,
 * over a translucent shade while busy.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

// --- Crude dialog placed on its own form ---
public final class FormDialog extends Thread implements DialogProvider, DialogHandle, CommandListener {

    /**
     * Passed to Display.getDisplay in run; set only when the private constructor accepts its
     * arguments.
     */
    private MIDlet midlet = null;

    /**
     * Guards every screen switch together with the change to currentDialog, so the two stay in
     * step.
     */
    private static final Object lock = new Object();
    /**
     * The dialog whose form was put on screen most recently; each run keeps the one it replaced
     * and puts it back when it closes.
     */
    private static FormDialog currentDialog = null;

    /**
     * 0 for the instance made by the public constructor, which only builds other dialogs and
     * handles keys; shown dialogs carry one of the mode constants.
     */
    private int mode = 0;
    private Displayable displayable = null;
    /**
     * Searched by run for a CANCEL-type command when a key press is pending.
     */
    private Command[] commands = null;
    /**
     * The ChoiceGroup for selection dialogs, the InputField array for input dialogs, and the value
     * returned as the result in confirm mode.
     */
    private Object payload = null;
    private DialogListener listener = null;

    /**
     * Set by run once the form is current; launch spins until it is true.
     */
    private boolean started = false;
    /**
     * Set by finish; ends the polling loop in run.
     */
    private boolean finished = false;
    /**
     * Set by handleKey on the current dialog and turned by run into the form's cancel command.
     */
    private boolean commandPending = false;

    private Object result = null;

    /**
     * A 10 by 10 translucent tile made on first use and shared by all instances.
     */
    private static Image shadeImage = null;
    private int width = 0;
    private int height = 0;
    private boolean busy = false;
    /**
     * Number of wait dialogs created and not yet finished; paint draws the spinner only while it
     * is above zero.
     */
    private static int openCount = 0;
    /**
     * handlePress compares x with entries 0 and 1 and y with entries 2 and 3, all inclusive.
     */
    private static final int[] hitBounds = new int[4];
    /**
     * Negative means no region; then handlePress falls back to whether a dialog is active.
     */
    private static int activeRegion = -1;
    /**
     * Start angle of the spinner arcs in degrees, advanced on each paint and kept below 360.
     */
    private int spinnerAngle = 0;

    private static final int MODE_MESSAGE_DIALOG = 1;
    private static final int MODE_SELECTION_DIALOG = 2;
    private static final int MODE_FORM_INPUT_DIALOG = 3;
    private static final int MODE_FULLSCREEN_CONFIRM = 6;
    private static final int MODE_WAIT_DIALOG = 7;

    /**
     * Makes the mode-0 provider instance, which has no form and never runs as a dialog.
     */
    public FormDialog(MIDlet midlet) {
        this(midlet, 0, null, null, null, null);
    }

    /**
     * Each option becomes a Command with priority i + 1, so commandAction recovers the option
     * index as priority - 1. The option at defaultIndex gets type CANCEL, which is what run picks
     * when a key press is pending. For example, options Yes and No with defaultIndex 1 give Yes as
     * OK priority 1 and No as CANCEL priority 2; choosing No gives result 1.
     */
    public final DialogHandle showMessage(
        Caption title,
        Caption message,
        MenuOption[] options,
        int defaultIndex,
        DialogListener listener) {
        String t = title == null ? null : title.label;
        String m = message == null ? null : message.label;
        Form form = new Form(t);
        if (m != null) {
            form.append(new StringItem(null, m));
        }
        Command[] cmds = null;
        if (options != null && options.length > 0) {
            cmds = new Command[options.length];
            for (int i = 0; i < options.length; i++) {
                cmds[i] = new Command(
                    options[i].label,
                    i == defaultIndex ? Command.CANCEL : Command.OK,
                    i + 1);
                form.addCommand(cmds[i]);
            }
        }
        FormDialog dlg = new FormDialog(midlet, MODE_MESSAGE_DIALOG, form, cmds, null, listener);
        dlg.launch();
        return dlg;
    }

    /**
     * Uses option 0 as the default only when there is exactly one option; with more, no command is
     * CANCEL. commandAction uses this to report rejected input on top of the input form.
     */
    private DialogHandle showMessage(
        Caption title,
        Caption message,
        MenuOption[] options,
        DialogListener listener) {
        int defaultIndex = (options != null && options.length == 1) ? 0 : -1;
        return showMessage(title, message, options, defaultIndex, null);
    }

    /**
     * Offers the options in an exclusive ChoiceGroup with the first one preselected. The OK
     * command always sits at index 0 and the cancel command at the last index, so with one label
     * the array holds one slot.
     */
    public final DialogHandle showSelection(Caption title, Caption message, MenuOption[] options, boolean showCheckboxes, MenuOption okLabel, MenuOption cancelLabel, DialogListener listener) {
        String t = title == null ? null : title.label;
        String m = message == null ? null : message.label;
        Form form = new Form(t);
        if (m != null) {
            form.append(new StringItem(null, m));
        }
        ChoiceGroup choiceGroup = null;
        if (options != null && options.length > 0) {
            choiceGroup = new ChoiceGroup(null, ChoiceGroup.EXCLUSIVE);
            form.append(choiceGroup);
            for (int i = 0; i < options.length; i++) {
                choiceGroup.append(options[i].label, null);
            }
            choiceGroup.setSelectedIndex(0, true);
        }
        // With both labels there are 2 commands, OK at 0 and cancel at 1; with only a cancel label
        // there is one slot and cancel lands at 0.
        int commandCount = 0;
        if (okLabel != null) {
            commandCount++;
        }
        if (cancelLabel != null) {
            commandCount++;
        }
        Command[] cmds = null;
        if (commandCount > 0) {
            cmds = new Command[commandCount];
        }
        if (cmds != null) {
            if (okLabel != null) {
                cmds[0] = new Command(okLabel.label, Command.OK, 1);
            }
            if (cancelLabel != null) {
                cmds[cmds.length - 1] = new Command(cancelLabel.label, Command.CANCEL, 2);
            }
            for (int i = 0; i < cmds.length; i++) {
                form.addCommand(cmds[i]);
            }
        }
        FormDialog dlg = new FormDialog(midlet, MODE_SELECTION_DIALOG, form, cmds, choiceGroup, listener);
        dlg.launch();
        return dlg;
    }

    /**
     * Appends one TextField per InputField in array order; commandAction relies on that order to
     * match the j-th TextField of the form to fields[j].
     */
    public final DialogHandle showInput(Caption title, Caption unused, InputField[] fields, MenuOption okLabel, MenuOption cancelLabel, DialogListener listener) {
        String t = title == null ? null : title.label;
        Form form = new Form(t);
        if (fields != null && fields.length > 0) {
            for (int i = 0; i < fields.length; i++) {
                // Fields marked not editable get UNEDITABLE and password fields get PASSWORD; all
                // of them are SENSITIVE and NON_PREDICTIVE.
                int constraints = TextField.SENSITIVE | TextField.NON_PREDICTIVE
                    | (fields[i].editable ? 0 : TextField.UNEDITABLE)
                    | (fields[i].password ? TextField.PASSWORD : 0);
                TextField textField = new TextField(fields[i].label, fields[i].value, fields[i].maxSize, constraints);
                textField.setLayout(Item.LAYOUT_EXPAND | Item.LAYOUT_LEFT);
                form.append(textField);
            }
        }
        int commandCount = 0;
        if (okLabel != null) {
            commandCount++;
        }
        if (cancelLabel != null) {
            commandCount++;
        }
        Command[] cmds = null;
        if (commandCount > 0) {
            cmds = new Command[commandCount];
        }
        if (cmds != null) {
            if (okLabel != null) {
                cmds[0] = new Command(okLabel.label, Command.OK, 1);
            }
            if (cancelLabel != null) {
                cmds[cmds.length - 1] = new Command(cancelLabel.label, Command.CANCEL, 2);
            }
            for (int i = 0; i < cmds.length; i++) {
                form.addCommand(cmds[i]);
            }
        }
        FormDialog dlg = new FormDialog(midlet, MODE_FORM_INPUT_DIALOG, form, cmds, fields, listener);
        dlg.launch();
        return dlg;
    }

    public final DialogHandle showWait(Caption message, DialogListener listener) {
        // Only counts an open wait spinner; the instance has no form
        return new FormDialog(midlet, MODE_WAIT_DIALOG, null, null, null, listener);
    }

    // Sets the area covered by the shade and the wait spinner
    public final void setSize(int w, int h) {
        this.width = w;
        this.height = h;
    }

    public final void onStart() {
    }

    /**
     * Tiles the shade over the area while busy, then, if any wait dialog is open, draws two
     * opposite 42-degree white arcs that turn a step on each call. Exceptions are printed and not
     * passed on.
     */
    public final void paint(Graphics g) {
        if (g == null) {
            return;
        }
        if (busy) {
            try {
                if (shadeImage == null) {
                    // 100 pixels of partly transparent black form the 10 by 10 tile, with alpha
                    // kept because the last argument to createRGBImage is true.
                    int[] pixels = new int[100];
                    for (int i = 0; i < pixels.length; i++) {
                        pixels[i] = 0x70000000;
                    }
                    shadeImage = Image.createRGBImage(pixels, 10, 10, true);
                }
                // The <= bounds with the +1 allow one more tile past the edge, so the area is
                // covered even when its size is not a multiple of 10.
                for (int y = 0; y <= height + 1; y += shadeImage.getHeight()) {
                    for (int x = 0; x <= width + 1; x += shadeImage.getWidth()) {
                        g.drawImage(shadeImage, x, y, Graphics.LEFT | Graphics.TOP);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (openCount <= 0) {
            return;
        }
        {
            try {
                // For a 240 by 320 area the radius is 12, so each arc's box is 24 pixels square
                // and centred on the centre point.
                int radius = Math.min(width, height) / 20;
                int x = width / 2;
                int y = height / 2;
                g.setColor(0x00FFFFFF);
                // Replaces the clip with the whole area before drawing the arcs.
                g.setClip(0, 0, width, height);
                // lcdui counts positive angles counter-clockwise, so the negated start angle makes
                // the arcs turn clockwise as spinnerAngle grows.
                g.fillArc(x - radius, y - radius, radius << 1, radius << 1, -spinnerAngle, 42);
                g.fillArc(x - radius, y - radius, radius << 1, radius << 1, -spinnerAngle + 180, 42);
                // At 18 degrees per paint a full turn takes 20 paints; since the arcs lie 180
                // degrees apart, the picture repeats every 10.
                spinnerAngle += 18;
                if (spinnerAngle >= 360) {
                    spinnerAngle %= 360;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With no active region, the press is consumed while a dialog is active unless the current
     * dialog is in mode 5. If isActive is true only through busy, currentDialog is null, the
     * dereference throws and the catch returns false. With a region, only points inside its
     * inclusive bounds are consumed.
     */
    public final boolean handlePress(int action, int x, int y) {
        try {
            if (activeRegion < 0) {
                if (!isActive() || currentDialog.mode == 5) {
                    return false;
                }
                return true;
            }
            if (x < hitBounds[0] || x > hitBounds[1] || y < hitBounds[2] || y > hitBounds[3]) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Acts only on the provider instance and only for k == 1 with w == 7; it marks the dialog on
     * screen so that its run loop fires the cancel command within about 20 ms.
     */
    public final boolean handleKey(int k, int w) {
        if (mode != 0 || currentDialog == null) {
            return false;
        }
        if (k != 1 || w != 7) {
            return false;
        }
        try {
            currentDialog.commandPending = true;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A dialog counts as active while any form dialog is current, a region is set, or busy is on.
     */
    public final boolean isActive() {
        if (currentDialog == null && activeRegion < 0 && !busy) {
            return false;
        }
        return true;
    }

    public final boolean isTransient() {
        return false;
    }

    public final boolean isDismissable() {
        return false;
    }

    public final void setBusy(boolean b) {
        busy = b;
    }
    public final boolean isBusy() {
        return busy;
    }

    /**
     * Sets finished first so the run loop stops. A wait dialog has no thread, so finish itself
     * lowers the open count and calls the listener with null.
     */
    public final void finish() {
        if (mode != 0) {
            finished = true;
        }
        if (mode == 5) {
            activeRegion = -1;
            return;
        }
        if (mode == MODE_WAIT_DIALOG) {
            openCount--;
            if (listener != null) {
                listener.onResult(null);
            }
        }
    }

    /**
     * Called by lcdui for a command on this dialog's form. The result stays null when a selection
     * or input dialog is cancelled, and any exception is printed and swallowed.
     */
    public final void commandAction(Command cmd, Displayable d) {
        try {
            switch (mode) {
                case MODE_MESSAGE_DIALOG:
                    result = new Integer(cmd.getPriority() - 1);
                    finish();
                    break;
                case MODE_SELECTION_DIALOG:
                    {
                        if (cmd.getCommandType() != Command.CANCEL) {
                            ChoiceGroup cg = (ChoiceGroup) payload;
                            if (cg != null) {
                                // An exclusive group reports the chosen index; a negative answer
                                // falls back to the array of selection flags.
                                int sel = cg.getSelectedIndex();
                                if (sel >= 0) {
                                    result = new Integer(sel);
                                } else {
                                    boolean[] flags = new boolean[cg.size()];
                                    cg.getSelectedFlags(flags);
                                    result = flags;
                                }
                            }
                        }
                        finish();
                    }
                    break;
                case MODE_FORM_INPUT_DIALOG:
                    {
                        // Input is checked in two passes: the first validates every text field and
                        // returns without finish if any fails, leaving the form up; the second
                        // copies the values into fields only after all pass.
                        if (cmd.getCommandType() != Command.CANCEL) {
                            InputField[] fields = (InputField[]) payload;
                            Form f = (Form) displayable;
                            if (fields != null && fields.length > 0 && f != null) {
                                int itemCount = f.size();
                                int fieldCount = fields.length;
                                // i walks every form item while j counts only the TextFields,
                                // pairing the j-th TextField with fields[j].
                                for (int i = 0, j = 0; i < itemCount && j < fieldCount; i++) {
                                    Item it = f.get(i);
                                    if (it instanceof TextField) {
                                        String v = ((TextField) it).getString();
                                        InputField field = fields[j++];
                                        if (field.allowedChars != null) {
                                            // Every character of the entry must appear in
                                            // allowedChars; the first that does not stops the
                                            // check.
                                            for (int k = 0; k < v.length(); k++) {
                                                if (field.allowedChars.indexOf("" + v.charAt(k)) < 0) {
                                                    String m = Texts.get(Texts.INVALID_INPUT)
                                                        + ": " + (field.label == null ? "" : field.label);
                                                    // The warning opens as a new dialog thread stacked
                                                    // above this form; this dialog keeps running and
                                                    // waits for the user to try again.
                                                    showMessage(new Caption(Texts.get(Texts.INVALID_INPUT)),
                                                        new Caption(m),
                                                        new MenuOption[] { new MenuOption(Texts.get(Texts.OK), null, null, null) },
                                                        null);
                                                    return;
                                                }
                                            }
                                        }
                                        if (field.validator != null) {
                                            String msg = null;
                                            // A non-null message rejects the entry; an empty
                                            // message rejects it without showing a warning.
                                            if ((msg = field.validator.validate(v)) != null) {
                                                if (msg.length() > 0) {
                                                    String m = Texts.get(Texts.INVALID_INPUT)
                                                        + ": " + (field.label == null ? "" : field.label)
                                                        + " (" + msg + ")";
                                                    showMessage(new Caption(Texts.get(Texts.INVALID_INPUT)),
                                                        new Caption(m),
                                                        new MenuOption[] { new MenuOption(Texts.get(Texts.OK), null, null, null) },
                                                        null);
                                                }
                                                return;
                                            }
                                        }
                                    }
                                }
                                // Runs only after every field passed, so a rejected submit changes
                                // no InputField value.
                                for (int i = 0, j = 0; i < itemCount && j < fieldCount; i++) {
                                    Item it = f.get(i);
                                    if (it instanceof TextField) {
                                        fields[j++].value = ((TextField) it).getString();
                                    }
                                }
                                result = fields;
                            }
                        }
                    }
                    finish();
                    break;
                case MODE_FULLSCREEN_CONFIRM:
                    // Hands back the payload unchanged as the result.
                    result = payload;
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for the provider, for wait dialogs, or when started already. Otherwise it swaps
     * in the form, polls every 20 ms until finish is called, gives the result to the listener
     * while the form is still current, and then restores the screen it replaced.
     */
    public final void run() {
        if (started || mode == 0 || displayable == null) {
            return;
        }
        started = true;
        Display d = Display.getDisplay(midlet);
        Displayable prev;
        FormDialog prevDialog;
        synchronized (lock) {
            prev = d.getCurrent();
            prevDialog = currentDialog;
            d.setCurrent(displayable);
            currentDialog = this;
            Thread.yield();
        }
        while (!finished) {
            if (commandPending) {
                switch (mode) {
                    case MODE_MESSAGE_DIALOG:
                    case MODE_SELECTION_DIALOG:
                    case MODE_FORM_INPUT_DIALOG:
                    case MODE_FULLSCREEN_CONFIRM:
                        if (commands != null) {
                            // For a message dialog the result is the index of the CANCEL command,
                            // which showMessage gave to defaultIndex, matching the index
                            // commandAction would report.
                            for (int i = 0; i < commands.length; i++) {
                                if (commands[i] != null
                                    && commands[i].getCommandType() == Command.CANCEL) {
                                    if (mode == MODE_MESSAGE_DIALOG) {
                                        result = new Integer(i);
                                    } else {
                                        result = null;
                                    }
                                    finish();
                                }
                            }
                        }
                        break;
                }
                // Cleared even when the form has no cancel command, so such a key press is simply
                // dropped.
                commandPending = false;
            }
            ThreadUtil.sleep(20);
        }
        if (listener != null) {
            listener.onResult(result);
        }
        synchronized (lock) {
            // Blocks until currentDialog points back to this dialog, so screens come back in
            // reverse order of opening. The wait lets go of the lock, so that a newer dialog can
            // restore itself meanwhile.
            while (currentDialog != this) {
                try {
                    lock.wait(15);
                } catch (InterruptedException ignored) {
                }
            }
            d.setCurrent(prev);
            currentDialog = prevDialog;
        }
    }

    /**
     * If midlet is null, or a form-based mode comes without a displayable, the fields keep their
     * defaults and the instance acts like the provider. The wait count is raised from the mode
     * argument, not the stored field.
     */
    private FormDialog(
        MIDlet midlet,
        int mode,
        Displayable disp,
        Command[] commands,
        Object payload,
        DialogListener listener) {
        if (midlet != null) {
            boolean ok = mode == 0
                || mode == 5
                || mode == MODE_WAIT_DIALOG
                || disp != null;
            if (ok) {
                this.midlet = midlet;
                this.mode = mode;
                this.displayable = disp;
                if (disp != null) {
                    // Registers this dialog so lcdui sends the form's commands to commandAction.
                    disp.setCommandListener(this);
                }
                this.commands = commands;
                this.payload = payload;
                this.listener = listener;
            }
        }
        if (mode == MODE_WAIT_DIALOG) {
            openCount++;
        }
    }

    /**
     * Starts the thread and blocks until run has made the form current, so the show methods return
     * only once the dialog is on screen.
     */
    private void launch() {
        this.start();
        Thread.yield();
        while (!started) {
            ThreadUtil.sleep(5);
        }
    }
}
