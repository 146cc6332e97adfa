package app.cloud;

public final class SettingsLoadContinuation extends g5.c_2 {
    public int label;
    public Object result;
    public final PreferencesManager owner;

    public SettingsLoadContinuation(PreferencesManager owner, e5.e_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit signals a resume so loadSettings picks up from the saved label.
        this.label |= 1 << 31;
        return owner.loadSettings(this);
    }
}
