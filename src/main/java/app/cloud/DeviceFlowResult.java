/*
 * Immutable value holding a device sign-in answer: the device code, the code shown to the user,
 * the verification address, an expiry count and a polling interval. equals, hashCode and toString
 * all cover the five fields, so two results built from equal arguments compare equal and hash
 * alike.
 */
package app.cloud;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceFlowResult {
    public final String deviceCode;
    public final int expiresIn;
    public final int interval;
    public final String userCode;
    public final String verificationUri;

    /**
     * Arguments map in order to deviceCode, userCode, verificationUri, expiresIn and interval; no
     * argument is checked for null.
     */
    public DeviceFlowResult(String str, String str2, String str3, int i, int i2) {
        this.deviceCode = str;
        this.userCode = str2;
        this.verificationUri = str3;
        this.expiresIn = i;
        this.interval = i2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceFlowResult)) {
            return false;
        }
        DeviceFlowResult deviceFlowResult = (DeviceFlowResult) obj;
        if (!Intrinsics.areEqual(this.deviceCode, deviceFlowResult.deviceCode)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.userCode, deviceFlowResult.userCode)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.verificationUri, deviceFlowResult.verificationUri)) {
            return false;
        }
        if (this.expiresIn != deviceFlowResult.expiresIn) {
            return false;
        }
        return this.interval == deviceFlowResult.interval;
    }

    @Override
    public final int hashCode() {
        // Folds the fields with the factor 31: ((deviceCode*31 + userCode)*31 +
        // verificationUri)*31 + expiresIn, then times 31 plus interval. The three strings are
        // dereferenced directly, so they must be non-null here even though equals tolerates nulls.
        return Integer.hashCode(interval) + (((deviceCode.hashCode() * 31 + userCode.hashCode()) * 31 + verificationUri.hashCode()) * 31 + Integer.hashCode(expiresIn)) * 31;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("DeviceFlowResult(deviceCode=");
        stringBuilder.append(deviceCode);
        stringBuilder.append(", userCode=");
        stringBuilder.append(userCode);
        stringBuilder.append(", verificationUri=");
        stringBuilder.append(verificationUri);
        stringBuilder.append(", expiresIn=");
        stringBuilder.append(expiresIn);
        stringBuilder.append(", interval=");
        // Yields text like DeviceFlowResult(deviceCode=a, userCode=b, verificationUri=c,
        // expiresIn=10, interval=5).
        return stringBuilder.append(interval).append(")").toString();
    }
}
