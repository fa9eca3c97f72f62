/**
 * Holds a single-line text field whose state picks both the row of shared frame images and whether
 * a cursor blinks: 0 idle, 1 active, 2 invalid, 3 disabled. A pointer press followed by a release
 * on an enabled field makes it the one active field, demotes the previous one and starts a
 * RequestThread with it. setText then stores new text, masks it for passwords and moves the
 * cursor. paintNode draws an optional value label, a background bitmap cached until the next state
 * change or resize, the text and the cursor.
 */
public final class TextField2 extends SceneNode implements Widget, Control {
    private String statusText;
    private boolean pendingClick = false;
    /**
     * Rows are indexed by state. They must be filled before any field is built, because the
     * constructor reads the first image of the current row for the left inset and the frame
     * height.
     */
    private static Bitmap[][] frameImages = new Bitmap[][]{null, null, null};
    /**
     * The one field in state 1 across all instances; setState refuses state 1 to any other field.
     */
    private static TextField2 activeField;
    private int state;
    private Bitmap cachedRenderer;
    protected boolean isPassword = false;
    protected int maxLength;
    protected String text = null;
    private TextNode textLabel = null;
    private TextNode cursorLabel = null;
    private int labelX;
    private int frameHeight;
    private TextNode valueLabel;
    private Form owner;

    public static void setFrameImages(Bitmap[][] images) {
        frameImages = images;
    }

    public final Bitmap[] getFrames() {
        return frameImages[this.state];
    }

    public final void onSizeChanged(int w, int h) {
    }

    public final boolean handleMessage(PointerEvent event) {
        boolean handled = false;
        if (this.state == 3) {
            handled = false;
        } else if (event.type == 1) {
            this.pendingClick = true;
        } else if (event.type == 2) {
            if (this.pendingClick) {
                // The previous field is demoted first, and activeField is set before setState(1),
                // which would otherwise refuse the change.
                if (activeField != null) {
                    activeField.setState(0);
                }
                activeField = this;
                this.setState(1);
                new RequestThread(this).start();
                handled = true;
            }
            this.pendingClick = false;
        } else if (event.type == 13) {
            handled = true;
            this.pendingClick = false;
        } else {
            handled = super.handleMessage(event);
        }
        return handled;
    }

    public final void paintNode(GraphicsStack graphicsStack) {
        int top = 0;
        if (this.valueLabel != null) {
            graphicsStack.paintAtPosition(this.valueLabel);
            top = this.valueLabel.response.getHeight();
        }
        // Rendered once and then reused until setState or resize clears it.
        if (this.cachedRenderer == null) {
            this.cachedRenderer = PercentPanel.createAndRender(this.width, this.height, new Resources(this));
        }
        graphicsStack.drawChild(this.cachedRenderer, 0, top);
        graphicsStack.paintAtPosition(this.textLabel);
        // the cursor blinks every half second
        if (this.state == 1 && ((int) Clock.millis) % 1000 < 500) {
            graphicsStack.paintAtPosition(this.cursorLabel);
        }
    }

    /**
     * Rebuilds the labels at the new width from their current texts, which are already masked for
     * passwords. It then repositions them as the constructor does and drops the cached background.
     */
    public final void resize(int w, int h) {
        super.resize(w, h);
        Bitmap[] frames = getFrames();
        TextFont font = FontCache.get(Theme.getFontId());
        Response response = this.textLabel.response;
        this.textLabel = new TextNode(font, w, response.text);
        this.cursorLabel = new TextNode(font, w, "|");
        if (this.valueLabel != null) {
            response = this.valueLabel.response;
            this.valueLabel = new TextNode(font, w, response.text);
            this.valueLabel.setPosition(frames[0].getWidth(), 0);
            // The total is the frame height plus the label height.
            this.height = this.frameHeight + this.valueLabel.response.getHeight();
        }
        this.labelX = frames[0].getWidth();
        this.textLabel.alignAnchor(this.labelX, frames[0].getHeight(), 12);
        // The cursor sits just after the last character of the text label.
        this.cursorLabel.setPosition(this.textLabel.getX() + this.textLabel.response.getWidth(), this.textLabel.getY());
        this.cachedRenderer = null;
    }

