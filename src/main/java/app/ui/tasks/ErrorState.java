/*
 * A UiState that carries an error message and is compared by value: equal messages give equal
 * states and equal hash codes.
 */
package app.ui.tasks;

public final class ErrorState extends UiState {
    public final String message;

    public ErrorState(String str) {
        super();
        // A null message is rejected at construction, so hashCode can call message.hashCode()
        // without a null check.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "message");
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
        return kotlin.jvm.internal.Intrinsics.areEqual(this.message, errorState.message);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return this.message.hashCode();
    }

    @Override // java.lang.Object
    public final String toString() {
        // A message of "disk full" prints as Error(message=disk full).
        return new StringBuilder("Error(message=").append(this.message).append(")").toString();
    }
}
