package app.ui.tasks;

/**
 * A UI state holding an error message. Two instances are equal only when their messages are equal.
 */
public final class ErrorState extends UiState {
    public final String message;

    public ErrorState(String str) {
        super();
        // A null message fails fast here instead of failing later in hashCode.
        s3.b.j(str, "message");
        this.message = str;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ErrorState)) {
            return false;
        }
        ErrorState errorState = (ErrorState) obj;
        return s3.b.c(this.message, errorState.message);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return this.message.hashCode();
    }

    @Override // java.lang.Object
    public final String toString() {
        return a2.a_2.u(new StringBuilder("Error(message="), this.message, ")");
    }
}
