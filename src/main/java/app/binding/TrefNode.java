/*
 * Holds a tref element's string value and the TextRoot it refers to, reporting tag name "tref".
 */
package app.binding;

public final class TrefNode extends BaseNode implements NodeLike {
    public String value;
    public TextRoot reference;

    @Override
    public TextRoot getReference() {
        return this.reference;
    }

    @Override
    public String getTagName() {
        return "tref";
    }
}
