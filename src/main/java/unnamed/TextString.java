package unnamed;

/** A mutable piece of display text; '%' marks the place that format and withNumber fill. */
public final class TextString {

    private String value;

    public TextString(final String value) {
        this.value = value;
    }

    public TextString(final char[] chars, final int length) {
        value = new String(chars, 0, length);
    }

    public final TextString append(final TextString more) {
        value = value + more.value;
        return this;
    }

    /** Puts the given text in place of the first '%'. */
    public final TextString format(final TextString arg) {
        return fill(arg.value);
    }

    /** Puts the number in place of the first '%'. */
    public final TextString withNumber(final int number) {
        return fill(String.valueOf(number));
    }

    private TextString fill(final String s) {
        final int i = value.indexOf('%');
        if (i >= 0) {
            value = value.substring(0, i) + s + value.substring(i + 1);
        }
        return this;
    }

    final void set(final String s) {
        value = s;
    }

    public String toString() {
        return value;
    }
}
