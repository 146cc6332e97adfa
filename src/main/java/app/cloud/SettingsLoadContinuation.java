package app.cloud;

public final class SettingsLoadContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public Object result;
    public final PreferencesManager owner;

    public SettingsLoadContinuation(PreferencesManager owner, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit signals a resume so getUserPreferences picks up from the saved label.
        this.label |= 1 << 31;
        return owner.getUserPreferences(this);
    }
}