    public TextField2(int i, int i2, int maxLength, boolean password, boolean enabled, String valueText, String text, Form form) {
        super(-1, -1);
        TextFont font = FontCache.get(Theme.getFontId());
        this.maxLength = maxLength;
        // state is still 0 here, so setState(0) passes its checks and setState(3) takes the
        // default branch.
        setState(enabled ? 0 : 3);
        this.isPassword = password;
        // A null text becomes empty so that setText, which skips a field whose text is null, still
        // accepts a new field.
        this.text = text == null ? "" : text;
        this.textLabel = new TextNode(font, -1, maskText(this.text));
        this.cursorLabel = new TextNode(font, -1, "|");
        this.owner = form;
        Bitmap[] frames = getFrames();
        this.frameHeight = frames[0].getHeight();
        if (valueText != null) {
            this.valueLabel = new TextNode(font, -1, valueText);
            this.valueLabel.setPosition(frames[0].getWidth(), 0);
            this.height = this.frameHeight + this.valueLabel.response.getHeight();
        }
        this.labelX = frames[0].getWidth();
        this.textLabel.alignAnchor(this.labelX, frames[0].getHeight(), 12);
        this.cursorLabel.setPosition(this.textLabel.getX() + this.textLabel.response.getWidth(), this.textLabel.getY());
    }

    /**
     * Asks the validator of the owner form's current page about the text. A non-null message is
     * kept as the status text and moves the field to state 2. With no owner, no validator or a
     * null message it returns true and leaves the state alone.
     */
    public final boolean validate() {
        boolean valid = true;
        if (this.owner != null) {
            String message = null;
            Form form = this.owner;
            if (form.pages[form.current].validator != null) {
                message = form.pages[form.current].validator.check(this.text);
            }
            if (message != null) {
                this.statusText = message;
                setState(2);
                valid = false;
            }
        }
        return valid;
    }

    public final String getStatusText() {
        return this.statusText;
    }

    public final boolean isEnabled() {
        return UiState.enabled;
    }

    public final String getText() {
        return new String(this.text);
    }

    public final String getValueText() {
        return new String(this.valueLabel.response.text);
    }

    public final void visitNode(NodeVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * In a password field each character becomes '*', so "abc" gives "***"; other text is returned
     * unchanged.
     */
    private String maskText(String plain) {
        String masked = plain;
        if (this.isPassword) {
            masked = "";
            int length = plain.length();
            for (int i = 0; i < length; i++) {
                masked = new StringBuffer().append(masked).append('*').toString();
            }
        }
        return masked;
    }

    /**
     * State 1 is accepted only for the active field. Leaving state 2 for 0 or 1 requires validate
     * to pass, and validate sets state 2 again on failure. States 2, 3 and any other value are
     * always applied, and each accepted change clears the cached background.
     */
    private void setState(int newState) {
        switch (newState) {
            case 0:
            case 1:
                // && binds tighter than ||, so either test alone blocks the change.
                if (newState == 1 && activeField != this || this.state == 2 && !validate()) {
                    break;
                }
                // falls through to apply the new state
            default:
                this.state = newState;
                this.cachedRenderer = null;
                break;
        }
    }

    static TextNode getValueLabel(TextField2 textField2) {
        return textField2.valueLabel;
    }

    /**
     * Writes the masked text into the existing label's response and lays it out again with its
     * stored width and flags, so the cursor lands after the new end. The setState(1) call takes
     * effect only if this field is active.
     */
    static void setText(TextField2 field, String text) {
        if (field.text != null) {
            field.text = text;
            TextNode label = field.textLabel;
            Response response = label.response;
            response.text = field.maskText(field.text);
            response.layout(response.layoutWidth, response.layoutFlags);
            field.cursorLabel.setPosition(field.textLabel.getX() + field.textLabel.response.getWidth(), field.textLabel.getY());
            field.setState(1);
        }
    }
}
