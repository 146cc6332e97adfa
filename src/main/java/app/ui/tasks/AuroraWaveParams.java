/*
 * Holds the settings for one aurora wave as an immutable value: a packed colour, a vertical base
 * position, amplitude, frequency, speed and an integer opacity. equals and hashCode compare every
 * field, so two instances built from the same arguments can stand in for each other as map keys or
 * in list diffs.
 */
package app.ui.tasks;

public final class AuroraWaveParams {
    public final float amplitude;
    public final int baseColor;
    public final float baseY;
    public final float frequency;
    public final int opacity;
    public final float speed;

    /**
     * The arguments come in a different order from the field declarations: colour, then opacity,
     * then baseY, amplitude, frequency and speed. Callers must pass opacity second.
     */
    public AuroraWaveParams(int i, int i2, float f, float f2, float f3, float f4) {
        this.baseColor = i;
        this.baseY = f;
        this.amplitude = f2;
        this.frequency = f3;
        this.speed = f4;
        this.opacity = i2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AuroraWaveParams)) {
            return false;
        }
        AuroraWaveParams auroraWaveParams = (AuroraWaveParams) obj;
        // Float.compare treats NaN as equal to itself and treats 0.0f as different from -0.0f,
        // unlike ==.
        return this.baseColor == auroraWaveParams.baseColor && Float.compare(this.baseY, auroraWaveParams.baseY) == 0 && Float.compare(this.amplitude, auroraWaveParams.amplitude) == 0 && Float.compare(this.frequency, auroraWaveParams.frequency) == 0 && Float.compare(this.speed, auroraWaveParams.speed) == 0 && this.opacity == auroraWaveParams.opacity;
    }

    @Override
    public final int hashCode() {
        // Uses the same 31-multiplier chain over the fields, in the order equals checks them.
        // Float.hashCode keeps the hash consistent with the Float.compare checks.
        int hashCode = Integer.hashCode(this.baseColor) * 31;
        hashCode = (Float.hashCode(this.baseY) + hashCode) * 31;
        hashCode = (Float.hashCode(this.amplitude) + hashCode) * 31;
        hashCode = (Float.hashCode(this.frequency) + hashCode) * 31;
        hashCode = (Float.hashCode(this.speed) + hashCode) * 31;
        return Integer.hashCode(this.opacity) + hashCode;
    }

    public final String toString() {
        int i = this.baseColor;
        float f = this.baseY;
        float f2 = this.amplitude;
        float f3 = this.frequency;
        float f4 = this.speed;
        int i2 = this.opacity;
        // Prints baseColor under the label "color" and opacity under "alpha". The colour is
        // printed as a raw signed int, so opaque green 0xFF00FF00 appears as -16711936.
        StringBuilder sb = new StringBuilder("AuroraWave(color=");
        sb.append(i);
        sb.append(", baseY=");
        sb.append(f);
        sb.append(", amplitude=");
        sb.append(f2);
        sb.append(", ");
        sb.append("frequency=");
        sb.append(f3);
        sb.append(", speed=");
        sb.append(f4);
        sb.append(", alpha=");
        sb.append(i2);
        sb.append(")");
        return sb.toString();
    }
}
